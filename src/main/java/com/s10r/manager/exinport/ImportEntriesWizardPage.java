package com.s10r.manager.exinport;

import com.s10r.manager.EntryEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * The import entries wizard page.
 */
public class ImportEntriesWizardPage extends WizardPage implements Listener,IOverwriteQuery {
    /*
     * Names of last 5 used destinations, and default destination.
     */
    protected Combo destinationNameField;

    private Button destinationBrowseButton;

    private Button overwriteExistingFilesCheckbox;

    /**
     * The length of the combo histories
     */
    protected static final int COMBO_HISTORY_LENGTH = 5;

    private static final String STORE_DESTINATION_NAMES_ID = "ExportEntriesWizardPage.STORE_DESTINATION_NAMES_ID";

    private static final String STORE_OVERWRITE_EXISTING_FILES_ID = "ExportEntriesWizardPage.STORE_OVERWRITE_EXISTING_FILES_ID";

    private static final String ENTRIES_IMPORT_PAGE = "entriesimportpage";

    private static final String STORE_DESTINATION_ID = null;

    private static final int KEEPASS_INDEX = 0;
    
    /*
     * The current error message.
     */
    private String currentMessage;

	private Combo combo;

	private IEditorPart activeEditor;

	private Combo transferEditorField;

	private IWorkbench workbench;

    /**
     * Creates a new destination in the destination name field.
     * @param value
     */
    protected void addDestinationItem(String value) {
        destinationNameField.add(value);
    }

    /**
     * Create an instance of this class
     * 
     * @param workbench - the workbench whose active editor receives the imported entries
     */
    public ImportEntriesWizardPage(IWorkbench workbench) {
        this(ENTRIES_IMPORT_PAGE);
        setTitle("Import password entries");
        setDescription("Import the password entries from the local file system in XML format. ");
        this.workbench = workbench;
    }

    /**
     * Create an instance of this class
     * 
     * @param pageName - the name of the page
     */
    protected ImportEntriesWizardPage(String pageName) {
        super(pageName);
    }

    @Override
	public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Font wizardFont = parent.getFont();
        // top level group
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));
        composite.setFont(wizardFont);

        // The widgets must exist before restoreWidgetValues fills them and before validation reads
        // the destination field.
        createTransferArea(composite);
        restoreWidgetValues();
        // initial page validation state
        if (!validateDestinationGroup()) {
            // A WizardPage starts out complete, so the page is only marked incomplete here. A
            // valid restored destination leaves Finish enabled.
            setPageComplete(false);
        }
        setControl(composite);
        giveFocusToDestination();
    }

    /**
     * Checks whether the entry transfer options currently specified in the wizard are valid.
     * 
     * @return <code>true</code> if valid, <code>false</code> otherwise
     */
    private boolean validateDestinationGroup() {
        if (!validDestination()) {
            currentMessage = getInvalidDestinationMessage();
            return false;
        }
        return true;
    }

    /**
     * Returns true if the destination field contains a non-empty path that is not a directory.
     */
    private boolean validDestination() {
        // getDestinationValue may have appended ".xml", but an empty field stays empty and fails
        // the length check. Only emptiness and being an existing directory are checked, so the
        // file need not exist.
        File file = new File(getDestinationValue());
        return file.getPath().length() > 0 && !file.isDirectory();
    }

    /**
     * Returns the message to report when the destination value is invalid.
     * 
     * @return the error message for an invalid destination
     */
    private String getInvalidDestinationMessage() {
        return "Choose a valid destination file to write to";
    }

    /**
     * Moves the keyboard focus to the destination name field.
     */
    private void giveFocusToDestination() {
        destinationNameField.setFocus();
    }

    /**
     * Create the editor selection, source file and options widgets.
     * 
     * @param parent org.eclipse.swt.widgets.Composite
     */
    protected void createTransferArea(Composite parent) {
    	createTransfersList(parent); 
        createDestinationGroup(parent);
        createOptionsGroup(parent);
    }

    /**
     * Create the source file specification widgets.
     * 
     * @param parent org.eclipse.swt.widgets.Composite
     */
    protected void createDestinationGroup(Composite parent) {
        Font parentFont = parent.getFont();
        // destination specification group
        Composite destinationSelectionGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        destinationSelectionGroup.setLayout(layout);
        destinationSelectionGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));
        destinationSelectionGroup.setFont(parentFont);

        Label dest = new Label(destinationSelectionGroup, SWT.NONE);
        dest.setText("From file:");
        dest.setFont(parentFont);

        // destination name entry field
        destinationNameField = new Combo(destinationSelectionGroup, SWT.SINGLE | SWT.BORDER);
        // Typing and choosing a history item both go through handleEvent, which revalidates the
        // page on every change.
        destinationNameField.addListener(SWT.Modify, this);
        destinationNameField.addListener(SWT.Selection, this);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        destinationNameField.setLayoutData(data);
        destinationNameField.setFont(parentFont);

        // destination browse button
        destinationBrowseButton = new Button(destinationSelectionGroup, SWT.PUSH);
        destinationBrowseButton.setText("Browse...");
        destinationBrowseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        destinationBrowseButton.addListener(SWT.Selection, this);
        destinationBrowseButton.setFont(parentFont);
        // An empty label in the parent's one-column layout adds a blank row between the file row
        // and the options.
        new Label(parent, SWT.NONE);
    }

    @Override
	public void handleEvent(Event event) {
        Widget source = event.widget;
        // Every event from either combo or the browse button ends in revalidation, and only the
        // browse button opens a dialog.
        if (source == destinationBrowseButton) {
            handleDestinationBrowseButtonPressed();
        }
        updatePageCompletion();
    }

    /**
     * Update the receiver's completion status and error message based on the current widget values.
     */
    private void updatePageCompletion() {
        boolean pageComplete = determinePageCompletion();
        setPageComplete(pageComplete);
        if (pageComplete) {
            // Only the plain message is cleared here. The error message is set or cleared in
            // determinePageCompletion.
            setMessage(null);
        }
    }

    /**
     * Determine if the page is complete and update the page appropriately.
     */
    private boolean determinePageCompletion() {
        boolean complete = validateDestinationGroup();
        // clear the error message if all is well
        if (complete) {
            setErrorMessage(null);
        } else {
            setErrorMessage(currentMessage);
        }
        return complete;
    }

    /**
     * Open an appropriate destination browser so that the user can specify a source to import
     * from
     */
    private void handleDestinationBrowseButtonPressed() {
        System.out.println("handleDestinationBrowseButtonPressed");
        FileDialog dialog = new FileDialog(getContainer().getShell(), getFileDialogStyle());
        dialog.setText("Select file");
        // The dialog starts from the current destination, with ".xml" possibly appended by
        // getDestinationValue.
        dialog.setFilterPath(getDestinationValue());
        dialog.setFilterExtensions(new String[] {
                "*.xml", "*.*"
        }); //$//NON-NLS-1$
        String selectedFileName = dialog.open();

        // A cancelled dialog returns null and leaves the field unchanged.
        if (selectedFileName != null) {
            setDestinationValue(selectedFileName);
        }
    }

    /**
     * Returns the suffix appended to file names that have none.
     * 
     * @return the suffix for import files
     */
    protected String getOutputSuffix() {
        return ".xml";
    }

    /**
     * Sets the value of the destination name field to the passed value
     * 
     * @param path
     */
    protected void setDestinationValue(String path) {
        destinationNameField.setText(path);
    }

    /**
     * Answer the trimmed contents of the destination specification widget.
     * 
     * @return java.lang.String
     */
    protected String getDestinationFieldValue() {
        return destinationNameField.getText().trim();
    }

    /**
     * Answer the contents of the destination specification widget. If this value does not have the
     * required suffix then add it first.
     * 
     * @return java.lang.String
     */
    protected String getDestinationValue() {

        // Appends ".xml" when the last path segment has no dot. With "/" as File.separator,
        // "/home/u/entries" becomes "/home/u/entries.xml" and "/home/u.d/entries" becomes
        // "/home/u.d/entries.xml". "/home/u/entries.txt" and "/home/u/" stay as typed. A dotted
        // name with no separator, such as "entries.txt", is also left alone, and an empty field
        // stays empty.
        String idealSuffix = getOutputSuffix();
        String destinationText = getDestinationFieldValue();
        // only append a suffix if the destination doesn't already have a . in
        // its last path segment.
        // Also leave values ending in a separator (directories) unchanged.
        if (destinationText.length() != 0 && !destinationText.endsWith(File.separator)) {
            int dotIndex = destinationText.lastIndexOf('.');
            if (dotIndex != -1) {
                int separatorIndex = destinationText.lastIndexOf(File.separator);
                if (separatorIndex != -1) {
                    if (dotIndex < separatorIndex) {
                        destinationText = destinationText + idealSuffix;
                    }
                }
            } else {
                destinationText = destinationText + idealSuffix;
            }
        }
        return destinationText;
    }

    private int getFileDialogStyle() {
            return SWT.OPEN;
    }

    /**
     * Create the group for create structure options specification widgets.
     * 
     * @param parent org.eclipse.swt.widgets.Composite
     */
    protected void createOptionsGroup(Composite parent) {
        // options group
        Font parentFont = parent.getFont();
        Composite optionsGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        optionsGroup.setLayout(layout);
        optionsGroup
                .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        optionsGroup.setFont(parentFont);

        overwriteExistingFilesCheckbox = new Button(optionsGroup, SWT.CHECK | SWT.LEFT);
        overwriteExistingFilesCheckbox.setText("Replace existing entries");
        overwriteExistingFilesCheckbox.setFont(parentFont);
    }

    /**
     * Finish the importing 
     */
    public boolean finish() {
    	System.out.println("TODO: perform import");
        saveWidgetValues();
        
        boolean success = false;
        
        File importFile = new File(getDestinationValue());
        // Only an EntryEditor can receive the entries. Any other or missing editor leaves just an
        // error message on the page.
        if(activeEditor!=null && activeEditor instanceof EntryEditor){
            ((EntryEditor)activeEditor).importEntries(importFile, overwriteExistingFilesCheckbox.getSelection());
            success=true;
        }
        else
        {
        	// no action available
        	setErrorMessage("no active editor or invalid editor");
        }
        if (success) {
            saveWidgetValues();
        }
        return success;
    }
    
    /**
     * Prints the canonical path of a KeePass XML import file.
     * @param importFile
     */
    private void importKeePassXml(File importFile)
    {
    	try {
			System.out.println("importKeePassXml importFile = "+importFile.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * Use the dialog store to restore widget values to the values that they held last time this
     * wizard was used to completion
     */
    protected void restoreWidgetValues() {
        System.out.println("restoreWidgetValues");
        IDialogSettings settings = getDialogSettings();
        if (settings == null) {
            System.out.println("   getDialogSettings returned null!");
        }
        if (settings != null) {
            String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES_ID);
            // Every array written by internalSaveWidgetValues holds at least one entry, and the
            // read of index 0 below relies on that.
            if (directoryNames == null) {
                return; // ie.- no values stored, so stop
            }
            // destination
            setDestinationValue(directoryNames[0]);
            // The stored history is newest first, as addToHistory keeps it, so the combo lists it
            // in that order and the field shows the newest entry.
            for (int i = 0; i < directoryNames.length; i++) {
                addDestinationItem(directoryNames[i]);
            }
            String directoryName = settings.get(STORE_DESTINATION_ID);
            if (directoryName != null) {
                setDestinationValue(directoryName);
            }
            // The null check allows restoring before the options group exists.
            if (overwriteExistingFilesCheckbox != null) {
                overwriteExistingFilesCheckbox
                        .setSelection(settings.getBoolean(STORE_OVERWRITE_EXISTING_FILES_ID));
            }
        }
    }

    /**
     * Since Finish was pressed, write widget values to the dialog store so that they will persist
     * into the next invocation of this wizard page
     */
    protected void saveWidgetValues() {
        // update directory names history
        internalSaveWidgetValues();
    }

    /**
     * Since Finish was pressed, write widget values to the dialog store so that they will persist
     * into the next invocation of this wizard page
     */
    protected void internalSaveWidgetValues() {
        System.out.println("internalSaveWidgetValues");
        // update directory names history
        IDialogSettings settings = getDialogSettings();
        if (settings == null) {
            System.out.println("   getDialogSettings returned null!");
        }
        if (settings != null) {
            String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES_ID);
            if (directoryNames == null) {
                directoryNames = new String[0];
            }
            // The stored value is the suffixed path from getDestinationValue, so the restored
            // history holds ".xml"-completed names rather than the text as typed.
            directoryNames = addToHistory(directoryNames, getDestinationValue());
            settings.put(STORE_DESTINATION_NAMES_ID, directoryNames);

            // options
            String directoryName = getDestinationValue();
            if (directoryName != null && !directoryName.equals("")) {
                settings.put(STORE_DESTINATION_ID, directoryName);
            }
            if (overwriteExistingFilesCheckbox != null) {
                settings.put(STORE_OVERWRITE_EXISTING_FILES_ID, overwriteExistingFilesCheckbox
                        .getSelection());
            }
        }
    }

    /**
     * Adds an entry to a history, while taking care of duplicate history items and excessively long
     * histories. The assumption is made that all histories should be of length
     * <code>COMBO_HISTORY_LENGTH</code>.
     * 
     * @param history - the current history
     * @param newEntry - the entry to be added to the history
     */
    protected String[] addToHistory(String[] history, String newEntry) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
        // entries are removed or inserted.
        List<String> historyList= new ArrayList<String>(Arrays.asList(history));
        addToHistory(historyList, newEntry);
        String[] result = new String[historyList.size()];
        historyList.toArray(result);
        return result;
    }

    /**
     * Adds an entry to a history, while taking care of duplicate history items and excessively long
     * histories. The assumption is made that all histories should be of length
     * <code>COMBO_HISTORY_LENGTH</code>.
     * 
     * @param history - the current history
     * @param newEntry - the entry to be added to the history
     */
    protected void addToHistory(List<String> history, String newEntry) {
        // Removing first moves an existing entry to the front instead of listing it twice, so [a,
        // b, c] plus b gives [b, a, c]. Only the first equal entry is removed, so the history is
        // expected to hold no duplicates already.
        history.remove(newEntry);
        history.add(0, newEntry);

        // since only one new item was added, we can be over the limit
        // by at most one item
        if (history.size() > COMBO_HISTORY_LENGTH) {
            // Index COMBO_HISTORY_LENGTH is the sixth and oldest item, so [a, b, c, d, e] plus f
            // gives [f, a, b, c, d]. A history that was already longer than five before the call
            // shrinks by only one.
            history.remove(COMBO_HISTORY_LENGTH);
        }
    }

    /**
     * Implementation of IOverwriteQuery.queryOverwrite.
     */
    public String queryOverwrite(String pathString) {
    	System.out.println("queryOverwrite");
        Path path = new Path(pathString);

        // Paths with no file extension or fewer than two segments get the first message, and all
        // others get the second.
        String messageString;
        // Break the message up if there is a file name and a directory
        // and there are at least 2 segments.
        if (path.getFileExtension() == null || path.segmentCount() < 2) {
            messageString = "TODO: path exists mesg";//$NON-NLS-1$
        } else {
            messageString = "TODO: ok to overwrite msg";//$NON-NLS-1$
        }

        final MessageDialog dialog = new MessageDialog(getContainer().getShell(), "TODO: questio msg",//$NON-NLS-1$
                null, messageString, MessageDialog.QUESTION, new String[] {
                        IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
                        IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL,
                        IDialogConstants.CANCEL_LABEL }, 0);

        // The order of response must match the order of the button labels above, because the
        // dialog's return code is the index of the pressed button.
        final String ALL = "ALL";//$NON-NLS-1$
        final String CANCEL = "CANCEL";//$NON-NLS-1$
        final String NOALL = "NOALL";//$NON-NLS-1$
        final String NO = "NO";//$NON-NLS-1$
        final String YES = "YES";//$NON-NLS-1$
        final String[] response = new String[] {
                YES, ALL, NO, NOALL, CANCEL
        };

        // run the dialog synchronously
        getControl().getDisplay().syncExec(new Runnable() {
            public void run() {
                dialog.open();
            }
        });

        // syncExec runs the dialog on the display thread and returns only after it closes, so the
        // return code is read after the user answers. A negative code is answered with CANCEL
        // instead of indexing the array.
        return dialog.getReturnCode() < 0 ? CANCEL : response[dialog.getReturnCode()];
    }

    /**
     * Asks a yes/no question and returns the result.
     * 
     * @param question
     *            the question
     * @return boolean true if yes was pressed
     */
    protected boolean queryYesNoQuestion(String question) {
        final MessageDialog dialog = new MessageDialog(getContainer().getShell(), "TODO: yes/no question",//$NON-NLS-1$
                null, question, MessageDialog.NONE,
                new String[] {
                        IDialogConstants.YES_LABEL,
                        IDialogConstants.NO_LABEL }, 0);
        // The return code is the index of the pressed button, so only Yes at index 0 yields true.
        // No or any other code yields false.
        if (dialog.open() == 0) 
        	return true;
        return false;
    }
    
    /**
     * Create the widgets for selecting the editor to import into.
     * 
     * @param parent org.eclipse.swt.widgets.Composite
     */
    private void createTransfersList(Composite parent) {
        Font parentFont = parent.getFont();
        // editor selection group
        Composite transferSelectionGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        transferSelectionGroup.setLayout(layout);
        transferSelectionGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));
        transferSelectionGroup.setFont(parentFont);

        Label dest = new Label(transferSelectionGroup, SWT.NONE);
        dest.setText("Select editor to import into:");
        dest.setFont(parentFont);

        // editor selection field
        transferEditorField = new Combo(transferSelectionGroup, SWT.SINGLE | SWT.BORDER);
        // The editor is captured once, when the page is built, and finish imports into this editor
        // even if another becomes active later. getActiveWorkbenchWindow() and getActivePage()
        // must both return non-null here, or building the page fails.
        activeEditor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if(activeEditor!=null){
        	// Only the captured editor's title is listed, at index 0 and preselected. The combo's
        	// text is not read when finishing.
        	transferEditorField.add(activeEditor.getTitle(),0);
        	transferEditorField.select(0);
        }
        transferEditorField.addListener(SWT.Modify, this);
        transferEditorField.addListener(SWT.Selection, this);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        transferEditorField.setLayoutData(data);
        transferEditorField.setFont(parentFont);
    }
}
