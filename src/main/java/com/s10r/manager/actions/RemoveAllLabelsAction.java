/*
 * Removes every label from each PasswordEntry in the current workbench selection when run. The
 * constructor registers the action as a selection listener on the window, selectionChanged stores
 * each new selection, run walks the stored selection, and dispose unregisters the listener. Items
 * that are not PasswordEntry are skipped, so a mixed selection still works.
 */
package com.s10r.manager.actions;

import com.s10r.manager.model.PasswordEntry;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * @see RemoveLabelAction
 */
public class RemoveAllLabelsAction extends ManagerAction implements ActionFactory.IWorkbenchAction, IObjectActionDelegate, ISelectionListener {

	public static final String ID = "manager_rcp.removeAllLabels"; //$NON-NLS-1$

	public RemoveAllLabelsAction(final IWorkbenchWindow window) {
		super(window);
		setId(ID);
		setActionDefinitionId(ID);
		final String label = "Remove all labels";
		setText(label);
		setToolTipText(label); //$NON-NLS-1$
		// Must be paired with the removal in dispose, or the window keeps notifying this action
		// after it is discarded.
		window.getSelectionService().addSelectionListener(this);
	}

	@Override
	public void run() {
		// With no stored selection or a non-structured one, run does nothing.
		if (selection != null && selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = ((IStructuredSelection) selection);
			for (final Object item : ss.toArray()) {
				if (item instanceof PasswordEntry) {
					final PasswordEntry entry = (PasswordEntry) item;
					entry.removeAllLabels();
				}
			}
		}
	}

	@Override
	public void run(IAction action) {
		// Object contribution entry point; the IAction argument is ignored.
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
