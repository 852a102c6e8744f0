/*
 * Asks the tracked entry editor to add a new password entry. The constructor's part listener keeps
 * entryEditor set to the last activated entry editor, even while other parts are active, and
 * clears it when that editor closes. dispose removes the listener.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewPasswordEntryAction extends Action
	implements ActionFactory.IWorkbenchAction, IPartListener {

	public final static String ID = "manager_rcp.newpasswordentry";
	
	private IWorkbenchWindow window;
	/**
	 * Null before any entry editor is activated and after the tracked one closes, which turns run
	 * into a no-op.
	 */
	private EntryEditor entryEditor;
	
	public NewPasswordEntryAction(IWorkbenchWindow window) {
		this.window = window;
		setText("New Password Entry");
		setToolTipText("New Password Entry");
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
			"icons/key_add.png"));
		window.getPartService().addPartListener(this);
	}
	
	@Override
	public void run() {
		// The action stays enabled regardless, so a run with no tracked editor silently does
		// nothing.
		if (entryEditor != null)
			entryEditor.addNewPasswordEntry();
	}

	public void dispose() {
		window.getPartService().removePartListener(this);
	}

	public void partActivated(IWorkbenchPart part) {
		if (part instanceof EntryEditor)
			entryEditor = (EntryEditor)part;
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		// The reference comparison matters: closing a different entry editor keeps the tracked
		// one.
		if (part == entryEditor) {
			System.out.println("NewPasswordEntryAction: entryEditor closed");
			entryEditor = null;
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

}
