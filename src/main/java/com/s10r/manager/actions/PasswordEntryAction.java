package com.s10r.manager.actions;

import com.s10r.manager.model.PasswordEntry;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * A {@link ManagerAction} which provides the currently selected {@link PasswordEntry}.<br>
 * when a {@link PasswordEntryAction} is disabled, the {@link #getSelectedPasswordEntry()} will
 * return {@code null}, as no PasswordEntry is selected. so getSelectedPasswordEntry should be used
 * with care.
 */
public abstract class PasswordEntryAction extends ManagerAction implements ISelectionListener, ActionFactory.IWorkbenchAction {
	
	private PasswordEntry selectedPasswordEntry;
	
	/**
	 * Public default Constructor.
	 */
	public PasswordEntryAction() {}
	
	public PasswordEntryAction(final IWorkbenchWindow window) {
		super(window);
		// Registered for the window's lifetime; dispose removes it again, so every instance built
		// this way must be disposed.
		window.getSelectionService().addSelectionListener(this);
	}

	/**
	 * Enable this action only if the user selected a {@link PasswordEntry} and disable it if no
	 * {@link PasswordEntry} is selected.
	 */
	@Override
	public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// The raw selection is kept even when it does not enable this action.
		this.selection = selection;
		boolean entrySelected = false;
		// Only exactly one PasswordEntry enables the action; an empty, multiple or non-structured
		// selection disables it.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			final Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof PasswordEntry) {
				passwordEntrySelected((PasswordEntry) element);
				entrySelected = true;
			}
		}
		if (!entrySelected) {
			noPasswordEntrySelected();
		}
	}
	
	private void noPasswordEntrySelected() {
		// These two methods set the enabled state and selectedPasswordEntry together, so after a
		// selection change the entry is non-null exactly when the action is enabled.
		setEnabled(false);
		selectedPasswordEntry = null;
	}
	
	private void passwordEntrySelected(final PasswordEntry entry) {
		setEnabled(true);
		selectedPasswordEntry = entry;
	}
	
	/**
	 * Returns the currently selected {@link PasswordEntry}. <b>May be {@code null}.</b> therefore,
	 * this method should be used with care.
	 * @return the selected entry, or {@code null} if none is selected
	 */
	protected PasswordEntry getSelectedPasswordEntry() {
		return selectedPasswordEntry;
	}
	
	@Override
	public void dispose() {
		window.getSelectionService().removeSelectionListener(this);
	}
	
}
