package com.s10r.manager.view;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The HiddenTextPropertyDescriptor is an IPropertyDescriptor that configures
 * its cell editor to be a HiddenTextCellEditor.
 */
public class HiddenTextPropertyDescriptor extends PropertyDescriptor {

   public HiddenTextPropertyDescriptor(Object id, String displayName) {
      super(id, displayName);
   }

   /*
    * @see org.eclipse.ui.views.properties.PropertyDescriptor#createPropertyEditor(Composite)
    */
   public CellEditor createPropertyEditor(Composite parent) {
      CellEditor editor = new HiddenTextCellEditor(parent);
      // The descriptor's validator is handed to the hidden editor, so edits are checked the same
      // way as with a plain descriptor.
      if (getValidator() != null)
         editor.setValidator(getValidator());
      return editor;
   }}
