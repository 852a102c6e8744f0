package com.s10r.manager.exinport;

import com.s10r.manager.EntryEditor;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;

/**
 * The export entries wizard page: the import page's destination field, file history and checks,
 * writing the active editor's entries to the chosen file.
 */
public class ExportEntriesWizardPage extends ImportEntriesWizardPage {

	private IEditorPart activeEditor;

	public ExportEntriesWizardPage(IWorkbench workbench) {
		super("entriesexportpage");
		setTitle("Export password entries");
		setDescription("Export the password entries to the local file system in XML format. ");
		activeEditor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	/**
	 * Only the destination: there is no editor to choose and nothing to replace.
	 */
	@Override
	protected void createTransferArea(Composite parent) {
		createDestinationGroup(parent);
		((Label) destinationNameField.getParent().getChildren()[0]).setText("To file:");
	}

	/**
	 * Finish the exporting
	 */
	@Override
	public boolean finish() {
		if (!(activeEditor instanceof EntryEditor)) {
			setErrorMessage("no active editor or invalid editor");
			return false;
		}
		((EntryEditor) activeEditor).exportEntries(new File(getDestinationValue()));
		saveWidgetValues();
		return true;
	}
}
