/*
 * Lets the user pick a file and merges its contents into the entry editor that was last activated.
 * Part events drive enablement. Activating an entry editor records it and enables the action,
 * activating any other part disables it, and closing the recorded editor disables it too. The
 * constructor subscribes to the part service and dispose removes that subscription.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class MergeFileAction extends Action
	implements ActionFactory.IWorkbenchAction, IPartListener {

	public static final String ID = "manager_rcp.mergefileaction";
	
	private IWorkbenchWindow window;
	private EntryEditor activeEditor;
	
	public MergeFileAction(IWorkbenchWindow window) {
		this.window = window;
		setText("Merge File...");
		setToolTipText("Merge File...");
		setId(ID);
		setActionDefinitionId(ID);
		window.getPartService().addPartListener(this);
	}
	
	@Override
	public void run() {
		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		// Names and extensions pair by index, so "Manager Files" filters on *.mgr and "All Files"
		// on *.*.
		dialog.setFilterNames(new String[] { "Manager Files", "All Files" });
		dialog.setFilterExtensions(new String[] { "*.mgr", "*.*" });
		String fileName = dialog.open();
		// The dialog is shown before the editor check, so with no recorded editor a chosen file is
		// dropped. A null from open means the dialog was cancelled.
		if (fileName == null || this.activeEditor == null)
			return;
		// merge the content of the file into the current editor
		File inFile = new File(fileName);
		this.activeEditor.merge(inFile);
	}
	
	public void dispose() {
		window.getPartService().removePartListener(this);
	}

	public void partActivated(IWorkbenchPart part) {
		if (part instanceof EntryEditor) {
			activeEditor = (EntryEditor)part;
			setEnabled(true);
		}
		else
			setEnabled(false);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		// Only the enabled state changes here; the reference stays until another entry editor is
		// activated.
		if (part == activeEditor) {
			System.out.println("MergeFileAction: editor closed: disabling...");
			setEnabled(false);
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

}
