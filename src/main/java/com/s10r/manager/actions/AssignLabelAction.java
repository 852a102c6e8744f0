/*
 * Adds one fixed label to every password entry in the current workbench selection. The constructor
 * registers the action as a selection listener on the window, so selectionChanged keeps the
 * inherited selection field current, and run reads that field. dispose unregisters the listener
 * and must be called when the action is dropped. The label passed in also supplies the menu text
 * and tooltip.
 */
package com.s10r.manager.actions;

import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.PasswordEntry;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AssignLabelAction extends ManagerAction
	implements ActionFactory.IWorkbenchAction, IObjectActionDelegate, ISelectionListener {

	public static final String ID = "manager_rcp.assignLabel";
	
	/**
	 * Fixed at construction, so assigning a different label needs a different instance.
	 */
	private ItemLabel label;
	
	public AssignLabelAction(IWorkbenchWindow window, ItemLabel label) {
		super(window);
		this.label = label;
		setId(ID);
		setActionDefinitionId(ID);
		setText(label.getName());
		setToolTipText("Assign label: "+label.getName());
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
		"icons/tag_blue.png"));
		window.getSelectionService().addSelectionListener(this);
	}

	@Override
	public void run() {
		if ( selection == null || ! (selection instanceof IStructuredSelection) ) 
			return;
		
		IStructuredSelection ss = (IStructuredSelection)selection;
		
		// Mixed selections are allowed: items that are not PasswordEntry are skipped, so a
		// selection of two entries and one other object adds the label to the two entries only.
		for (Object item : ss.toArray()) {
			if (item instanceof PasswordEntry) {
				PasswordEntry entry = (PasswordEntry)item;
				System.out.println("Assigning label: "+label.getName()+" to entry: "+entry.getName());
				entry.addLabel(label);
			}
		}
	}

	public void run(IAction action) {
		run();
	}

	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
	}

	/**
	 * Window selection events arrive here, while the inherited IObjectActionDelegate
	 * selectionChanged writes the same field, so whichever fires last decides what run sees.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		this.selection = selection;
	}

}
