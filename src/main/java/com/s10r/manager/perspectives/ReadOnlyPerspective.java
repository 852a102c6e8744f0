/*
 * Builds the read-only perspective, which places no view beside the editor area and offers only
 * perspective and show-view shortcuts.
 */
package com.s10r.manager.perspectives;

import com.s10r.manager.view.LabelsView;
import com.s10r.manager.view.PasswordEntryView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ReadOnlyPerspective implements IPerspectiveFactory {
   
   /**
    * The default and debug perspectives use this ID for their shortcut to this layout.
    */
   public static final String ID = "manager_rcp.roperspective";

   public void createInitialLayout(IPageLayout layout) {
      layout.setEditorAreaVisible(true);
      layout.setFixed(false);

      layout.addPerspectiveShortcut(DefaultPerspective.ID);
      layout.addPerspectiveShortcut(DebugPerspective.ID);
      layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
      layout.addShowViewShortcut(PasswordEntryView.ID);
      layout.addShowViewShortcut(LabelsView.ID);
   }
}
