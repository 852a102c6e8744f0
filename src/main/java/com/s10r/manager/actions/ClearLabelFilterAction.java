/*
 * Opens the file properties dialog for the entry editor that was last activated in the window. Its
 * enabled state follows part activation: it is enabled only while an entry editor with a titled
 * input is the active part. The constructor subscribes to the part service, and dispose
 * unsubscribes.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;
import com.s10r.manager.dialogs.FilePropertiesDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class ClearLabelFilterAction extends Action
	implements ActionFactory.IWorkbenchAction, IPartListener {

	public static final String ID = "manager_rcp.filePropertiesAction";
	
	private IWorkbenchWindow window;
	/**
	 * The last activated entry editor; partClosed is empty, so this reference is not cleared when
	 * that editor closes.
	 */
	private EntryEditor activeEditor;
	
	public ClearLabelFilterAction(IWorkbenchWindow window) {
		this.window = window;
		setText("Properties...");
		setToolTipText("Properties...");
		setId(ID);
		setActionDefinitionId(ID);
		window.getPartService().addPartListener(this);
	}
	
	@Override
	public void run() {
		if (activeEditor == null)
			return;
		FilePropertiesDialog dialog = new FilePropertiesDialog(window.getShell(),activeEditor);
		dialog.open();
	}
	
	public void dispose() {
		window.getPartService().removePartListener(this);
	}

	public void partActivated(IWorkbenchPart part) {
		if (part instanceof EntryEditor) {
			activeEditor = (EntryEditor)part;
			// An untitled input disables the action, and activating a non-editor part also
			// disables it while keeping the old editor reference.
			if ( activeEditor.getEntryEditorInput().isUntitled() == true ) {
				setEnabled(false);
			}
			else {
				setEnabled(true);
			}
		}
		else {
			setEnabled(false);
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

}
