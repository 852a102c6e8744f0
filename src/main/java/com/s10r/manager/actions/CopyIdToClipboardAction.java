/*
 * Copies the ID of the selected password entry to the clipboard, counts one use on the entry and
 * shows a confirmation in the active editor's status line. It works both as a window action and,
 * through the no-argument constructor, as an object contribution whose window and selection arrive
 * through the inherited delegate methods. A missing or empty ID stops at an error box instead.
 */
package com.s10r.manager.actions;

import com.s10r.manager.model.PasswordEntry;
import com.s10r.util.ClipboardUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CopyIdToClipboardAction extends PasswordEntryAction
	implements ActionFactory.IWorkbenchAction, IObjectActionDelegate {

	public static final String ID = "manager_rcp.copyIdToClipboard";
	
	public CopyIdToClipboardAction() {
	}
	
	public CopyIdToClipboardAction(IWorkbenchWindow window) {
		super(window);
		setId(ID);
		setActionDefinitionId(ID);
		setText("Copy Id To Clipboard");
		setToolTipText("Copy Id To Clipboard");
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
				"icons/user_go.png"));
	}

	@Override
	public void run() {
		PasswordEntry entry = getSelectedPasswordEntry();
		if (entry != null) {
			if ( entry.getId() == null || entry.getId().length() <= 0 ) {
				MessageBox mb = new MessageBox(window.getShell(), SWT.ICON_ERROR);
				mb.setText("Cannot copy ID to clipboard");
				mb.setMessage("Cannot copy the ID to the clipboard because the ID of the selected password entry is empty. Use the properties editor and set an ID for this password entry before using this action.");
				mb.open();
				return;
			}
			ClipboardUtil.copyTextToClipboard(getDisplay(), entry.getId());				
			// The count rises only after a non-empty ID was copied; a null selected entry skips
			// everything without any message.
			entry.incUsageCount();
			showStatusMessage("ID has been copied to the clipboard");					
		}
	}

	public void run(IAction action) {
		run();
	}

}
