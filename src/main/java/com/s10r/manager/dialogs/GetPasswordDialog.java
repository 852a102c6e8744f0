/*
 * Input dialog that asks for the password to decrypt a given file, shown with '*' echo characters.
 * The shared static validator rejects null or empty text, and InputDialog shows its message and
 * keeps OK disabled until the entry is non-empty. Masking is applied both in getText and to the
 * first Text child found in createDialogArea.
 */
package com.s10r.manager.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GetPasswordDialog extends InputDialog {

	/**
	 * Returning a message marks the input invalid; returning null accepts it.
	 */
	private static IInputValidator inputValidator = new IInputValidator() {
		
		public String isValid(String newText) {
			if (newText == null || newText.length() == 0) {
				return "Password entry is required";
			}
			
			return null;
		}
	};

	public GetPasswordDialog(Shell parentShell, File inFile) {
		super(parentShell, "Enter password", "Enter pasword (to decrypt " + inFile.getName() + ")", "", inputValidator);
	}

	@Override
	protected Text getText() {
		Text text = super.getText();
		text.setEchoChar('*');
		
		return text;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		// Masks the first Text among the area's direct children and stops there.
		for (Control child : dialogArea.getChildren()) {
			if (child instanceof Text) {
				((Text) child).setEchoChar('*');
				break;
			}
		}
		return dialogArea;
	}
}
