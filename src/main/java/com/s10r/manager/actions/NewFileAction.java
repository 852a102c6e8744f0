/*
 * Opens an entry editor in the window's active page on a new input created by the no-argument
 * constructor, once per run. It registers no listeners, so dispose has nothing to release.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;
import com.s10r.manager.EntryEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewFileAction extends Action implements ActionFactory.IWorkbenchAction {

	public static final String ID = "manager_rcp.newFile";
	
	private IWorkbenchWindow window;

	public NewFileAction(IWorkbenchWindow window) {
		this.window = window;
		setText("Untitled File...");
		setToolTipText("Untitled File...");
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
			"icons/new_file.gif"));
	}

	@Override
	public void run() {
		EntryEditorInput input = new EntryEditorInput();
		try {
			// A PartInitException is only printed; unlike OpenFileAction, the user sees no error
			// dialog.
			this.window.getActivePage().openEditor(input, EntryEditor.ID);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
	}
}
