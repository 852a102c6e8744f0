/*
 * Shows the details of whichever PasswordEntry is the first element of the page selection in a
 * read-only styled text widget. The view listens to the page selection from createPartControl on
 * and observes the shown entry, so EDIT events redraw the text. Switching to another entry moves
 * the observer to it. A non-entry selection stops the observing and blanks the text. dispose
 * undoes both registrations.
 */
package com.s10r.manager.view;

import com.s10r.manager.model.PasswordEntry;
import com.s10r.swt.StyledTextBuilder;
import com.s10r.util.DateUtil;
import com.s10r.util.Observer;
import com.s10r.util.UpdateEvent;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class PasswordEntryView extends ViewPart implements ISelectionListener, Observer {
	
	public static final String ID = "rcpmanagerpasswordentryview";

	private StyledText styledText;
	/**
	 * The entry being shown and observed, or null when nothing is shown.
	 */
	private PasswordEntry currentPasswordEntry = null;

	/**
	 * This is a callback that will allow us to create the text widget and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		styledText = new StyledText(parent, SWT.BORDER);
		styledText.setText("");
      styledText.setWordWrap(true);
      styledText.setEditable(false);
      styledText.setVisible(true);
		// Registered last, once the widget it writes to exists.
		getSite().getPage().addSelectionListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// A null selection, a non-structured selection or an empty one leaves the current text as
		// it is.
		if (selection != null) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				// Only the first element of a multiple selection is shown.
				Object firstElement = ss.getFirstElement();
				if (firstElement != null) {
					if (firstElement instanceof PasswordEntry) {
                  PasswordEntry entry = (PasswordEntry) firstElement;
                  // Selecting the entry already shown does nothing, since it is already observed
                  // and its text is current.
                  if (entry != currentPasswordEntry) {
                     if (currentPasswordEntry != null) {
                        currentPasswordEntry.removeObserver(this);
                     }
                     currentPasswordEntry = entry;
                     currentPasswordEntry.addObserver(this);
                     updateText(entry);
                  }
					} else {
						// A selection that is not an entry blanks the text and stops observing the
						// shown entry, so selecting it again shows it again.
						if (currentPasswordEntry != null) {
							currentPasswordEntry.removeObserver(this);
							currentPasswordEntry = null;
						}
						styledText.setText("");
					}
				}
			}
		}
	}

   /**
    * Shows the details of the given entry in the text widget.
    */
   private void updateText(PasswordEntry entry) {
      // Callers pass the observed entry, which is non-null whenever the view is observing one.
      if (entry == null)
         throw new NullPointerException();
      StyledTextBuilder stb = new StyledTextBuilder(styledText);
      stb.addNvPair("Name", entry.getName());
      stb.addPasswordNvPair("Id", entry.getId());
      stb.addPasswordNvPair("Password", entry.getPassword());
      stb.addNvPair("Description", entry.getDescription());
      stb.addNvPair("Created", DateUtil.formatUI(entry.getCreated()));
      // The usage count becomes text by concatenation, and the password age is shown with a "days"
      // suffix.
      stb.addNvPair("Usage Count", ""+entry.getUsageCnt());
      stb.addNvPair("Last Used", DateUtil.formatUI(entry.getLastUsed()));
      stb.addNvPair("Last Updated", DateUtil.formatUI(entry.getLastUpdated()));
      stb.addNvPair("Last Updated On Site", DateUtil.formatUI(entry.getLastUpdatedOnSite()));
      stb.addNvPair("Password Age", entry.getPasswordAge()+" days");
      stb.addLinkNvPair("URL", entry.getUrl());
      stb.updateText();
   }

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

   public void update(UpdateEvent event) {
      // Only EDIT events redraw the text; every other type is ignored.
      if (event.getType()==UpdateEvent.Type.EDIT)
         updateText(currentPasswordEntry);
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.part.WorkbenchPart#dispose()
    */
   public void dispose() {
      // Stops observing the entry and drops the page listener, so neither one calls into the
      // disposed widget.
      if (currentPasswordEntry != null) {
         currentPasswordEntry.removeObserver(this);
         currentPasswordEntry = null;
      }
      getSite().getPage().removeSelectionListener(this);
      super.dispose();
   }
}
