/*
 * Base for the entry actions, holding the workbench window and the latest selection that
 * subclasses read in run. The window comes from the constructor or, for instances made with the
 * no-argument constructor, from setActivePart. That call must happen before getDisplay or
 * showStatusMessage is used. selectionChanged stores whatever selection the platform passes.
 */
package com.s10r.manager.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class ManagerAction extends Action {
	
	protected IWorkbenchWindow window;
	protected ISelection selection;
	
	public ManagerAction(IWorkbenchWindow window) {
		this.window = window;
	}
	
	public ManagerAction() {}

	protected Display getDisplay() {
		return window.getShell().getDisplay();
	}
	
	protected IWorkbenchWindow getWorkbenchWindow() {
		return window;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
    // IObjectActionDelegate API
	/////////////////////////////////////////////////////////////////////////////////////
	
	public void selectionChanged(IAction action, ISelection selection) {
		System.out.println("ManagerAction.selectionChanged: selection: " + selection);
		this.selection = selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		window = targetPart.getSite().getWorkbenchWindow();
	}

	/**
	 * Walks from the workbench to the active window, page and editor, then to its status line. If
	 * no page or editor is active, a link is null, and the NullPointerException is printed and
	 * then rethrown to the caller.
	 */
	protected void showStatusMessage(String msg) {
		try {
			window.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.getActiveEditor()
				.getEditorSite()
				.getActionBars()
				.getStatusLineManager()
				.setMessage(msg);
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			throw e;
		}
	}

}
