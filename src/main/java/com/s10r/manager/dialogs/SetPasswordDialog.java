/*
 * Asks for a new password twice in masked fields and exposes it through getPassword only when both
 * fields match and are not empty. A shared modify listener runs validateEntry on every change, and
 * validateEntry sets the stored password and the OK button's state together. OK starts disabled.
 * The msg given to the constructor becomes the title once create has built the title area.
 */
package com.s10r.manager.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetPasswordDialog extends TitleAreaDialog {
	private String passwordStr;
	private Text password;
	private Text confirm;
	private String msg;

	public SetPasswordDialog(Shell shell, String msg) {
		super(shell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	    setTitleAreaColor(new RGB(255,255,255));
	    this.msg = msg;
	}
	
	@Override
	public void create() {
		super.create();
		// setTitle needs the title area that super.create builds, so the title is set here and not
		// in the constructor.
		setTitle(msg);		
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 2;
	    gridLayout.marginWidth = 15;
	    gridLayout.marginHeight = 10;
		area.setLayout(gridLayout);
		
	    Label passwordLabel = new Label(area, SWT.NONE);
	    passwordLabel.setText("Password:");

	    GridData data = new GridData(GridData.FILL_BOTH);
	    data.widthHint = 200;
	    password = new Text(area, SWT.BORDER);
	    password.setLayoutData(data);
	    password.setEchoChar('*');

	    // Both fields share this listener, so any change to either one, typed or pasted,
	    // revalidates.
	    ModifyListener modifyListener = new ModifyListener() {
	    	public void modifyText(ModifyEvent event) {
	    		validateEntry();
	    	}
	    };
	    
	    password.addModifyListener(modifyListener);

	    Label confirmLabel = new Label(area, SWT.NONE);
	    confirmLabel.setText("Confirm Password:");
	    data = new GridData(GridData.FILL_BOTH);
	    data.widthHint = 200;
		confirm = new Text(area, SWT.BORDER);
	    confirm.setLayoutData(data);
	    confirm.setEchoChar('*'); 
	    confirm.addModifyListener(modifyListener);
	    
	    return area;
	}

	/**
	 * OK stays disabled until validateEntry finds a matching, non-empty pair.
	 */
	protected Control createButtonBar(Composite parent) {
		Control c = super.createButtonBar(parent);
		enableOK(false);
		return c;
	}
	
	/**
	 * For example, "abc" in both fields enables OK and stores "abc". "abc" and "ab", or two empty
	 * fields, clear passwordStr and disable OK.
	 */
	private void validateEntry() {
		if (password.getText().length() > 0 && password.getText().equals(confirm.getText())) {
			passwordStr = password.getText();
			enableOK(true);
		} else {
			passwordStr = null;
			enableOK(false);
		}
	}
	
    private void enableOK(boolean enable) {
        getButton(IDialogConstants.OK_ID).setEnabled(enable);
    }

	/**
	 * Returns null unless both fields matched and were non-empty after the latest change.
	 */
	public String getPassword() {
		return passwordStr;
	}
}
