package com.s10r.manager.dialogs;

import com.s10r.manager.model.ItemLabel;
import com.s10r.util.DuplicateChecker;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * A {@link Dialog} for editing {@link ItemLabel} data.
 */
public class EditLabelDialog extends TitleAreaDialog {

	private ItemLabel label;
	
	// Fields
	private Text nameText;
	private Text descriptionText;
	
	private DialogType dialogType;
	private DuplicateChecker duplicateChecker;
	
	/**
	 * Create a new {@link EditLabelDialog} with the default style. if context has a parent
	 * shell, pass it over.
	 * @param shell
	 * @param duplicateChecker 
	 * @param dialogType
	 *            Whether this dialog should be rendered in a create or update
	 *            context.
	 */
	public EditLabelDialog(Shell shell, final DuplicateChecker duplicateChecker, final DialogType dialogType) {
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
		setTitle("Label");
		// With a null dialogType only the title is set; shell text and message keep their
		// defaults.
		if (dialogType == DialogType.CREATE) {
			getShell().setText("New Label");
			this.setMessage("Create a new label");
		} else if (dialogType == DialogType.UPDATE) {
			getShell().setText("Edit Label");
			this.setMessage("Edit a label");
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		// Create panel
		final Composite area = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		area.setLayoutData(gridData);

		final GridLayout gridLayout = new GridLayout();
		// Three columns: labels in the first, text fields spanning the other two.
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 10;
		gridLayout.makeColumnsEqualWidth = false;
		area.setLayout(gridLayout);

		// Create Name field
		newLabel(area, "Name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(createTextGridData());

		// Create Comment Field
		final Label descLabel = newLabel(area, "Description:");
		descLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false));
		descriptionText = new Text(area, SWT.BORDER | SWT.MULTI);
		/* multiple lines */
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 2, 3));
		// The description spans three rows, so these empty labels fill the first column of its
		// second and third rows and keep later rows aligned.
		newLabel(area, "");
		newLabel(area, "");

		// setEntry must be called before the dialog is opened; a null label fails here with a
		// NullPointerException. The fields are filled before the listeners are added, because the
		// OK button they enable does not exist yet.
		transferEntryToFields();

		// If a field changes, typed or pasted, validate
		final ModifyListener modifyListener = new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				validateEntry();
			}
		};

		// Add modify listener to all the fields
		nameText.addModifyListener(modifyListener);
		descriptionText.addModifyListener(modifyListener);
		return area;
	}

	private void transferEntryToFields() {
		// Set the text fields
		setTextField(nameText, label.getName());
		setTextField(descriptionText, label.getDescription());
	}

	private void transferFieldsToEntry() {
		label.setName(nameText.getText());
		label.setDescription(descriptionText.getText());
	}

	/**
	 * Sets the given text to the given field.
	 * 
	 * @param text
	 * @param value
	 */
	private void setTextField(final Text text, final String value) {
		// A null value leaves the field empty instead of failing.
		if (value != null) {
			text.setText(value);
		}
	}

	/**
	 * Creates a new Label object, adds it to the given panel, sets the text and sets the layout data
	 * @param panel the panel to which this label should be added
	 * @param text the text of this label
	 * @return the new {@link Label}
	 */
	private Label newLabel(final Composite panel, final String text) {
		Label label = new Label(panel, SWT.NONE);
		label.setText(text);
		final GridData ld = new GridData(SWT.LEFT, SWT.LEFT, false,
				false);
		label.setLayoutData(ld);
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
	 * 
	 * @param width the horizontal span
	 * @param height the vertical span
	 */
	private GridData createTextGridData(final int width, final int height) {
		return new GridData(SWT.FILL, SWT.FILL, true, false, width, height);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		final Control c = super.createButtonBar(parent);
		// The OK button exists only once the button bar is built, so it is disabled here; only
		// validateEntry enables it, on a change of a field, so at least one change is needed
		// before OK can be pressed.
		enableOK(false);
		return c;
	}

	@Override
	protected void okPressed() {
		// Fields are copied into the passed label only on OK; cancelling leaves it unchanged.
		transferFieldsToEntry();
		super.okPressed();
	}

	/**
	 * Pass a label to be displayed.
	 */
	public void setEntry(final ItemLabel label) {
		this.label = label;
	}

	/**
	 * Validates the entry based on the entered fields. Enables or disables the
	 * OK button and sets (or removes) error message(s).
	 */
	private void validateEntry() {
		boolean enableOK = false;
		String errorMessage = null;
		// Checks stop at the first failure, so only one message shows; a null duplicateChecker
		// skips the duplicate test.
		if (nameText.getText().length() == 0) {
			errorMessage = "The name may not be empty.";
		} else if (duplicateChecker != null && duplicateChecker.exists(nameText.getText())) {
			errorMessage = "Label named " + nameText.getText() + " already exists"; 
		} else {
			enableOK = true;
		}

		setErrorMessage(errorMessage);
		enableOK(enableOK);
	}

	private void enableOK(boolean enable) {
		// getButton returns null before the button bar exists, so this may only run after
		// createButtonBar.
		final Button bOK = getButton(Dialog.OK);
		bOK.setEnabled(enable);
	}

	/**
	 * Returns the resulting {@link ItemLabel} as entered into this Dialog.
	 * 
	 * @return the ItemLabel instance passed to this dialog.
	 */
	public ItemLabel getEntry() {
		// The same instance given to setEntry, updated in place if OK was pressed.
		return label;
	}

}
