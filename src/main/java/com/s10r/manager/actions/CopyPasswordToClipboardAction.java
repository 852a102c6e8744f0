/*
 * Copies the selected entry's password to the clipboard, counts one use on that entry and confirms
 * it in the active editor's status line. A null selected entry does nothing. The no-argument
 * constructor serves object contributions, where the inherited setActivePart supplies the window.
 */
package com.s10r.manager.actions;

import com.s10r.manager.model.PasswordEntry;
import com.s10r.util.ClipboardUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CopyPasswordToClipboardAction extends PasswordEntryAction
		implements ActionFactory.IWorkbenchAction, IObjectActionDelegate {

	public static final String ID = "manager_rcp.copyPasswordToClipboard";
	
	public CopyPasswordToClipboardAction() {}
	
	public CopyPasswordToClipboardAction(IWorkbenchWindow window) {
		super(window);
		setId(ID);
		setActionDefinitionId(ID);
		setText("Copy Password To Clipboard");
		setToolTipText("Copy Password To Clipboard");
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
			"icons/key_go.png"));
	}

	@Override
	public void run() {
		PasswordEntry entry = getSelectedPasswordEntry();
		if (entry != null) {
			ClipboardUtil.copyTextToClipboard(getDisplay(), entry.getPassword());				
			// Each run counts as one use, so copying the same password twice raises the count by
			// two.
			entry.incUsageCount();
			showStatusMessage("Password has been copied to the clipboard");					
		}
	}

	public void run(IAction action) { run(); }

}
