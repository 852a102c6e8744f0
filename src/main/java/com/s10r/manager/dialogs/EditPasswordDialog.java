package com.s10r.manager.dialogs;

import com.s10r.manager.model.PasswordEntry;
import com.s10r.util.DuplicateChecker;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link Dialog} for editing {@link PasswordEntry} data.
 */
public class EditPasswordDialog extends TitleAreaDialog {

	private PasswordEntry entry;
	
	// Fields
	private Text nameText;
	private Text idText;
	private Text passwordText;
	private Text confirmPasswordText;
	private Text descriptionText;
	private Text urlText;
	
	
	private DuplicateChecker duplicateChecker;

	private DialogType dialogType;

	/**
	 * Create a new {@link EditPasswordDialog} with the default style. if context has a parent
	 * shell, pass it over.
	 * @param shell
	 * @param duplicateChecker 
	 * @param dialogType
	 *            Whether this dialog should be rendered in a create or update
	 *            context.
	 */
	public EditPasswordDialog(Shell shell, final DuplicateChecker duplicateChecker, final DialogType dialogType) {
		super(shell);
		this.duplicateChecker = duplicateChecker;
		this.dialogType = dialogType;
		// Modal to the whole application and resizable.
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.setTitleAreaColor(new RGB(255,255,255));
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Password Entry");
		// With a null dialogType only the title is set; shell text and message keep their
		// defaults.
		if (dialogType == DialogType.CREATE) {
			getShell().setText("Create Password Entry");
			this.setMessage("Create a password entry");
		} else if (dialogType == DialogType.UPDATE) {
			getShell().setText("Edit Password Entry");
			this.setMessage("Edit a password entry");
		}
	}
	
	/**
	 * Create the {@link GridData} objects to use for the various labels and
	 * text boxes. Initialize the various text controls with the incoming
	 * PasswordEntry item data.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// Create panel
		final Composite area = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		area.setLayoutData(gridData);
		
		final GridLayout gridLayout = new GridLayout();
		// Three columns: labels in the first, fields spanning the other two, except the password
		// rows where the third column holds a button.
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 10;
		gridLayout.makeColumnsEqualWidth = false;
		area.setLayout(gridLayout);
		
		// Create Name field
		newLabel(area, "Name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(createTextGridData());

		// Create id field
		newLabel(area, "Id:");
		idText = new Text(area, SWT.BORDER);
		idText.setLayoutData(createTextGridData());

		// Create password field
		newLabel(area, "Password:");
		passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
		// Spans one column so the Generate button fits in the third.
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		final Button generateButton = new Button(area, SWT.NONE);
		generateButton.setText("Generate...");
		generateButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// open password generation dialog
				final GeneratePasswordDialog dlg = new GeneratePasswordDialog(getShell(), passwordText.getText());
				final int ret = dlg.open();
				if (ret == Window.OK) {
					System.out.println("password accepted");
					final String newPassword = dlg.getPassword();
					// Both fields get the same value so they match, and validation is run
					// again on the pair.
					passwordText.setText(newPassword);
					confirmPasswordText.setText(newPassword);
					validateEntry();
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// confirm password
		newLabel(area, "Confirm password:");
		confirmPasswordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
		// One column, leaving the third for the Clear button.
		confirmPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		final Button clearButton = new Button(area, SWT.NONE);
		clearButton.setText("Clear");
		clearButton.setLayoutData((new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1)));
		clearButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				passwordText.setText("");
				confirmPasswordText.setText("");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Create Comment Field
		final Label descLabel = newLabel(area, "Description:");
		descLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		descriptionText = new Text(area, SWT.BORDER | SWT.MULTI);
		/* multiple lines */  
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
		// The description spans three rows, so these empty labels fill the first column of its
		// second and third rows and the URL row lines up below it.
		newLabel(area, "");
		newLabel(area, "");
		
		// Create URL field
		newLabel(area, "Url:");
		urlText = new Text(area, SWT.BORDER);
		urlText.setLayoutData(createTextGridData());
		
		
		
		// setEntry must be called before the dialog is opened; a null entry fails here with a
		// NullPointerException. The fields are filled before the listeners are added, because the
		// OK button they enable does not exist yet.
		transferEntryToFields();
		
		// If a field changes, typed or pasted, validate
		final ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText (final ModifyEvent e) {
				validateEntry ();
			}
		};
		
		// Add modify listener to all the fields
		nameText.addModifyListener(modifyListener);
		idText.addModifyListener(modifyListener);
		passwordText.addModifyListener(modifyListener);
		confirmPasswordText.addModifyListener(modifyListener);
		descriptionText.addModifyListener(modifyListener);
		urlText.addModifyListener(modifyListener);
		
		return area;
	}
	
	private void transferEntryToFields() {
		// Set the text fields 
		setTextField (nameText, entry.getName ());
		setTextField (idText, entry.getId ());
		setTextField (passwordText, entry.getPassword ());
		// The confirm field starts with the stored password, so an existing entry begins with
		// matching fields.
		setTextField (confirmPasswordText, entry.getPassword ());
		setTextField (descriptionText, entry.getDescription ());
		setTextField (urlText, entry.getUrl ());
	}
	
	private void transferFieldsToEntry() {
		entry.setName (nameText.getText ());
		entry.setId (idText.getText ());
		// Only the password field is stored; the confirm field serves validation alone.
		entry.setPassword (passwordText.getText ());
		entry.setDescription (descriptionText.getText ());
		entry.setUrl (urlText.getText ());
	}
	
	/**
	 * Sets the given text to the given field.
	 * 
	 * @param text
	 * @param value
	 */
	private void setTextField(final Text text, final String value) {
		// A null value leaves the field empty instead of failing.
		if(value != null) {
			text.setText (value);
		}
	}
	

	/**
	 * Creates a new Label object, adds it to the given panel, sets the text and sets the layout data
	 * @param panel the panel to which this label should be added
	 * @param text the text of this label
	 * @return the new {@link Label}
	 */
	private Label newLabel(final Composite panel, final String text) {
		Label label = new Label (panel, SWT.NONE);
		label.setText(text);
		final GridData ld = new GridData (SWT.LEFT, SWT.LEFT, false, false);
		label.setLayoutData (ld);
		return label;
	}

	/**
	 * Create a standard {@link GridData} object to use for editor text fields.
	 */
	private GridData createTextGridData() {
		return createTextGridData(2, 1);
	}

	/**
	 * Create a standard {@link GridData} object to use for editor text fields.
	 * @param width the horizontal span
	 * @param height the vertical span
	 */
	private GridData createTextGridData(final int width, final int height) {
		return new GridData(SWT.FILL, SWT.FILL, true, false, width, height);
	}

	
	
	@Override
	protected Control createButtonBar(Composite parent) {
		final Control c = super.createButtonBar(parent);
		// The OK button exists only once the button bar is built; it stays disabled until a change
		// of a field runs validateEntry.
		enableOK(false);
		return c;
	}
	
	@Override
	protected void okPressed() {
		// Fields are copied into the passed entry only on OK; cancelling leaves it unchanged.
		transferFieldsToEntry();
		super.okPressed();
	}
	
	/**
	 * Pass a password item to be displayed.
	 * @param entry
	 */
	public void setEntry (final PasswordEntry entry) {
		this.entry = entry;
	}

	/**
	 * Validates the entry based on the entered fields.
	 * Enables or disables the OK button
	 * and sets (or removes) error message(s).
	 */
	private void validateEntry () {
		boolean enableOK = false;
		String errorMessage = null;
		// Checks run in the order empty name, duplicate name, password mismatch and stop at the
		// first failure, so only one message shows; matching empty passwords pass, and a null
		// duplicateChecker skips the duplicate test.
		if (nameText.getText().length() == 0) {
			errorMessage = "The name may not be empty.";
		} else if (duplicateChecker != null && duplicateChecker.exists(nameText.getText())) {
			errorMessage = "Password entry named " + nameText.getText() + " already exists"; 
		} else if (!passwordText.getText().equals(confirmPasswordText.getText())) {
			errorMessage = "The password field must match the confirm password field.";
		} else {
			enableOK = true;
		}
		
		setErrorMessage(errorMessage);
		enableOK(enableOK);
	}

	private void enableOK(boolean enable) {
		// getButton returns null before the button bar exists, so this may only run after
		// createButtonBar.
		final Button bOK = getButton (Dialog.OK);
		bOK.setEnabled (enable);
	}
	
	/**
	 * Returns the resulting {@link PasswordEntry} as entered into this Dialog.
	 * @return the PasswordEntry instance passed to this dialog.
	 */
	public PasswordEntry getEntry() {
		// The same instance given to setEntry, updated in place if OK was pressed.
		return entry;
	}
	
}
