/*
 * Modal title-area dialog in which the user types or generates a password and confirms it, and
 * getPassword returns the result after OK. A check table chooses character classes: upper, lower,
 * numeric, special and bracket become PasswordGenerator flag bits, while underline, minus and
 * space go into a custom character array. A spinner sets the length. Generating fills both fields.
 * Every change runs validateEntry, which enables OK only for a non-empty matching pair, and
 * okPressed copies the field into passwordStr before the dialog closes.
 */
package com.s10r.manager.dialogs;

import com.s10r.util.PasswordGenerator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class GeneratePasswordDialog extends TitleAreaDialog {

	private String msg;
	private TableItem upperAlphaChars;
	private TableItem lowerAlphaChars;
	private TableItem numericChars;
	private TableItem underlineChar;
	private TableItem minusChar;
	private TableItem spaceChar;
	private TableItem specialChars;
	private TableItem specialBrackets;
	private Text newPassword;
	private Table optionsTable;
	private Spinner nrOfCharacters;
	/**
	 * Null until OK is pressed, so a cancelled dialog makes getPassword return null.
	 */
	private String passwordStr;
	private Text confirmPassword;
	/**
	 * May be null, in which case both password fields start empty and OK starts disabled.
	 */
	private String initialPassword;

	public GeneratePasswordDialog(Shell shell, String originalPassword) {
		super(shell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		setTitleAreaColor(new RGB(255, 255, 255));
		msg = "Set password for password entry";
		this.initialPassword  = originalPassword;
	}

	@Override
	public void create() {
		super.create();
		setTitle(msg);
		setMessage("You can either use the password generator or supply your own in the password entry fields.");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridData areaData = new GridData(SWT.FILL, SWT.FILL, true, true);
		area.setLayoutData(areaData);

		GridLayout g = new GridLayout();
		// Four columns fit the password row: label (1) + text spanning 2 + Generate button (1) =
		// 4. The confirm row uses 1 + 2 = 3 cells, leaving the last one empty, and the options
		// group spans all 4.
		g.numColumns = 4;
		g.marginWidth = 15;
		g.marginHeight = 10;
		area.setLayout(g);

		Group optionsGroup = new Group(area, SWT.SHADOW_ETCHED_OUT);
		optionsGroup.setLayout(new FillLayout());
		optionsGroup.setText("Password Generation Options");
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 4;
		optionsGroup.setLayoutData(data);

		Composite left = new Composite(optionsGroup, SWT.NONE);
		GridLayout leftLayout = new GridLayout();
		leftLayout.numColumns = 2;
		leftLayout.verticalSpacing = 9;
		left.setLayout(leftLayout);

		
		createOptionsTable(left);

		Label numberLabel = new Label(left, SWT.NONE);
		numberLabel.setText("Number of characters:");
		// This layout data belongs to the spinner; the number label keeps its default layout.
		data = new GridData(GridData.FILL_HORIZONTAL);
		nrOfCharacters = new Spinner(left, SWT.BORDER);
		nrOfCharacters.setMinimum(0);
		nrOfCharacters.setMaximum(1000);
		// The length starts at 16 and can range from 0 to 1000, moving by 1 per step or by 10 per
		// page.
		nrOfCharacters.setSelection(16);
		nrOfCharacters.setIncrement(1);
		nrOfCharacters.setPageIncrement(10);
		nrOfCharacters.setLayoutData(data);

		data = new GridData(SWT.BEGINNING);
		Label passwordLabel = new Label(area, SWT.NONE);
		passwordLabel.setText("Enter/generate your password:");
		passwordLabel.setLayoutData(data);

		// password, and generate button
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		newPassword = new Text(area, SWT.BORDER);
		newPassword.setLayoutData(data);
		newPassword.setText("");

		Button generate = new Button(area, SWT.NONE);
		generate.setText("Generate");
		generate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				generatePassword();
			}
		});
		
		data = new GridData(SWT.BEGINNING);
		Label confirmLabel = new Label(area, SWT.NONE);
		confirmLabel.setText("Confirm password:");
		confirmLabel.setLayoutData(data);
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		confirmPassword = new Text(area, SWT.BORDER);
		confirmPassword.setLayoutData(data);
		confirmPassword.setText("");
		
		// Set before the listeners are added, because the OK button they enable does not exist
		// yet; validation first runs on a change, typed, pasted or generated.
		if (initialPassword != null) {
			newPassword.setText(initialPassword);
			confirmPassword.setText(initialPassword);
		}

		ModifyListener modifyListener = new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				validateEntry();
			}
		};
		
		newPassword.addModifyListener(modifyListener);
		confirmPassword.addModifyListener(modifyListener);
		
		return area;
	}

	private void createOptionsTable(Composite left) {
		// SWT.CHECK gives every row a checkbox, and getCustomCharSet and getSelectedCharSets read
		// those through getChecked.
		optionsTable = new Table(left, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		optionsTable.setHeaderVisible(true);
		optionsTable.setVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 3;
		data.widthHint = 100;
		data.heightHint = 200;
		optionsTable.setLayoutData(data);
		
		// header for the table
		TableColumn optionsColumn = new TableColumn(optionsTable, SWT.NONE);
		optionsColumn.setText("Options");
		optionsColumn.setWidth(300);

		upperAlphaChars = new TableItem(optionsTable, SWT.NONE);
		upperAlphaChars.setText("Upper alphabetic characters (A, B, C, ...)");
		upperAlphaChars.setChecked(true);

		lowerAlphaChars = new TableItem(optionsTable, SWT.NONE);
		lowerAlphaChars.setText("Lower alphabetic characters (a, b, c, ...)");
		lowerAlphaChars.setChecked(true);

		numericChars = new TableItem(optionsTable, SWT.NONE);
		numericChars.setText("Numeric characters (1, 2, 3, ...)");
		numericChars.setChecked(true);

		underlineChar = new TableItem(optionsTable, SWT.NONE);
		underlineChar.setText("Underline character '_'");
		underlineChar.setChecked(false);

		minusChar = new TableItem(optionsTable, SWT.NONE);
		minusChar.setText("Minus character '-'");
		minusChar.setChecked(false);

		spaceChar = new TableItem(optionsTable, SWT.NONE);
		spaceChar.setText("Space character ' '");
		spaceChar.setChecked(false);

		specialChars = new TableItem(optionsTable, SWT.NONE);
		specialChars.setText("Special characters (!,$, &, ...)");
		specialChars.setChecked(false);

		specialBrackets = new TableItem(optionsTable, SWT.NONE);
		specialBrackets.setText("Special brackets ({, }, [, ...)");
		specialBrackets.setChecked(false);
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		// The OK button exists only after super.createButtonBar, so enableOK cannot run earlier.
		// It starts enabled only when an initial password fills both fields, so that one can be
		// accepted without typing.
		Control buttonBar = super.createButtonBar(parent);
		enableOK(newPassword.getText().length() > 0);
		return buttonBar;
	}

	private void validateEntry() {
		// Example: "abc" and "abc" enable OK and clear the error; "" and "" or "abc" and "ab"
		// disable it and show the message.
		if ((newPassword.getText().length() > 0) && newPassword.getText().equals(confirmPassword.getText())) {
			enableOK(true);
			setErrorMessage(null);
		}
		else {
			enableOK(false);
			setErrorMessage("Password may not be empty. The password field must match the confirm password field.");
		}
	}

	private void enableOK(boolean enable) {
		getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}

	public String getPassword() {
		return passwordStr;
	}

	/**
	 * Uses the current check states and spinner value. The first setText triggers validation while
	 * the confirm field still holds its old text, which can briefly disable OK; the second setText
	 * and the explicit validateEntry leave the final, matching state.
	 */
	private void generatePassword() {
		PasswordGenerator gen = new PasswordGenerator(getSelectedCharSets(), getCustomCharSet());
		String newPasswordStr = gen.generate(nrOfCharacters.getSelection());
		newPassword.setText(newPasswordStr);
		confirmPassword.setText(newPasswordStr);
		validateEntry();
	}

	/**
	 * Example: with underline and space checked, the buffer becomes "_ " and the result is {'_', '
	 * '}. With none of the three checked, an empty array is returned.
	 */
	private char[] getCustomCharSet() {
		StringBuffer customChars = new StringBuffer();

		if (underlineChar.getChecked()) {
			customChars.append('_');
		}

		if (minusChar.getChecked()) {
			customChars.append('-');
		}

		if (spaceChar.getChecked()) {
			customChars.append(' ');
		}

		return customChars.toString().toCharArray();
	}

	/**
	 * Builds the character set flags passed to the PasswordGenerator.
	 */
	private int getSelectedCharSets() {
		// Example: with the default checks (upper, lower, numeric), the result is UPPER_ALPHA |
		// LOWER_ALPHA | NUMERIC; with nothing checked, the result is 0.
		int selectedCharSets = 0;

		if (upperAlphaChars.getChecked()) {
			selectedCharSets |= PasswordGenerator.UPPER_ALPHA;
		}
		if (lowerAlphaChars.getChecked()) {
			selectedCharSets |= PasswordGenerator.LOWER_ALPHA;
		}
		if (numericChars.getChecked()) {
			selectedCharSets |= PasswordGenerator.NUMERIC;
		}
		if (specialChars.getChecked()) {
			selectedCharSets |= PasswordGenerator.SPECIAL;
		}
		if (specialBrackets.getChecked()) {
			selectedCharSets |= PasswordGenerator.BRACKET;
		}

		return selectedCharSets;
	}

	@Override
	protected void okPressed() {
		// Copied before super.okPressed closes the dialog, because afterwards the text widget can
		// no longer be read and getPassword serves this copy instead.
		passwordStr = newPassword.getText();
		super.okPressed();
	}
}
