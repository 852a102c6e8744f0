/*
 * Shows the labels of the active EntryEditor in a one-column table and turns the rows a user
 * selects into a label filter on that editor. A part listener, registered in createPartControl,
 * tracks which EntryEditor is current, and the view observes that editor's items so that any
 * ItemLabel change rebuilds the table. The index of the selected row is saved into the memento.
 * init reads it back before the table exists, and the first rebuild reapplies it once as a
 * synthetic selection event, so the filter comes back too. Closing either the editor or this view
 * detaches the two.
 */
package com.s10r.manager.view;

import com.s10r.manager.EntryEditor;
import com.s10r.manager.model.ItemLabel;
import com.s10r.util.Observer;
import com.s10r.util.UpdateEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class LabelsView extends ViewPart implements IPartListener, Observer {

   /**
    * Text of the extra last row. Rows are matched by this text, so a real label with the same name
    * would also clear the filter.
    */
   private static final String CLEAR_FILTER = "<clear filter>";

   public static final String ID = "manager_rcp.labels"; //$NON-NLS-1$

   /**
    * Only EntryEditor parts are kept here; other parts that activate leave it unchanged.
    */
   private EntryEditor activeEditor;

   private Table table;
   
   /**
    * -1 means nothing to restore. init sets it, and updateViewLabels consumes it and resets it.
    */
   private int savedSelection = -1;

   public void init(IViewSite site, IMemento memento) throws PartInitException {
      super.init(site, memento);
      System.out.println("LabelsView.init");
      // The memento is null when the view is opened fresh, and getInteger returns null when no
      // index was saved.
      if (memento!=null){
         Integer sel = memento.getInteger("selection");
         if (sel != null){
            savedSelection = sel;
         }
      }
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.IViewPart#saveState(org.eclipse.ui.IMemento)
    */
   public void saveState(IMemento memento) {
      super.saveState(memento);
      // This is a single index, and -1 when nothing is selected; the restore skips -1 because it
      // only acts on values of 0 or more.
      int selIdx = table.getSelectionIndex();
      memento.putInteger("selection", selIdx);
   }

   /**
    * Returns the active editor.
    */
   private IEditorPart getActiveEditor() {
      // Returns null when there is no window, no active page or no active editor.
      IWorkbenchWindow wb = getSite().getWorkbenchWindow();
      if (wb != null) {
         IWorkbenchPage page = wb.getActivePage();
         if (page != null) {
            return page.getActiveEditor();
         }
      }
      return null;
   }

   public void createPartControl(Composite parent) {
      parent.setLayout(new FillLayout());
      createTable(parent);

      //get active editor (if there is one)
      this.getSite().getWorkbenchWindow().getPartService().addPartListener(this);
      IEditorPart part = getActiveEditor();
      if (part != null) {
         saveActiveEditor(part);
      }
   }

   /*
    * Creates the table.
    */
   private void createTable(Composite comp) {
      GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
      data.horizontalSpan = 2;
      // MULTI lets several labels be selected at once; all of them are passed to the editor
      // together as one filter.
      table = new Table(comp, SWT.MULTI | SWT.BORDER);
      table.setLayoutData(data);
      table.setHeaderVisible(true);

      TableColumn c1 = new TableColumn(table, SWT.NONE);
      c1.setText("Label");
      c1.setWidth(100);

      table.addListener(SWT.Selection, new Listener() {
         public void handleEvent(Event event) {
            // Selections made before any EntryEditor is known are ignored.
            if (activeEditor == null) {
               System.out.println("LabelsView.selection listener handle event: activeEditor is null");
               return;
            }
            TableItem[] selection = table.getSelection();
            // Deselecting every row, or clicking the clear row, removes the filter by passing
            // null.
            if (selection.length == 0 || clearFilterSelected(event)) {
               activeEditor.filterOnLabel(null);
            } else {
               ItemLabel[] filterLabels = new ItemLabel[selection.length];
               for (int i = 0; i < filterLabels.length; i++) {
                  // Each label row carries its ItemLabel as data, set in updateViewLabels.
                  filterLabels[i] = (ItemLabel) selection[i].getData();
               }
               activeEditor.filterOnLabel(filterLabels);
            }
         }

         private boolean clearFilterSelected(Event event) {
            // The check looks only at the clicked item, not at the whole selection.
            return ((TableItem) event.item).getText().equals(CLEAR_FILTER);
         }
      });
   }

   public void setFocus() {
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
    */
   public void partActivated(IWorkbenchPart part) {
      System.out.println("LabelsView.partActivated");
      // saveActiveEditor ignores parts that are not an EntryEditor, so activating this view keeps
      // the last editor.
      saveActiveEditor(part);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
    */
   public void partBroughtToTop(IWorkbenchPart part) {
   }

   public void partClosed(IWorkbenchPart part) {
      System.out.println("LabelsView.partClosed");
      // When the tracked editor closes, the view forgets it and empties the table, including the
      // clear row.
      if (part == activeEditor) {
         System.out.println("LabelsView.clearActiveEditor: clearing activeEditor");
         // disconnect from editor
         activeEditor = null;
         table.removeAll();
      } else if (part == this && activeEditor != null) {
            // clear filter and remove (dis-connect) from editor when dispossing 
            activeEditor.removeItemObserver(this);
            System.out.println("   clearing editor filter");
            activeEditor.filterOnLabel(null);
      }

   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
    */
   public void partDeactivated(IWorkbenchPart part) {
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
    */
   public void partOpened(IWorkbenchPart part) {
      saveActiveEditor(part);
   }

   private void saveActiveEditor(IWorkbenchPart part) {
      if (part instanceof EntryEditor) {
         // The observer moves from the old editor to the new one, so only one editor notifies this
         // view. Reactivating the same editor removes the observer, adds it again and rebuilds the
         // table.
         if (activeEditor != null) {
            activeEditor.removeItemObserver(this);
         }
         activeEditor = (EntryEditor) part;
         activeEditor.addItemObserver(this);
         updateViewLabels();
      }
   }

   private void updateViewLabels() {
      List<ItemLabel> labels = activeEditor.getLabels();
      table.removeAll();
      // This sorts the returned list in place, in ItemLabel's natural order.
      Collections.sort(labels);
      for (Iterator<ItemLabel> iter = labels.iterator();iter.hasNext();) {
         ItemLabel label = iter.next();
         TableItem ti = new TableItem(table, SWT.NONE);
         ti.setText(label.getName());
         ti.setData(label);
      }
      
      // add clear filter entry
      TableItem ti = new TableItem(table, SWT.NONE);
      // The clear row has no data and is always last, so its index equals the number of labels.
      ti.setText(CLEAR_FILTER);
      
      System.out.println("updateViewLabels, savedSelection = "+savedSelection);
      // Example: an index of 2 saved with labels a, b and c reselects "c" and fires the listener,
      // which filters on c. An index at or past the item count is dropped. The field is reset
      // either way, so a restore is tried only once.
      if (savedSelection>=0){
         if (savedSelection < table.getItemCount()) {
            table.setSelection(savedSelection);
            // Setting the selection from code fires no Selection event, so one is built and sent
            // to reach the listener in createTable.
            Event event = new Event();
            event.type = SWT.Selection;
            event.item = table.getSelection()[0];
            table.notifyListeners(SWT.Selection, event);
         }
         savedSelection = -1;
      }
   }

   public void dispose() {
      // Releases the observer and the part listener that this view registered.
      if (activeEditor != null) {
         activeEditor.removeItemObserver(this);
      }
      getSite().getWorkbenchWindow().getPartService().removePartListener(this);
      super.dispose();
   }

   public void update(UpdateEvent event) {
      // Only changes whose target is an ItemLabel rebuild the table. The rebuild clears the row
      // selection but leaves the editor's filter as it was.
      if (event.getTargetObject() instanceof ItemLabel) {
         updateViewLabels();
      }

   }

   
}
