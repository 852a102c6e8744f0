/*
 * Makes a cell editor whose button opens the password generation dialog, seeded with the current
 * value as a String.
 */
package com.s10r.manager.view;

import com.s10r.manager.dialogs.GeneratePasswordDialog;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PasswordCellEditor extends DialogCellEditor {


   public PasswordCellEditor(Composite parent, int style) {
      super(parent, style);
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
    */
   protected Object openDialogBox(Control cellEditorWindow) {
      // The current value is cast to String, so it must be a String or null.
      GeneratePasswordDialog dlg = new GeneratePasswordDialog(cellEditorWindow.getShell(), (String)getValue());
      int ret = dlg.open();
      System.out.println("PasswordCellEditor dlg ret: "+ret);
      // Only OK stores the generated password. On cancel the old value is returned unchanged.
      if (ret == Window.OK) {
         doSetValue(dlg.getPassword());
      }
      return getValue();
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#createContents(org.eclipse.swt.widgets.Composite)
    */
   protected Control createContents(Composite cell) {
      // Adds nothing to the inherited contents.
      return super.createContents(cell);
   }

}
