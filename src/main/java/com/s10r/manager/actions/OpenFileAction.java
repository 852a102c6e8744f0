/*
 * Prompts for a file and opens it in an entry editor in the window's active page, reporting open
 * failures in an error dialog. It registers no listeners, so dispose is empty.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;
import com.s10r.manager.EntryEditorInput;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class OpenFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String ID = "manager_rcp.openFileAction";
	
	private IWorkbenchWindow window;

	public OpenFileAction(IWorkbenchWindow window) {
		this.window = window;
		setText("Open File...");
		setToolTipText("Open File...");
		setId(ID);
		setActionDefinitionId(ID);
	}

	@Override
	public void run() {
		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		dialog.setFilterNames(new String[] { "Manager Files", "All Files" });
		dialog.setFilterExtensions(new String[] { "*.mgr", "*.*" });
		// Null means the dialog was cancelled, so no input is created and no editor opens.
		String fileName = dialog.open();
		if (fileName == null)
			return;
		// Unlike the input in NewFileAction, this one is built from the chosen file.
		EntryEditorInput input = new EntryEditorInput(new File(fileName));
		try {
			this.window.getActivePage().openEditor(input, EntryEditor.ID);
		} catch (PartInitException e) {
			e.printStackTrace();
			// The message includes the chosen path so the user can see which file failed to open.
			MessageDialog.openError(window.getShell(), "Open failed.",
					"Could not open password file: " + fileName);
		}
	}

	public void dispose() {
	}
}
