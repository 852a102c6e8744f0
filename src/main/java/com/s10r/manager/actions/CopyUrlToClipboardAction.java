/*
 * Copies the selected entry's URL to the clipboard and confirms it on the status line. The action
 * is available as a window action or, through the no-argument constructor, as an object
 * contribution. It relies on the inherited selection and window handling.
 */
package com.s10r.manager.actions;

import com.s10r.manager.model.PasswordEntry;
import com.s10r.util.ClipboardUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CopyUrlToClipboardAction extends PasswordEntryAction
		implements ActionFactory.IWorkbenchAction, IObjectActionDelegate {

	public static final String ID = "manager_rcp.copyUrlToClipboard";
	
	public CopyUrlToClipboardAction() {}

	public CopyUrlToClipboardAction(IWorkbenchWindow window) {
		super(window);
		setId(ID);
		setActionDefinitionId(ID);
		setText("Copy Url To Clipboard");
		setToolTipText("Copy Url To Clipboard");
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
			"icons/link_go.png"));
	}
	
	@Override
	public void run() {
		PasswordEntry entry = getSelectedPasswordEntry();
		// A null entry, a null URL or an empty string all return silently with no error box, and
		// unlike the ID and password copies the usage count is never touched.
		if (entry != null && entry.getUrl() != null && entry.getUrl().length() > 0) {
			ClipboardUtil.copyTextToClipboard(getDisplay(), entry.getUrl());				
			showStatusMessage("Url has been copied to the clipboard");					
		}
	}

	public void run(IAction action) {
		run();
	}

}
