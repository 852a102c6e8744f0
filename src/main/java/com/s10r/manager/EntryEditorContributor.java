/*
 * Creates the search field and two status line fields once, adds them to the tool bar and status
 * line, and on each editor switch points the search field at the new editor and, when it is an
 * EntryEditor, hands it both status fields.
 */
package com.s10r.manager;

import com.s10r.manager.actions.SearchFieldAction;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Puts the search field in the tool bar and the mode and position fields in the status line, and
 * hands them to the active EntryEditor.
 */
public class EntryEditorContributor extends EditorActionBarContributor {

	/**
	 * The status field ids match the keys setActiveEditor passes to setStatusField; the second
	 * argument is the field width in characters.
	 */
	private SearchFieldAction searchField = new SearchFieldAction("manager_rcp.searchfield");
	private StatusLineContribution modeField = new StatusLineContribution("inputmode", 10);
	private StatusLineContribution positionField = new StatusLineContribution("inputposition", 10);

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(searchField);
	}

	@Override
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		statusLineManager.add(modeField);
		statusLineManager.add(positionField);
	}

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		System.out.println("EntryEditorContributor.setActiveEditor: " + targetEditor);
		searchField.setActiveEditorPart(targetEditor);
		// Other editors receive no status fields, though the search field still follows them.
		if (targetEditor instanceof EntryEditor) {
			((EntryEditor) targetEditor).setStatusField("inputmode", modeField);
			((EntryEditor) targetEditor).setStatusField("inputposition", positionField);
		}
	}
}
