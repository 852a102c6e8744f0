package com.s10r.manager.view;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A text cell editor whose text is masked while it is typed.
 */
public class HiddenTextCellEditor extends TextCellEditor {

	public HiddenTextCellEditor(Composite parent) {
		super(parent, SWT.SINGLE | SWT.PASSWORD);
	}
}
