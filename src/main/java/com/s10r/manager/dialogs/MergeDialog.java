/*
 * Walks the imported items on a background thread and builds mergedEntries from the existing
 * items. Labels and password entries with no match in the existing items are added, and equal
 * entries are skipped. For an entry whose name matches but whose content differs, both versions
 * are shown side by side and the worker blocks until the user presses Keep existing or Replace.
 * The UI thread hands that answer over through a SynchronousQueue, and the worker touches widgets
 * only through Display.syncExec and asyncExec. create must finish building the table before the
 * worker starts, and OK is enabled only when the worker ends without being interrupted.
 */
package com.s10r.manager.dialogs;

import com.s10r.manager.model.ItemContainer;
import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.ManagerItem;
import com.s10r.manager.model.PasswordEntry;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MergeDialog extends TitleAreaDialog {
	/**
	 * Column indexes into the table; column 0 holds the property names.
	 */
	private static final int INDEX_IMPORTED = 2;
	private static final int INDEX_EXISTING = 1;
	private ProgressBar progressBar;
	private Shell shell;
	private Button keepButton;
	private Button replaceButton;

	enum Answer { Keep, Replace }
	
	/**
	 * A SynchronousQueue has no capacity, so put on the UI thread blocks until the worker calls
	 * take. The buttons are enabled only for an entry the worker is about to wait on, so that
	 * block is short.
	 */
	private BlockingQueue<MergeDialog.Answer> answerQueue = new SynchronousQueue<MergeDialog.Answer>();
	private Thread workThread;
	private Label addedItemsLabel;
	private Label replacedItemsLabel;
	private Label keptItemsLabel;
	/**
	 * Written only by the worker and read on the UI thread by showCounters; volatile makes the
	 * latest value visible there.
	 */
	private volatile int replacedItemsCnt = 0;
	private volatile int addedItemsCnt = 0;
	private volatile int keptItemsCnt = 0;
	private ItemContainer existingEntries;
	private ItemContainer importEntries;
	/**
	 * Receives all existing items through addAll in the constructor; the worker then adds and
	 * removes items as it goes.
	 */
	private ItemContainer mergedEntries = new ItemContainer();
	private TableItem tiName;
	private TableItem tiId;
	private TableItem tiPassword;
	private TableItem tiDescription;
	private TableItem tiUsage;
	private TableItem tiCreated;
	private TableItem tiLastUpdated;
	private TableItem tiLastUsed;
	private TableItem tiUrl;
	private Color colorRed;
	private Color colorYellow;
	private Color systemRowColor;
	
	
	/**
	 * Fills mergedEntries with the existing items up front, so existing entries that no import
	 * matches stay in the result unchanged.
	 */
	public MergeDialog(Shell shell, String msg, ItemContainer existingEntries, ItemContainer inEntries) {
		super(shell);
		this.shell = shell;
		this.existingEntries = existingEntries;
		this.importEntries = inEntries;

		mergedEntries.addAll(existingEntries);
		System.out.println("mergedEntries.size " + mergedEntries.getItems().size());
		System.out.println("importEntries.size " + importEntries.getItems().size());

		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		setTitleAreaColor(new RGB(255, 255, 255));
	}

	public void create() {
		super.create();
		getShell().setText("Merge entries");
		setTitle("Merge entries");
		setMessage("Merge a file of password entries with the entries existing in the active editor. Equivalent entries are skipped.");
		getShell().setSize(600, 550);
		colorRed = getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
		colorYellow = getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
		// tiName exists only after super.create has run createDialogArea. Its background is kept
		// so clearExisting can undo the highlighting, and the worker is started last, after the
		// widgets and colors it uses exist.
		systemRowColor = tiName.getBackground();
		startWorkThread();
	}
	
	
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridData compData = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(compData);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);

		GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		data.horizontalSpan = 2;		
		progressBar = new ProgressBar(comp, SWT.NONE);
		progressBar.setLayoutData(data);
		// The maximum is the number of imported items. The worker's position also counts labels
		// but sets the bar only for password entries, so the bar reaches its maximum only if the
		// last item is a password entry.
		progressBar.setMaximum(importEntries.size());

		Group statsGroup = new Group(comp, SWT.NULL);
		GridLayout statsLayout = new GridLayout();
		statsLayout.numColumns = 2;		
		statsGroup.setLayout(statsLayout);
		statsGroup.setText("Statistics");
		data = new GridData(SWT.FILL, GridData.CENTER, true, false);
		data.horizontalSpan = 2;
		statsGroup.setLayoutData(data);
				
		data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		Label addItemLabel = new Label(statsGroup, SWT.NONE);
		addItemLabel.setText("Added: ");
		addItemLabel.setLayoutData(data);
		
		data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		addedItemsLabel = new Label(statsGroup, SWT.NONE);
		addedItemsLabel.setText("0");
		addedItemsLabel.setLayoutData(data);

		data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		Label keptLabel = new Label(statsGroup, SWT.NONE);
		keptLabel.setText("Kept: ");
		keptLabel.setLayoutData(data);
		
		data = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		keptItemsLabel = new Label(statsGroup, SWT.NONE);
		keptItemsLabel.setText("0");
		keptItemsLabel.setLayoutData(data);

		data = new GridData(SWT.LEFT, GridData.CENTER, true, false);
		Label replacedLabel = new Label(statsGroup, SWT.NONE);
		replacedLabel.setText("Replaced: ");
		replacedLabel.setLayoutData(data);

		data = new GridData(SWT.LEFT, GridData.CENTER, true, false);
		replacedItemsLabel = new Label(statsGroup, SWT.NONE);
		replacedItemsLabel.setText("0");
		replacedItemsLabel.setLayoutData(data);
		
		createTable(comp);
		
		data = new GridData(SWT.RIGHT, GridData.CENTER, true, false);		
		Composite buttonComp = new Composite(comp, SWT.NONE);
		buttonComp.setLayoutData(data);
		
		RowLayout buttonLayout = new RowLayout();
		buttonLayout.pack = false;
		buttonComp.setLayout(buttonLayout);

		// Both buttons start disabled and are enabled only while the worker is handling a
		// conflicting entry.
		keepButton = createButton(buttonComp, "Keep existing", MergeDialog.Answer.Keep);
		replaceButton = createButton(buttonComp, "Replace", MergeDialog.Answer.Replace);
		
		return comp;
	}

	/**
	 * Builds a three-column table with one fixed row per PasswordEntry property. The rows are kept
	 * in fields so the show and highlight methods can write either column by index.
	 */
	private void createTable(Composite comp) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		
		Table table = new Table(comp, SWT.BORDER);
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		
		TableColumn propertyColumn = new TableColumn(table, SWT.NONE);
		propertyColumn.setText("Property");
		propertyColumn.setWidth(100);
		
		TableColumn existingColumn = new TableColumn(table, SWT.NONE);
		existingColumn.setText("Existing entry");
		existingColumn.setWidth(200);
		
		TableColumn importedColumn = new TableColumn(table, SWT.NONE);
		importedColumn.setText("Imported entry");
		importedColumn.setWidth(200);
		
		tiName = new TableItem(table, SWT.NONE);
		tiName.setText(0, "Name");
        
        tiId = new TableItem(table, SWT.NONE);
		tiId.setText(0, "Id");
        
        tiPassword = new TableItem(table, SWT.NONE);
		tiPassword.setText(0, "Password");
        
        tiDescription = new TableItem(table, SWT.NONE);
		tiDescription.setText(0, "Description");
        
        tiUsage = new TableItem(table, SWT.NONE);
		tiUsage.setText(0, "Usage");
        
        tiCreated = new TableItem(table, SWT.NONE);
		tiCreated.setText(0, "Created");
        
        tiLastUpdated = new TableItem(table, SWT.NONE);
		tiLastUpdated.setText(0, "Last Updated");

        tiLastUsed = new TableItem(table, SWT.NONE);
		tiLastUsed.setText(0, "Last Used");
		
        tiUrl = new TableItem(table, SWT.NONE);
		tiUrl.setText(0, "URL");
	}
	
	/**
	 * Each click puts the button's fixed answer into answerQueue, which blocks until the worker
	 * takes it, then disables both buttons so a second click cannot answer an entry not yet shown.
	 */
	private Button createButton(Composite comp, String buttonText, final Answer answer) {
		Button button = new Button(comp, SWT.NONE);
		button.setText(buttonText);
		button.setEnabled(false);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				println("widgetSelected, answering: " + answer);

				try {
					answerQueue.put(answer);
					disableButtons();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
		
		return button;
	}

	private void startWorkThread() {
		workThread = new Thread() {
			public void run() {
				// Stays false unless the wait for an answer is interrupted; it decides whether OK
				// is enabled at the end.
				boolean aborted = false;
				int count = 0;
				
				Iterator<ManagerItem> iterator = MergeDialog.this.importEntries.getItems().iterator();
				while (iterator.hasNext()) {
					ManagerItem importItem = iterator.next();
					count++;
					// One-based count of every item read so far, labels included; for example,
					// after one label and one password entry it is 2.
					final int position = count;
					
					// Labels are added only when the existing container does not already contain
					// one. They never ask the user and change neither the counters nor the
					// progress bar.
					if (importItem instanceof ItemLabel) {
						ItemLabel importLabel = (ItemLabel)importItem;
						if (!MergeDialog.this.existingEntries.contains(importLabel)) {
							// label entry does not exist in the target, add it
							addToMergedEntries(importLabel);
						}
						continue;
					}
					
					// Any item that is not an ItemLabel is cast to PasswordEntry. Existing entries
					// are looked up by name, and equals then decides whether the match needs an
					// answer.
					PasswordEntry importPasswordEntry = (PasswordEntry)importItem;
					PasswordEntry existingPasswordEntry = MergeDialog.this.existingEntries.getPasswordEntry(importPasswordEntry.getName());
					// True only for a name match whose content differs: the same name with a
					// different password gives true, and no match gives false.
					final boolean getAnswer = existingPasswordEntry != null && !existingPasswordEntry.equals(importPasswordEntry);
					
					// Runs synchronously, so the table and buttons are ready before the worker
					// blocks in take(). The counters shown do not yet include this item; the final
					// counts show when OK is enabled.
					updateUIFromNonUIThread(position, getAnswer, importPasswordEntry, existingPasswordEntry);

					// An entry with no name match is added and counted, an equal entry is skipped
					// with no counter change, and a differing entry waits for the user's answer.
					if (existingPasswordEntry == null) {
						// entry does not exist in the target, add it
						addToMergedEntries(importPasswordEntry);
						addedItemsCnt++;
						System.out.println("addedItemsCnt++ (" + Thread.currentThread() + ")");
					} else if (existingPasswordEntry.equals(importPasswordEntry)) {
						// entries equal, do nothing
						continue;
					} else {
						try {
							// blocks until the user presses Keep or Replace
							MergeDialog.this.println("answerQueue.take()");
							// Throws InterruptedException when cancelPressed interrupts this
							// thread during the wait.
							Answer answer = MergeDialog.this.answerQueue.take();
							MergeDialog.this.println("answerQueue.take() return: answer = " + answer);
							
							// Keep leaves the existing entry in mergedEntries; Replace removes it
							// and adds the imported entry in its place.
							if (answer == MergeDialog.Answer.Keep) {
								keptItemsCnt++;
								continue;
							} else {
								MergeDialog.this.println("Removing: " + existingPasswordEntry.getName());
								MergeDialog.this.mergedEntries.remove(existingPasswordEntry);
								addToMergedEntries(importPasswordEntry);
								replacedItemsCnt++;
								continue;
							}
						} catch (InterruptedException e) {
							MergeDialog.this.println("answerQueue.take() interrupted (cancel pressed?), aborting");
							// Breaking out of the loop skips enabling OK.
							aborted = true;
							break;
						}
					}
				}

				// Reached after the last item, so a run with no imported items enables OK straight
				// away.
				if (!aborted) {
					enableOKButtonFromNonUIThread();
				}
				
				println("Thread.run: end of run()");
			}

			private void enableOKButtonFromNonUIThread() {
				// asyncExec does not wait, so the worker can end at once. The final counters,
				// including the last item's, are shown here.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						showCounters();
						enableOK(true);
					}
				});
			}

			private void updateUIFromNonUIThread(final int position, final boolean getAnswer, final PasswordEntry importPasswordEntry, final PasswordEntry existingPasswordEntry) {
				// syncExec waits until the UI thread has applied the update, so the buttons are
				// enabled before the worker reaches take.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						// The dialog may already be closed when this runs; the check then skips
						// all widget access.
						if (progressBar.isDisposed()) {
							println("updateUIFromNonUIThread: progress bar is already disposed");
							return;
						}
						
						progressBar.setSelection(position);
						showCounters();
						
						// The existing column and its highlights are cleared for every entry, so
						// an entry without a conflict shows only its imported side.
						clearExisting();
						showImportPasswordEntry(importPasswordEntry);
						
						if (getAnswer) {
							showExistingPasswordEntry(existingPasswordEntry);
							highLightEntries(importPasswordEntry, existingPasswordEntry);
							enableButtons();
							keepButton.setFocus();
						}
					}
				});
			}
		};
		
		workThread.start();
	}
	
	/**
	 * Prefixes the thread name, so worker lines can be told apart from UI-thread lines.
	 */
	private void println(String s) {
		System.out.println(Thread.currentThread().getName() + ": " + s);
	}

	private void showCounters() {
		addedItemsLabel.setText(addedItemsCnt + "");
		keptItemsLabel.setText(keptItemsCnt + "");
		replacedItemsLabel.setText(replacedItemsCnt + "");
	}

	private void enableButtons() {
		keepButton.setEnabled(true);
		replaceButton.setEnabled(true);
	}

	private void disableButtons() {
		keepButton.setEnabled(false);
		replaceButton.setEnabled(false);	
	}
	
	/**
	 * OK starts disabled; the worker enables it once every imported item has been handled.
	 */
	protected Control createButtonBar(Composite parent) {
		Control c = super.createButtonBar(parent);
		enableOK(false);
		return c;
	}

	private void enableOK(boolean enable) {
		getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}
	
	/**
	 * Interrupts the worker so a blocked take throws and the loop ends. It then waits up to one
	 * second for the worker before the dialog closes.
	 */
	protected void cancelPressed() {
		if (workThread != null && workThread.isAlive()) {
			workThread.interrupt();
			try {
				println("cancelPressed: waiting for thread to exit");
				workThread.join(1000);
				println("cancelPressed: thread done");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.cancelPressed();
	}

	protected void handleShellCloseEvent() {
		// Closing the window or pressing Escape cancels as the Cancel button does, so the worker
		// is stopped too.
		cancelPressed();
	}
	
	/**
	 * highLightEntries never colors tiName, so only the other rows need their background reset.
	 */
	private void clearExisting() {
		tiName.setText(INDEX_EXISTING, "");
		tiId.setText(INDEX_EXISTING, "");
		tiPassword.setText(INDEX_EXISTING, "");
		tiDescription.setText(INDEX_EXISTING, "");
		tiUsage.setText(INDEX_EXISTING, "");
		tiCreated.setText(INDEX_EXISTING, "");
		tiLastUpdated.setText(INDEX_EXISTING, "");
		tiLastUsed.setText(INDEX_EXISTING, "");
		tiUrl.setText(INDEX_EXISTING, "");
		tiId.setBackground(systemRowColor);
		tiPassword.setBackground(systemRowColor);
		tiDescription.setBackground(systemRowColor);
		tiUsage.setBackground(systemRowColor);
		tiCreated.setBackground(systemRowColor);
		tiLastUpdated.setBackground(systemRowColor);
		tiLastUsed.setBackground(systemRowColor);
		tiUrl.setBackground(systemRowColor);
	}

	private void showExistingPasswordEntry(PasswordEntry pe) {
		showPasswordEntry(INDEX_EXISTING, pe);
	}

	private void showImportPasswordEntry(PasswordEntry pe) {
		showPasswordEntry(INDEX_IMPORTED, pe);
	}

	/**
	 * Writes one entry into the given column of every property row; tableItemIndex is
	 * INDEX_EXISTING or INDEX_IMPORTED.
	 */
	private void showPasswordEntry(int tableItemIndex, PasswordEntry pe) {
		tiName.setText(tableItemIndex, pe.getName());
		// Appending "" turns a null id, password, description, date or URL into the text "null".
		tiId.setText(tableItemIndex, pe.getId() + "");
		tiPassword.setText(tableItemIndex, pe.getPassword() + "");
		tiDescription.setText(tableItemIndex, pe.getDescription() + "");
		tiUsage.setText(tableItemIndex, pe.getUsageCnt() + "");
		tiCreated.setText(tableItemIndex, pe.getCreated() + "");
		tiLastUpdated.setText(tableItemIndex, pe.getLastUpdated() + ""); 
		tiLastUsed.setText(tableItemIndex, pe.getLastUsed() + "");
		tiUrl.setText(tableItemIndex, pe.getUrl() + ""); 
	}

	/**
	 * Red marks a differing id or password and yellow any other differing field; the name row is
	 * never highlighted.
	 */
	private void highLightEntries(PasswordEntry importPe, PasswordEntry existingPe) {
		if (!stringEquals(importPe.getId(), existingPe.getId())) {
			tiId.setBackground(colorRed);
		}
		
		if (!stringEquals(importPe.getPassword(), existingPe.getPassword())) {
			tiPassword.setBackground(colorRed);
		}
		
		if (!stringEquals(importPe.getDescription(), existingPe.getDescription())) {
			tiDescription.setBackground(colorYellow);
		}
		
		if (importPe.getUsageCnt() != existingPe.getUsageCnt()) {
			tiUsage.setBackground(colorYellow);
		}
		
		if (!dateEquals(importPe.getCreated(), existingPe.getCreated())) {
			tiCreated.setBackground(colorYellow);
		}
		
		if (!dateEquals(importPe.getLastUpdated(), existingPe.getLastUpdated())) {
			tiLastUpdated.setBackground(colorYellow);
		}
		
		if (!dateEquals(importPe.getLastUsed(), existingPe.getLastUsed())) {
			tiLastUsed.setBackground(colorYellow);
		}

		if (!stringEquals(importPe.getUrl(), existingPe.getUrl())) {
			tiUrl.setBackground(colorYellow);
		}
	}

	/**
	 * Null-aware equality: two nulls are equal, and a null is never equal to a value.
	 */
	private boolean stringEquals(String s1, String s2) { 
		if (s1 == null && s2 == null)
			return true;
		
		if (s1 != null && s2 != null)
			return s1.equals(s2);
		
		return false; // one string is null the other one is not, return false
	}
	
	/**
	 * Same rule as stringEquals, applied to dates.
	 */
	private boolean dateEquals(Date s1, Date s2) {
		if (s1 == null && s2 == null)
			return true;
		
		if (s1 != null && s2 != null)
			return s1.equals(s2);
		
		return false; // one date is null the other one is not, return false
	}
	
	/**
	 * Holds the full merge only once the worker has finished, which the enabled OK button signals.
	 */
	public ItemContainer getMergedEntries() {
		return mergedEntries;
	}
	
	/**
	 * Rejects null with an explicit NullPointerException before it can reach the container.
	 */
	private void addToMergedEntries(ManagerItem item) {
		if (item == null) {
			throw new NullPointerException("item is null");
		}

		mergedEntries.add(item);
	}
}
