/*
 * Removes one fixed ItemLabel, given at construction, from each PasswordEntry in the current
 * workbench selection. As in RemoveAllLabelsAction, the constructor starts listening to the
 * window's selection, selectionChanged keeps the latest one, run applies the removal to every
 * selected entry while skipping other items, and dispose stops listening. Each instance serves
 * exactly one label.
 */
package com.s10r.manager.actions;

import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.PasswordEntry;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RemoveLabelAction extends ManagerAction implements ActionFactory.IWorkbenchAction, IObjectActionDelegate, ISelectionListener {

	public static final String ID = "manager_rcp.removeLabel"; //$NON-NLS-1$

	/**
	 * The label this instance removes; fixed for its lifetime.
	 */
	private ItemLabel label;

	public RemoveLabelAction(final IWorkbenchWindow window, final ItemLabel label) {
		// The label must not be null: getName is called on it below, so null throws a
		// NullPointerException.
		super(window);
		this.label = label;
		// Every instance shares the same ID and definition ID, whatever its label.
		setId(ID);
		setActionDefinitionId(ID);
		setText(label.getName());
		setToolTipText("Remove label: " + label.getName()); //$NON-NLS-1$
		ImageDescriptor imageDesc = AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp", "icons/tag_blue.png");
		setImageDescriptor(imageDesc);
		window.getSelectionService().addSelectionListener(this);
	}

	@Override
	public void run() {
		if (selection != null && selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = ((IStructuredSelection) selection);
			for (final Object item : ss.toArray()) {
				if (item instanceof PasswordEntry) {
					final PasswordEntry entry = (PasswordEntry) item;
					// Writes one trace line to standard output per entry processed.
					System.out.println("RemoveLabelAction.run removing label: " + label.getName() + " from entry: " + entry.getName());
					// Applied to each selected PasswordEntry in turn; a selection of three entries
					// calls removeLabel three times with the same label.
					entry.removeLabel(label);
				}
			}
		}
	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		this.selection = selection;
	}

}
