/*
 * Builds the debug perspective: a visible editor area with the console view docked below it, plus
 * shortcuts to the other two perspectives and to three views.
 */
package com.s10r.manager.perspectives;

import com.s10r.manager.view.LabelsView;
import com.s10r.manager.view.PasswordEntryView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DebugPerspective implements IPerspectiveFactory {
   
   public static final String ID = "manager_rcp.perspectives.debug";

   public void createInitialLayout(IPageLayout layout) {
      layout.setEditorAreaVisible(true);
      // Not fixed, so the user may move, resize and close the views placed here.
      layout.setFixed(false);

      // On a bottom split the ratio goes to the part on top, so the editor area keeps 60 percent
      // of the height and the console gets 40.
      layout.addView("org.eclipse.ui.console.ConsoleView", IPageLayout.BOTTOM, 0.60f, layout.getEditorArea());
      layout.addPerspectiveShortcut(ReadOnlyPerspective.ID);
      layout.addPerspectiveShortcut(DefaultPerspective.ID);
      layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
      layout.addShowViewShortcut(PasswordEntryView.ID);
      layout.addShowViewShortcut(LabelsView.ID);
   }
}
