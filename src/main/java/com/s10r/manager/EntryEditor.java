/*
 * Shows a password container (ItemContainer) in an Eclipse editor as a sortable, filterable table.
 * The container is loaded from an encrypted file in init after asking for its password, and saved
 * back through Storage. The editor observes the container: each change it reports arrives in
 * update, which marks the editor dirty and adds, removes or refreshes rows. Selection changes
 * rebuild the label submenus and the status-line position, and activation rebinds the Delete
 * handler. init must run before createPartControl, which builds the viewer and menus and registers
 * the adapter factory and observer; dispose undoes the listener and adapter registration.
 */
package com.s10r.manager;

import com.s10r.manager.actions.AssignLabelAction;
import com.s10r.manager.actions.CopyIdToClipboardAction;
import com.s10r.manager.actions.CopyPasswordToClipboardAction;
import com.s10r.manager.actions.CopyUrlToClipboardAction;
import com.s10r.manager.actions.NewLabelAction;
import com.s10r.manager.actions.NewPasswordEntryAction;
import com.s10r.manager.actions.OpenUrlAction;
import com.s10r.manager.actions.RemoveAllLabelsAction;
import com.s10r.manager.actions.RemoveLabelAction;
import com.s10r.manager.dialogs.DialogType;
import com.s10r.manager.dialogs.EditLabelDialog;
import com.s10r.manager.dialogs.EditPasswordDialog;
import com.s10r.manager.dialogs.GeneralPreferencePage;
import com.s10r.manager.dialogs.GetPasswordDialog;
import com.s10r.manager.dialogs.MergeDialog;
import com.s10r.manager.dialogs.SetPasswordDialog;
import com.s10r.manager.model.ItemContainer;
import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.ManagerItem;
import com.s10r.manager.model.PasswordEntry;
import com.s10r.manager.model.Storage;
import com.s10r.util.DateUtil;
import com.s10r.util.DuplicateChecker;
import com.s10r.util.Observer;
import com.s10r.util.PasswordGenerator;
import com.s10r.util.UpdateEvent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

public class EntryEditor extends EditorPart implements Observer {

	public static final String ID = "com.s10r.manager.entryeditor";
	/**
	 * Header texts. The order in which createTableViewer creates these columns fixes their indexes
	 * 0 to 9, which the sorter, the default sort on index 0 and the masking of indexes 1 and 2 in
	 * ViewLabelProvider rely on.
	 */
	public static final String NAME_COLUMN = "name";
	public static final String ID_COLUMN = "id";
	public static final String PASSWORD_COLUMN = "password";
	public static final String DESCRIPTION_COLUMN = "description";
	public static final String USAGE_CNT_COLUMN = "usage cnt";
	public static final String LAST_USED_COLUMN = "last used";
	public static final String LAST_UPDATED_COLUMN = "last updated";
	public static final String LAST_UPDATED_ON_SITE_COLUMN = "age";
	public static final String URL_COLUMN = "url";
	public static final String LABELS_COLUMN = "labels";

	private TableViewer viewer;
	/**
	 * Changed only through setDirty, so the workbench hears of each real change.
	 */
	private boolean dirty;

	/**
	 * Replaced by the loaded container in init, before createPartControl registers this editor as
	 * its observer; merge refills this same object rather than replacing it, so registered
	 * observers stay attached.
	 */
	ItemContainer managerItems = new ItemContainer();

	/**
	 * Holds the file, password and untitled flag used by the save methods; after a Save As it is
	 * replaced by a copy.
	 */
	EntryEditorInput editorInput;

	private IAdapterFactory adapterFactory = new ManagerAdapterFactory();
	/**
	 * Suffixes for generated default names; they only grow, and the generators skip any name the
	 * container already holds.
	 */
	private int newEntryCnt = 0;
	private int newLabelCnt = 0;
	
	/**
	 * StatusLineContribution data ids.
	 */
	private static final String INPUT_MODE = "inputmode";
	/**
	 * Key of the status field showing "selected row : row count".
	 */
	private static final String INPUT_POSITION = "inputposition";

	/**
	 * Created lazily by the first non-null setStatusField call, so getStatusField must cope with
	 * it being null.
	 */
	private Map<String, StatusLineContribution> statusFields = null;

	/**
	 * Activation listener for handling status line updating when we have focus.
	 */
	private ActivationListener activationListener = null;

	/**
	 * Created once in createTableViewer; setTableFilter and filterOnLabel change its settings and
	 * then refresh the viewer.
	 */
	private MyViewerFilter viewerFilter;
	/**
	 * Both submenus start empty and are refilled on each selection change.
	 */
	private MenuManager assignToLabelMenu;

	private MenuManager removeLabelMenu;

	/**
	 * Null until createPartControl runs; ActivationListener binds it to the workbench Delete
	 * command.
	 */
	private IAction deleteAction;

	public EntryEditor() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// An untitled input has no file yet, so saving goes through Save As, which asks for a path
		// and, if needed, a password.
		if (editorInput.isUntitled()) {
			doSaveAs();
			return;
		}
		verifyEditorInputForSaving();
		// An exception from Storage.save leaves the editor dirty, because setDirty comes after it.
		Storage.save(managerItems, editorInput.getPath(),
				editorInput.getPassword());
		setDirty(false);
	}

	/**
	 * Throws IllegalArgumentException when the password or path is missing; both are set by init
	 * or doSaveAs before a save can reach here.
	 */
	private void verifyEditorInputForSaving() {
		if (editorInput.getPassword() == null) {
			throw new IllegalArgumentException(
					"can't save: editorInput password is null");
		}
		if (editorInput.getPath() == null) {
			throw new IllegalArgumentException(
					"can't save: editorInput path is null");
		}
	}

	@Override
	public void doSaveAs() {
		// Asks for a target file, sets a password if the input has none, saves, and then gives the
		// editor a fresh input copy so the new name shows.
		FileDialog fd = new FileDialog(getEditorSite().getShell(), SWT.SAVE);
		fd.setText("Save");
		String[] filterNames = new String[] { "Manager files", "All files" };
		String[] filterExt = new String[] { "*.mgr", "*.*" };
		fd.setFilterExtensions(filterExt);
		fd.setFilterNames(filterNames);
		// FileDialog.open returns null when the user cancels, which leaves everything unchanged.
		String filePath = fd.open();
		if (filePath == null) {
			return;
		}

		if (filePath != null) {
			File file = new File(filePath);
			// Only an input without a password, such as a new untitled one, is asked for one; an
			// opened file keeps its password, so the copy is encrypted the same way.
			if (editorInput.getPassword() == null) {
				SetPasswordDialog dlg = new SetPasswordDialog(getSite()
						.getShell(), "Set password (to encrypt "
						+ file.getName() + ")");
				int ret = dlg.open();
				if (ret == IDialogConstants.CANCEL_ID) {
					return;
				}
				editorInput.setPassword(dlg.getPassword());
			}
			// The input takes the file only once the password is known, so a cancel leaves it as
			// it was.
			editorInput.setFile(file);
			editorInput.setUntitled(false);
		}
		verifyEditorInputForSaving();

		// On failure the error is shown and the editor stays dirty, although the input already
		// points at the new file.
		try {
			Storage.save(managerItems, editorInput.getPath(),
					editorInput.getPassword());
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Save failed.",
					"Could not save password file: "
							+ editorInput.getFile().getPath());
			return;
		}
		setDirty(false);
		// ensure that the correct input (name and icon) is set
		editorInput = (EntryEditorInput) editorInput.copy();
		setInputWithNotify(editorInput);
		setPartName(editorInput.getName());
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		
		System.out.println("EntryEditor.init");
		
		// The cast requires the workbench to open this editor only with an EntryEditorInput.
		this.editorInput = (EntryEditorInput) input;
		setSite(site);
		setInput(input);
		setPartName(input.getName());

		// An untitled input keeps the empty container created with the field; a titled one is
		// loaded here.
		if (!editorInput.isUntitled()) {
			boolean retryOpen = true;
			// Loops until the file loads or the user cancels: a wrong password or unreadable file
			// shows an error and asks again.
			while (retryOpen) {
				GetPasswordDialog passwordDialog = new GetPasswordDialog(
						getSite().getShell(), editorInput.getFile());
				int ret = passwordDialog.open();
				if (ret == IDialogConstants.CANCEL_ID) {
					retryOpen = false;
					// A part can't be closed while it is being initialised: close it once it is open.
					getSite().getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							getSite().getPage().closeEditor(EntryEditor.this, false);
						}
					});
					// With retryOpen now false this leaves the loop, and the editor opens with an
					// empty container only to be closed by the queued runnable.
					continue;
				}

				String password = passwordDialog.getValue();
				// Stored before loading so a successful load leaves the working password on the
				// input for later saves; a failed try is overwritten on the next one.
				editorInput.setPassword(password);

				try {
					managerItems = Storage.load(editorInput.getFile(), password);
					retryOpen = false;
				} catch (Exception e) {
					e.printStackTrace();
					MessageDialog.openError(getSite().getShell(), "Open failed.",
							"Could not open password file: "
									+ editorInput.getFile().getPath());
				}
			}
		}

		// Added after loading and removed again in dispose.
		activationListener = new ActivationListener();
		getSite().getWorkbenchWindow().getPartService()
				.addPartListener(activationListener);
	}

	/**
	 * Listener used to update the status bar.
	 */
	private class ActivationListener implements IPartListener {
		/**
		 * Last part activated in the window, which may be any part, not only this editor.
		 */
		private IWorkbenchPart activePart;
		/**
		 * Keeps handleActivation from running again while it is already running; reset in finally
		 * so an exception cannot leave it set.
		 */
		private boolean isHandlingActivation = false;

		@Override
		public void partActivated(IWorkbenchPart part) {
			activePart = part;
			handleActivation();
		}

		private void handleActivation() {
			if (isHandlingActivation) {
				return;
			}
			// Activations of other parts are ignored.
			if (activePart == EntryEditor.this) {
				isHandlingActivation = true;
				try {
					// The editor action bars are shared: Delete acts on the active editor.
					getEditorSite().getActionBars().setGlobalActionHandler(
							ActionFactory.DELETE.getId(), deleteAction);
					getEditorSite().getActionBars().updateActionBars();
					updateStatusFields();
				} finally {
					isHandlingActivation = false;
				}
			}
		}

		private void updateStatusFields() {
			// Either field may be absent, giving null, when no status line contribution was
			// registered for it.
			StatusLineContribution modeField = getStatusField(INPUT_MODE);
			if (modeField != null) {
				modeField.setText("Writable");
			}
			updateTablePositionField();
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
			// Do nothing
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			if( part == EntryEditor.this ){
				// unregister component as an observer
				managerItems.clearObservers();
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			// Do nothing
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			// Do nothing
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void createPartControl(Composite parent) {
		createTableViewer(parent);

		// setInput makes the viewer ask getElements for rows, which reads managerItems, so init
		// must have loaded the container first; the site object passed as input is ignored by the
		// content provider.
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(getEditorSite());

		// register selection provider so others can add actions to
		// our views, e.g. through org.eclipse.ui.menus extension point
		getSite().setSelectionProvider(viewer);

		// setup delete menu action
		deleteAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					// Only the first element counts; the cast expects every table element to be a
					// ManagerItem.
					ManagerItem item = (ManagerItem) ((IStructuredSelection) selection)
							.getFirstElement();
					// An empty selection deletes nothing. Only the first selected item is deleted,
					// and labels go through the confirmation in deleteLabel.
					if (item == null) {
						return;
					}
					// Entries are removed at once; the container's REMOVE notification then takes
					// the row out of the table in update.
					if (item instanceof ItemLabel) {
						deleteLabel((ItemLabel) item);
					} else {
						managerItems.remove(item);
					}
				}
			}
		};
		// Bound to the workbench Delete command, which the DELETE item in the context menu below
		// also runs; each activation of this editor binds it again.
		getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.DELETE.getId(), deleteAction);

		// build and add context menu
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.add(new CopyIdToClipboardAction(getSite().getWorkbenchWindow()));
		menuMgr.add(new CopyPasswordToClipboardAction(getSite()
				.getWorkbenchWindow()));
		menuMgr.add(new CopyUrlToClipboardAction(getSite().getWorkbenchWindow()));
		menuMgr.add(new OpenUrlAction(getSite().getWorkbenchWindow()));
		menuMgr.add(new Separator());
		// Filled by updateAssignLabelMenu and updateRemoveLabelMenu whenever the selection
		// changes.
		assignToLabelMenu = new MenuManager("Assign label");
		menuMgr.add(assignToLabelMenu);
		removeLabelMenu = new MenuManager("Remove label(s)");
		menuMgr.add(removeLabelMenu);
		menuMgr.add(new Separator());
		menuMgr.add(new NewPasswordEntryAction(getSite().getWorkbenchWindow()));
		menuMgr.add(new NewLabelAction(getSite().getWorkbenchWindow()));
		menuMgr.add(new Separator());
		// This item runs whatever handler is bound to the Delete command, here deleteAction.
		menuMgr.add(ActionFactory.DELETE.create(getSite().getWorkbenchWindow()));
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		// TODO put in plugin.xml ?!?!?
		Platform.getAdapterManager().registerAdapters(adapterFactory,
				ManagerItem.class);

		// Registered last, because update works on the viewer, which exists only from here on.
		managerItems.addObserver(this);
	}

	// TODO move code to content provider
	private void deleteLabel(ItemLabel label) {
		// A label no entry references is removed without asking.
		if (managerItems.labelInUse(label)) {
			MessageDialog mb = new MessageDialog(getSite().getShell(),
					"Label deletion confirmation", null, 
					"The label ("
							+ label.getName()
							+ ") is referenced by"
							+ " password entries. Deleting this label will remove these references. "
							+ " Continue deletion?",
					MessageDialog.QUESTION, new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL }, 0);
			int ret = mb.open();
			// Index 0 is the YES button, as the label array puts it first; any other result, such
			// as NO or closing the dialog, keeps the label.
			if (ret == 0) {// yes
				managerItems.remove(label);
			}
		} else {
			managerItems.remove(label);
		}
	}

	private void createTableViewer(Composite parent) {
		// SWT.MULTI allows several rows to be selected, which the label submenus rely on.
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);

		Listener sortListener = new Listener() {
			public void handleEvent(Event event) {

				// determine which column header to sort based on
				TableColumn column = (TableColumn) event.widget;
				String columnText = column.getText();

				System.out.println("SortListener: column text = " + columnText);

				// now determine which column this text relates to
				int columnIndx = EntryEditor.getColumnIdx(table, column);

				// now determine sort direction
				EntrySorter sorter = (EntrySorter) viewer.getSorter();
				// Worked example: the first click on "id" sorts index 1 DOWN; a second click on it
				// gives UP; a click on "name" then starts again at DOWN.
				int direction = SWT.DOWN;

				/*
				 * If sort has not been applied yet, or if the sort is not on
				 * this column, initialize the sort direction to SWT.DOWN
				 */
				if (sorter != null && columnIndx == sorter.getColumnIndex()) {
					// if sort has previously been applied to this column, set
					// the sort direction to the opposite of what it is now
					direction = sorter.getDirection() == SWT.DOWN ? SWT.UP
							: SWT.DOWN;
				}

				// A new sorter is set on each click, which makes the viewer sort again.
				viewer.setSorter(new EntrySorter(columnIndx, direction));
				table.setSortDirection(direction);
				table.setSortColumn(column);
			}
		};

		// Creation order here gives name 0, id 1, password 2, description 3, usage cnt 4, last
		// used 5, last updated 6, age 7, url 8, labels 9.
		TableColumn nameColumn = createColumn(table, sortListener, NAME_COLUMN, 140);
		createColumn(table, sortListener, ID_COLUMN, 50);
		createColumn(table, sortListener, PASSWORD_COLUMN, 50);
		createColumn(table, sortListener, DESCRIPTION_COLUMN, 100);

		createColumn(table, sortListener, USAGE_CNT_COLUMN, 40);
		createColumn(table, sortListener, LAST_USED_COLUMN, 120);
		createColumn(table, sortListener, LAST_UPDATED_COLUMN, 120);
		createColumn(table, sortListener, LAST_UPDATED_ON_SITE_COLUMN, 120);
		createColumn(table, sortListener, URL_COLUMN, 120);
		createColumn(table, sortListener, LABELS_COLUMN, 120);

		/*
		 * Apply default sort
		 */
		table.setSortColumn(nameColumn);
		table.setSortDirection(SWT.DOWN);
		// Index 0 is the name column, matching the header marker set just above.
		viewer.setSorter(new EntrySorter(0, SWT.DOWN));

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				ISelection selection = event.getSelection();

				if (selection == null
						|| !(selection instanceof IStructuredSelection)) {
					return;
				}

				// Runs on every selection change, including the events sent by selectNewItem and
				// the reset in update.
				updateTablePositionField();
				updateAssignLabelMenu((IStructuredSelection) selection);
				updateRemoveLabelMenu((IStructuredSelection) selection);
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();

				if (selection == null
						|| !(selection instanceof IStructuredSelection)) {
					return;
				}

				// Only the first selected element is edited; other kinds of items are ignored.
				Object item = ((IStructuredSelection) selection).getFirstElement();
				if (item != null) {
					if (item instanceof PasswordEntry) {
						editPasswordEntry((PasswordEntry) item);
					} else if (item instanceof ItemLabel) {
						editItemLabel((ItemLabel) item);
					}
				}
			}
		});

		viewerFilter = new MyViewerFilter();

		viewer.addFilter(viewerFilter);
	}

	/**
	 * The duplicate check treats a name as taken when the container holds an entry with it and it
	 * is not the edited entry's own name, compared ignoring case. Editing "Mail", typing "mail"
	 * passes, while typing "Bank" fails when an entry "Bank" exists.
	 */
	protected void editPasswordEntry(final PasswordEntry item) {
		DuplicateChecker dupCheck = new DuplicateChecker() {
			public boolean exists(String name) {
				if (managerItems.containsPasswordEntry(name)
						&& !name.equalsIgnoreCase(item.getName())) {
					return true;
				}
				return false;
			}
		};
		EditPasswordDialog dlg = new EditPasswordDialog(getSite().getShell(),
				dupCheck, DialogType.UPDATE);
		dlg.setEntry(item);
		dlg.open();
	}

	/**
	 * Same rule as editPasswordEntry, applied to label names: the label's own name, in any case,
	 * is never reported as taken.
	 */
	protected void editItemLabel(final ItemLabel item) {
		DuplicateChecker dupCheck = new DuplicateChecker() {
			public boolean exists(String name) {
				if (managerItems.containsLabel(name)
						&& !name.equalsIgnoreCase(item.getName())) {
					return true;
				}
				return false;
			}
		};

		EditLabelDialog dlg = new EditLabelDialog(getSite().getShell(),
				dupCheck, DialogType.UPDATE);
		dlg.setEntry(item);
		dlg.open();
	}

	/**
	 * Offers only labels that not every selected entry carries yet. With entries A{work, home} and
	 * B{work}, the intersection is {work}, so every label but work is offered, home included,
	 * since B lacks it.
	 */
	protected void updateAssignLabelMenu(IStructuredSelection selection) {
		this.assignToLabelMenu.removeAll();

		// skip if there are no password entries selected
		if (!passwordEntriesSelected(selection)) {
			return;
		}

		Set<ItemLabel> selectedItemLabelsIntersect = getSelectedLabelsIntersection(selection);

		List<ItemLabel> labels = managerItems.getLabels();

		// remove labels that are already assigned
		labels.removeAll(selectedItemLabelsIntersect);
		for (Iterator<ItemLabel> iterator = labels.iterator(); iterator.hasNext();) {
			ItemLabel label = iterator.next();
			assignToLabelMenu.add(new AssignLabelAction(getSite().getWorkbenchWindow(), label));
		}
	}

	/**
	 * True as soon as one selected item is a PasswordEntry; a selection of labels alone leaves the
	 * assign menu empty.
	 */
	private boolean passwordEntriesSelected(IStructuredSelection selection) {
		for(Object item : selection.toArray()){
			if( item instanceof PasswordEntry){
				return true;
			}
		}
		return false;
	}


	/**
	 * Lists each label carried by any selected entry. A{work} and B{home} give "work" and "home",
	 * plus a remove-all item because more than one distinct label is present.
	 */
	protected void updateRemoveLabelMenu(IStructuredSelection selection) {
		Set<ItemLabel> labels = getSelectedLabelsUnion(selection);
		this.removeLabelMenu.removeAll();
		for (Iterator<ItemLabel> iterator = labels.iterator(); iterator.hasNext();) {
			ItemLabel label = iterator.next();
			removeLabelMenu.add(new RemoveLabelAction(getSite().getWorkbenchWindow(), label));
		}
		if (labels.size() > 1) {
			this.removeLabelMenu.add(new RemoveAllLabelsAction(getSite().getWorkbenchWindow()));
		}
	}

	private Set<ItemLabel> getSelectedLabelsUnion(IStructuredSelection selection) {
		// The set merges labels shared by several entries, by ItemLabel's equals and hashCode.
		Set<ItemLabel> labels = new HashSet<ItemLabel>();
		for(Object item : selection.toArray()){
			if( item instanceof PasswordEntry){
				PasswordEntry entry = (PasswordEntry) item;
				for(ItemLabel label : entry.getLabels()){
					labels.add(label);
				}
			}
		}
		return labels;
	}
	
	private Set<ItemLabel> getSelectedLabelsIntersection(IStructuredSelection selection) {
		Set<ItemLabel> labelsIntersect = new HashSet<ItemLabel>();
		// Marks the first PasswordEntry, not the first element, so labels earlier in the selection
		// do not empty the intersection; with no entries the result is empty.
		boolean firstEntry = true;
		for(Object item : selection.toArray()){
			if( item instanceof PasswordEntry){
				PasswordEntry entry = (PasswordEntry) item;
				List<ItemLabel> labels = entry.getLabels(); 
				if (firstEntry) {
					labelsIntersect.addAll(labels);
					firstEntry = false;
				} else {
					labelsIntersect.retainAll(labels);
				}
			}
			// Once an entry has been seen and the intersection is empty, retainAll can never grow
			// it again, so the scan stops early.
			if (!firstEntry && labelsIntersect.size() == 0) {
				break;
			}
		}
		return labelsIntersect;
	}

	/**
	 * Compares by identity and throws IllegalArgumentException when the column is not in the
	 * table.
	 */
	private static int getColumnIdx(Table table, TableColumn column) {
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == column) {
				return i;
			}
		}
		throw new IllegalArgumentException("Can't find column: "
				+ column.getText());
	}

	private TableColumn createColumn(final Table table,
			Listener sortListener, String text, int width) {
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(text);
		column.setWidth(width);
		// Columns may be dragged into another order; their index stays the creation index.
		column.setMoveable(true);
		column.addListener(SWT.Selection, sortListener);
		return column;
	}

	@Override
	public void dispose() {
		// Removes the activation listener added in init and the adapter factory registered in
		// createPartControl.
		getSite().getWorkbenchWindow().getPartService()
				.removePartListener(activationListener);
		Platform.getAdapterManager().unregisterAdapters(adapterFactory);
		super.dispose();
	}

	@Override
	public void setFocus() {
	}

	class ViewContentProvider implements IStructuredContentProvider {
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			// Returns every item regardless of parent; rows are narrowed by viewerFilter and
			// ordered by EntrySorter.
			return managerItems.toArray();
		}
	}

	/**
	 * Shows an item's column values: id and password masked, dates as DateUtil.formatUI gives
	 * them, empty values as "".
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object obj, int index) {
			// Text comes from the same EntrySorter.getColumnValue the sort uses, so the shown and
			// sorted values match.
			Object value = EntrySorter.getColumnValue((ManagerItem) obj, index);
			if (value == null || value.toString().length() == 0) {
				return "";
			}
			// Indexes 1 and 2 are id and password; a non-empty value shows "***", while an empty
			// one falls through above and shows blank.
			if (index == 1 || index == 2) {
				return "***";
			}
			if (value instanceof Date) {
				return DateUtil.formatUI((Date) value);
			}
			return value.toString();
		}

		public Image getColumnImage(Object obj, int index) {
			return null;
		}
	}

	public void update(UpdateEvent event) {
		// Every event marks the editor dirty before the table is updated, even an unhandled type
		// that then throws.
		setDirty(true);
		switch(event.getType()){
		case REMOVE: this.viewer.remove(event.getTargetObject());
			break;
		case ADD: 
			this.viewer.add(event.getTargetObject());
			break;
		case EDIT: 
			// Changing a label can change the labels shown on other rows, so the whole table is
			// refreshed; other edits refresh just their own row.
			if( event.getTargetObject() instanceof ItemLabel){
				this.viewer.refresh();
			}
			else {
				this.viewer.refresh(event.getTargetObject());
			}
			// Setting the same selection again fires selection-changed, so the label submenus and
			// status field are rebuilt from the edited data.
			this.viewer.setSelection(this.viewer.getSelection());
			break;
		case REMOVE_ALL: this.viewer.refresh();
			break;
		case ADD_ALL: this.viewer.refresh();
			break;
		default: throw new IllegalArgumentException("Unhandled event type: " + event.getType());
		}
	}

	private void setDirty(boolean dirty) {
		// firePropertyChange runs only on a real change, so repeated calls with the same value do
		// nothing.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	/**
	 * Matches rows by exact name. table.select sends no event, so a Selection event is sent to let
	 * the viewer's listeners run. A row hidden by the filter is not found and nothing gets
	 * selected. If an entry and a label share the name, both match and the later row stays
	 * selected.
	 */
	private void selectNewItem(ManagerItem newEntry, Table table) {
		for(int i = 0; i < table.getItemCount(); i++){
			ManagerItem item = (ManagerItem)table.getItem(i).getData();
			if( item.getName().equals(newEntry.getName())){
				table.deselectAll();
				table.select(i);
				System.out.println("notifying listeners for selection of: " + item.getName());
				notifyListenersSelectionEvent(item, table);
			}
		}
	}

	private void notifyListenersSelectionEvent(ManagerItem item, Widget widget) {
		Event event = new Event();
		event.type = SWT.Selection;
		event.data = item;
		widget.notifyListeners(SWT.Selection, event);
	}

	public EntryEditorInput getEntryEditorInput() {
		return editorInput;
	}

	public void setStatusField(String category,
			StatusLineContribution statusField) {
		// A null statusField removes the category instead of storing null.
		if (statusField != null) {
			if (statusFields == null) {
				statusFields = new HashMap<String, StatusLineContribution>();
			}
			statusFields.put(category, statusField);
		} else if (statusFields != null) {
			statusFields.remove(category);
		}
	}

	protected StatusLineContribution getStatusField(String category) {
		if (category != null && statusFields != null) {
			return statusFields.get(category);
		}
		return null;
	}

	/**
	 * Updates the status area with the currently selected position in the table
	 */
	private void updateTablePositionField() {
		// No selection gives index -1, shown as "0 : 12" for twelve rows; the third row selected
		// gives "3 : 12". The count covers only the rows the filter lets through.
		if (viewer != null) {
			Table table = viewer.getTable();
			// convert index to 1 based
			int selIndex = table.getSelectionIndex() + 1;
			int cnt = table.getItemCount();
			StatusLineContribution field = getStatusField(INPUT_POSITION);
			if (field != null) {
				field.setText("" + selIndex + " : " + cnt);
			}
		}
	}
	
	@Override
	protected void setInput(IEditorInput input){
		super.setInput(input);
	}

	public void exportEntries(File destination) {
		Storage.exportEntries(managerItems, destination);
	}

	public void addNewPasswordEntry() {
		// The dialog path pre-fills an empty name and a 16-character generated password and adds
		// the entry only on OK; otherwise a generated name is used at once. Adding makes the
		// container notify update, which inserts the row before selectNewItem looks for it.
		if (useDialogForCreate()) {
			PasswordEntry newEntry = new PasswordEntry("", "");
			newEntry.setPassword(PasswordGenerator.DEFAULT.generate(16));
			
			DuplicateChecker dupCheck = new DuplicateChecker() {
				
				@Override
				public boolean exists(String name) {
					// A new entry has no name of its own yet, so any existing name counts as
					// taken.
					return managerItems.containsPasswordEntry(name);
				}
			};
			
			EditPasswordDialog dlg = new EditPasswordDialog(getSite().getShell(), dupCheck, DialogType.CREATE );
			dlg.setEntry(newEntry);
			
			if (dlg.open() == IDialogConstants.OK_ID) {
				newEntry = dlg.getEntry();
				managerItems.add(newEntry);
				selectNewItem(newEntry, viewer.getTable());
			}
		} else {
			PasswordEntry newEntry = newPasswordEntry();
			managerItems.add(newEntry);
			selectNewItem(newEntry, viewer.getTable());
		}
	}

	private PasswordEntry newPasswordEntry() {
		// Counter 0 with "New password entry 0" already present: 0 is skipped and the loop tries
		// "New password entry 1"; the counter keeps its place for the next call.
		String newName = "New password entry " + (newEntryCnt++);
		while (managerItems.containsPasswordEntry(newName)) {
			newName = "New password entry " + (newEntryCnt++);
		}
		PasswordEntry newEntry = new PasswordEntry(newName, "");
		newEntry.setPassword(PasswordGenerator.DEFAULT.generate(16));
		return newEntry;
	}
	
	public boolean useDialogForCreate() {
		IPreferencesService prefs = Platform.getPreferencesService();
		// Reads the flag from the "manager_rcp" preference node; false when it is unset.
		return prefs.getBoolean("manager_rcp", GeneralPreferencePage.USE_DIALOG_FOR_CREATE,
				false, null);
	}

	public void addNewLabel() {
		if (useDialogForCreate()) {
			// Same two paths as addNewPasswordEntry, applied to labels, without a generated
			// password.
			ItemLabel newLabel = new ItemLabel("");
			
			DuplicateChecker dupCheck = new DuplicateChecker() {
				
				@Override
				public boolean exists(String name) {
					return managerItems.containsLabel(name);
				}
			};
			
			EditLabelDialog dlg = new EditLabelDialog(getSite().getShell(),
					dupCheck, DialogType.CREATE);
			dlg.setEntry(newLabel);
			
			if (dlg.open() == IDialogConstants.OK_ID) {
				newLabel = dlg.getEntry();
				managerItems.add(newLabel);
				selectNewItem(newLabel, viewer.getTable());
			}
		} else{
			ItemLabel newLabel = newLabel();
			managerItems.add(newLabel);
			selectNewItem(newLabel, viewer.getTable());
		}
	}

	private ItemLabel newLabel() {
		// Works like newPasswordEntry, with its own counter and the label name check.
		String newName = "New label " + (newLabelCnt++);
		while (managerItems.containsLabel(newName)) {
			newName = "New label " + (newLabelCnt++);
		}
		return new ItemLabel(newName);
	}

	public void merge(File inFile) {
		GetPasswordDialog passwordDialog = new GetPasswordDialog(getSite().getShell(), inFile);
		int ret = passwordDialog.open();
		// Cancelling the password dialog leaves the editor unchanged.
		if (ret == IDialogConstants.CANCEL_ID) {
			return;
		}

		String password = passwordDialog.getValue();
		ItemContainer inEntries;
		try {
			inEntries = Storage.load(inFile, password);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Open failed.",
					"Could not open password file: " + inFile.getPath());
			return;
		}
		
		MergeDialog dlg = new MergeDialog(getSite().getShell(), "", managerItems, inEntries);
		ret = dlg.open();
		if( ret == IDialogConstants.OK_ID){
			// The same container object is emptied and refilled, so its observers, this editor
			// included, stay registered; cancelling the merge dialog changes nothing.
			managerItems.clear();
			managerItems.addAll(dlg.getMergedEntries());
		}
	}

	public void setTableFilter(String text) {
		// The filter is changed first, so the refresh applies it to every row.
		viewerFilter.setFilter(text);
		viewer.refresh(); // TODO compute filtered entries
	}

	public List<ItemLabel> getLabels() {
		return managerItems.getLabels();
	}

	/**
	 * Observers added here join this editor on the container and are notified of the same changes.
	 */
	public void addItemObserver(Observer observer) {
		managerItems.addObserver(observer);
	}

	public void removeItemObserver(Observer observer) {
		managerItems.removeObserver(observer);
	}
	
	public ItemContainer getItemContainer(){
		return managerItems;
	}

	public void filterOnLabel(ItemLabel[] filterLabels) {
		this.viewerFilter.setFilter(filterLabels);
		this.viewer.refresh(); // TODO compute filtered entries
	}

	/**
	 * The file's labels and entries join the open ones. An entry whose name is taken replaces the
	 * existing one only when replaceExisting is set; a label whose name is taken stays as it is.
	 */
	public void importEntries(File importFile, boolean replaceExisting) {
		for (ManagerItem item : Storage.importEntries(importFile).getItems()) {
			// Labels are looked up by label name and others by entry name, so a label and an entry
			// may share a name without clashing.
			ManagerItem existing = item instanceof ItemLabel ? managerItems.getLabel(item.getName())
					: managerItems.getPasswordEntry(item.getName());
			// With entry "Bank" and label "work" in both the file and the editor, replaceExisting
			// true swaps in the file's Bank and keeps the existing work; false skips both.
			if (existing == null || (replaceExisting && item instanceof PasswordEntry)) {
				if (existing != null) {
					// The old entry is removed before the new one is added, so two entries with
					// the same name are never held at once.
					managerItems.remove(existing);
				}
				managerItems.add(item);
			}
		}
	}
}
