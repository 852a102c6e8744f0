/*
 * Asks the tracked entry editor to add a new label. A part listener registered in the constructor
 * and removed in dispose keeps entryEditor pointing at the most recently activated entry editor.
 * The field is cleared when that editor closes.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewLabelAction extends Action
		implements ActionFactory.IWorkbenchAction, IPartListener {

	public final static String ID = "manager_rcp.newlabelaction";
	
	private IWorkbenchWindow window;
	/**
	 * Null until an entry editor is activated and again after it closes; run does nothing while it
	 * is null.
	 */
	private EntryEditor entryEditor;
	
	public NewLabelAction(IWorkbenchWindow window) {
		this.window = window;
		setText("New Label");
		setToolTipText("New Label");
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
		"icons/tag_blue_add.png"));
		window.getPartService().addPartListener(this);
	}
	
	@Override
	public void run() {
		if (entryEditor != null)
			entryEditor.addNewLabel();
	}

	public void dispose() {
		window.getPartService().removePartListener(this);
	}

	/**
	 * Activating any other part keeps the previous editor, so later runs still target it until it
	 * closes.
	 */
	public void partActivated(IWorkbenchPart part) {
		if (part instanceof EntryEditor)
			entryEditor = (EntryEditor)part;
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		// Closing any other part leaves the reference alone, so only the tracked editor's own
		// close stops runs from reaching a closed editor.
		if (part == entryEditor)
			entryEditor = null;
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}
}
