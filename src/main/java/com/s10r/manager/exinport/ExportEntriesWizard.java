package com.s10r.manager.exinport;

import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * File > Export...: writes the entries of the active editor to an XML file, with the import
 * wizard's file history and checks.
 */
public class ExportEntriesWizard extends ImportEntriesWizard implements IExportWizard {

	@Override
	protected ImportEntriesWizardPage createPage(IWorkbench workbench) {
		return new ExportEntriesWizardPage(workbench);
	}
}
