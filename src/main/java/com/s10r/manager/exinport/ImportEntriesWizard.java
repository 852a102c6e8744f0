package com.s10r.manager.exinport;

import com.s10r.manager.SleutelUIPlugin;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * File > Import...: imports the entries of an XML file into the active editor.
 */
public class ImportEntriesWizard extends Wizard implements IImportWizard {

	private IWorkbench workbench;
	private ImportEntriesWizardPage page;

	public ImportEntriesWizard() {
		// A section of the plug-in's settings, one per wizard class, keeps the page's file history
		// between uses.
		setDialogSettings(DialogSettings.getOrCreateSection(SleutelUIPlugin.getDefault().getDialogSettings(),
				getClass().getSimpleName()));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	protected ImportEntriesWizardPage createPage(IWorkbench workbench) {
		return new ImportEntriesWizardPage(workbench);
	}

	@Override
	public void addPages() {
		page = createPage(workbench);
		addPage(page);
		setWindowTitle(page.getTitle());
	}

	@Override
	public boolean performFinish() {
		return page.finish();
	}
}
