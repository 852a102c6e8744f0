/*
 * Creates the window's actions in makeActions and keeps them in fields, then places the same
 * instances in the File, Edit and Window menus and in one tool bar. The ActionBarAdvisor base
 * class calls makeActions before fillMenuBar and fillCoolBar, and those two read the fields it
 * sets, so a new action must be created there before it can be placed. Each action is registered
 * with the base class, which disposes it with the window and connects its key binding.
 */
package com.s10r.manager;

import com.s10r.manager.actions.FilePropertiesAction;
import com.s10r.manager.actions.MergeFileAction;
import com.s10r.manager.actions.NewFileAction;
import com.s10r.manager.actions.NewLabelAction;
import com.s10r.manager.actions.NewPasswordEntryAction;
import com.s10r.manager.actions.OpenFileAction;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Creates the project's actions and the workbench's own, and puts them in the menus and the
 * tool bar.
 */
public class ManagerActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Kept from makeActions because fillMenuBar needs the window for the perspective and view
	 * short lists.
	 */
	private IWorkbenchWindow window;
	private IWorkbenchAction newFileAction;
	private IWorkbenchAction openFileAction;
	private IWorkbenchAction mergeFileAction;
	private IWorkbenchAction filePropertiesAction;
	private IWorkbenchAction newPasswordEntryAction;
	private IWorkbenchAction newLabelAction;
	private IWorkbenchAction saveAction;
	private IWorkbenchAction saveAsAction;
	private IWorkbenchAction importAction;
	private IWorkbenchAction exportAction;
	private IWorkbenchAction deleteAction;
	private IWorkbenchAction preferencesAction;
	private IWorkbenchAction quitAction;

	public ManagerActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		this.window = window;
		// The six project actions are built on the window; the rest come from ActionFactory, whose
		// Save, Delete and similar actions act on the active part, so Save and Save As work on the
		// active EntryEditor.
		newFileAction = register(new NewFileAction(window));
		openFileAction = register(new OpenFileAction(window));
		mergeFileAction = register(new MergeFileAction(window));
		filePropertiesAction = register(new FilePropertiesAction(window));
		newPasswordEntryAction = register(new NewPasswordEntryAction(window));
		newLabelAction = register(new NewLabelAction(window));
		saveAction = register(ActionFactory.SAVE.create(window));
		saveAsAction = register(ActionFactory.SAVE_AS.create(window));
		importAction = register(ActionFactory.IMPORT.create(window));
		exportAction = register(ActionFactory.EXPORT.create(window));
		deleteAction = register(ActionFactory.DELETE.create(window));
		preferencesAction = register(ActionFactory.PREFERENCES.create(window));
		quitAction = register(ActionFactory.QUIT.create(window));
	}

	/**
	 * Returns its argument so that each field can be set and registered in one statement.
	 */
	private IWorkbenchAction register(IWorkbenchAction action) {
		super.register(action);
		return action;
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// The ids from IWorkbenchActionConstants let other contributions find these menus, for
		// example M_FILE for File and M_EDIT for Edit.
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		fileMenu.add(newFileAction);
		fileMenu.add(openFileAction);
		fileMenu.add(mergeFileAction);
		fileMenu.add(new Separator());
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.add(new Separator());
		fileMenu.add(importAction);
		fileMenu.add(exportAction);
		fileMenu.add(new Separator());
		fileMenu.add(filePropertiesAction);
		fileMenu.add(new Separator());
		fileMenu.add(quitAction);

		MenuManager editMenu = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
		editMenu.add(newPasswordEntryAction);
		editMenu.add(newLabelAction);
		editMenu.add(new Separator());
		editMenu.add(deleteAction);

		MenuManager windowMenu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		MenuManager perspectiveMenu = new MenuManager("Open Perspective");
		// The short lists fill themselves from the window's perspectives and views each time the
		// menu is shown.
		perspectiveMenu.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
		windowMenu.add(perspectiveMenu);
		MenuManager viewMenu = new MenuManager("Show View");
		viewMenu.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
		windowMenu.add(viewMenu);
		windowMenu.add(new Separator());
		windowMenu.add(preferencesAction);

		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		// MB_ADDITIONS marks where other plug-ins add their menus, so those menus land between
		// Edit and Window.
		menuBar.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(windowMenu);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// SWT.RIGHT places each button's text to the right of its icon; the actions are the same
		// objects as in the menus, so their enabled state matches.
		IToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.add(newFileAction);
		toolBar.add(saveAction);
		toolBar.add(newPasswordEntryAction);
		toolBar.add(newLabelAction);
		// The id "main" names this tool bar within the cool bar.
		coolBar.add(new ToolBarContributionItem(toolBar, "main"));
	}
}
