/*
 * Field-editor page with one checkbox, stored under USE_DIALOG_FOR_CREATE in the plug-in's
 * preference store. The store is set in the constructor, before createFieldEditors runs, so the
 * editor loads its value from that store and stores it back there.
 */
package com.s10r.manager.dialogs;

import com.s10r.manager.SleutelUIPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Public, so other classes can read the same key from the preference store.
	 */
	public static final String USE_DIALOG_FOR_CREATE = "use_dialog_for_create";
	
	public GeneralPreferencePage() {
		super(GRID);
		
		setPreferenceStore(SleutelUIPlugin.getDefault().getPreferenceStore());
		System.out.println("getDefault: " + (SleutelUIPlugin.getDefault() == null ? "<NULL>" : SleutelUIPlugin.getDefault()));
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		BooleanFieldEditor boolEditor = new BooleanFieldEditor(USE_DIALOG_FOR_CREATE, 
				"Use dialogs for creating items", getFieldEditorParent());
		addField(boolEditor);
	}

}
