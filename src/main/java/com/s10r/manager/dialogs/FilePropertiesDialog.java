/*
 * Property dialog for the file open in an EntryEditor, holding one GeneralFilePropertiesPage under
 * the "general" node of a new PreferenceManager. The shell title names the editor input.
 */
package com.s10r.manager.dialogs;

import com.s10r.manager.EntryEditor;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;

public class FilePropertiesDialog extends PreferenceDialog {

	private EntryEditor activeEditor;
	
	private GeneralFilePropertiesPage page;

	/**
	 * Constructs Property Dialog window.
	 */
	public FilePropertiesDialog(Shell parentShell, EntryEditor activeEditor) {
		super(parentShell, new PreferenceManager());
		this.activeEditor = activeEditor;
		
		page = new GeneralFilePropertiesPage(activeEditor); 
		
		getPreferenceManager().addToRoot(new PreferenceNode("general", page));
		
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Properties for " + activeEditor.getEntryEditorInput().getName());
	}
	
	@Override
	protected void handleSave() {
		super.handleSave();
		// Runs after the inherited save, so that the page's password and encryption changes reach
		// the editor and get saved.
		page.performApply();
	}

}
