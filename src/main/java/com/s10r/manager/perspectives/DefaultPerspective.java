/*
 * Builds the default perspective: the editor area with the properties sheet docked to its right,
 * plus shortcuts to the read-only and debug perspectives and to three views.
 */
package com.s10r.manager.perspectives;

import com.s10r.manager.view.LabelsView;
import com.s10r.manager.view.PasswordEntryView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DefaultPerspective implements IPerspectiveFactory {
   
   public static final String ID = "manager_rcp.perspective";

   public void createInitialLayout(IPageLayout layout) {
      layout.setEditorAreaVisible(true);
      layout.setFixed(false);

      // On a right split the ratio goes to the left part, so the editor area keeps 60 percent of
      // the width and the properties sheet gets 40.
      layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.60f, layout.getEditorArea());
      layout.addPerspectiveShortcut(ReadOnlyPerspective.ID);
      layout.addPerspectiveShortcut(DebugPerspective.ID);
      layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
      layout.addShowViewShortcut(PasswordEntryView.ID);
      layout.addShowViewShortcut(LabelsView.ID);
   }
}
