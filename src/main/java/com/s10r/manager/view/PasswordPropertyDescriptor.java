package com.s10r.manager.view;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The PasswordPropertyDescriptor is an IPropertyDescriptor that configures
 * its cell editor to be a PasswordCellEditor, which opens a dialog to
 * generate the password.
 */
public class PasswordPropertyDescriptor extends PropertyDescriptor {

	public PasswordPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/*
	 * @see org.eclipse.ui.views.properties.PropertyDescriptor#createPropertyEditor(Composite)
	 */
	public CellEditor createPropertyEditor(Composite parent) {
		CellEditor editor = new PasswordCellEditor(parent, SWT.NONE);
		// The validator set on the descriptor is handed to the editor, so passwords returned by
		// the dialog are checked before they are applied.
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}

}
