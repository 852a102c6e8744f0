/*
 * Preference page that shows a file's path and size, and lets the user change its password, with
 * confirmation, and its encryption provider and algorithm. createContents stacks three sections
 * separated by rules, and each section reads its starting values from the EntryEditor given to the
 * constructor. A modify listener keeps the page invalid while the password is empty or the two
 * fields differ. performApply compares the entered values with the editor input and item
 * container, writes back only what differs, and saves the editor once if anything changed.
 */
package com.s10r.manager.dialogs;

import com.s10r.manager.EntryEditor;
import com.s10r.manager.model.ItemContainer;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralFilePropertiesPage extends PreferencePage implements IWorkbenchPreferencePage {
    
	/**
	 * Source of the path, size, password and item container shown on the page, and target of the
	 * changes written and saved by performApply.
	 */
	private EntryEditor activeEditor;
    
    private Text passwordText ;
    private Text confirmPasswordText;
    /**
     * Created by createEncryptionGroup. performApply reads the provider and algorithm back from
     * it, so createContents must have run before any apply.
     */
    private EncryptionSelectionComposite encryptionComposite;
    
	//=============== constructor(s) ========================
	
	public GeneralFilePropertiesPage(EntryEditor activeEditor) {
		super("General");
		this.activeEditor = activeEditor;
	}
    
	//=============== overrides ========================
	

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {}
    
    
	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents( Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
        
		GridLayout layout = new GridLayout();
		layout.marginWidth =  0;
		layout.marginHeight = 0;
		content.setLayout(layout);
        
		GridData data = new GridData(SWT.FILL);
		data.grabExcessHorizontalSpace = true;
		content.setLayoutData(data);
        
		// Sections are added top to bottom in this order, with a separator line between them.
		createBasicInfoGroup(content);
		createSeparator(content);
        
		createPasswordGroup(content);
		createSeparator(content);

		createEncryptionGroup(content);
        
		return content;
	}

	private void createEncryptionGroup(Composite content) {
		encryptionComposite = new EncryptionSelectionComposite(content, SWT.NONE);
		ItemContainer container = activeEditor.getItemContainer();
		// Starts the selection at the container's current provider and algorithm, so an unchanged
		// page writes no encryption change in performApply.
		encryptionComposite.setAlgorithm(container.getEncryptionProvider(), container.getEncryptionAlgorithm());
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		encryptionComposite.setLayoutData(data);
	}
    
	private void createPasswordGroup(Composite content) {
		
		Composite composite = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth =  0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
        
        
		Label pathLabel  = new Label(composite, SWT.NONE);
		pathLabel.setText("Password: ");
        
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		pathLabel.setLayoutData(gd);	
        
		passwordText = new Text(composite, SWT.PASSWORD | SWT.BORDER);
		// Both fields start with the current password, so the page starts valid and performApply
		// finds no password change unless the user edits one of them.
		passwordText.setText(activeEditor.getEntryEditorInput().getPassword());
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		passwordText.setLayoutData(gd);
        
        
		Label sizeLabel  = new Label(composite, SWT.NONE);
		sizeLabel.setText("Confirm Password: ");
		gd = new GridData();
		gd.verticalAlignment = GridData.CENTER;
		sizeLabel.setLayoutData(gd);	
        
		confirmPasswordText = new Text(composite, SWT.PASSWORD | SWT.BORDER);
		confirmPasswordText.setText(activeEditor.getEntryEditorInput().getPassword());
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		confirmPasswordText.setLayoutData(gd);
        
		// Runs on every change of either field, typed or pasted. setValid(false) blocks the dialog
		// from accepting the page.
		ModifyListener modifyListener = new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				if (!isPasswordValid()) {
					setErrorMessage("Password may not be empty. The password field must match the confirm password field.");
					setValid(false);
				}
				else {
					setErrorMessage(null);
					setValid(true);
				}
			}
		};
		passwordText.addModifyListener(modifyListener);
		confirmPasswordText.addModifyListener(modifyListener);
    	
	}
    
    
    
	/**
	 * True only for non-empty, equal texts. For example, "abc" and "abc" pass, "" and "" fail
	 * because of the length test, and "abc" and "abd" fail because of equals.
	 */
	private boolean isPasswordValid() {
		String pw  = passwordText.getText();
		String cpw = confirmPasswordText.getText();
        
		if (pw == null || cpw == null) {
			return false;
		}
		return pw.length() > 0 && pw.equals(cpw);
	}

	private void createBasicInfoGroup(Composite content) {
		
		Composite composite = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth =  0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
        
        
		Label pathLabel  = new Label(composite, SWT.NONE);
		pathLabel.setText("Path: ");
        
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		pathLabel.setLayoutData(gd);	
        
		// READ_ONLY lets the path be selected but not edited, and WRAP breaks a long path within
		// the column that grabs the extra width.
		Text pathValueText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		pathValueText.setText(activeEditor.getEntryEditorInput().getPath());
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		pathValueText.setLayoutData(gd);
        
        
		Label sizeLabel  = new Label(composite, SWT.NONE);
		sizeLabel.setText("Size: ");
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		sizeLabel.setLayoutData(gd);	
        
		Text sizeValueText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		// The size text is the value of getFile().length() followed by " bytes".
		sizeValueText.setText(activeEditor.getEntryEditorInput().getFile().length() + " bytes");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		sizeValueText.setLayoutData(gd);
        
        
	}

	private void createSeparator(Composite composite) {
		Label separator =   new Label (composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	@Override
	protected void performApply() {
		// The inherited apply runs first, then this page's own values are applied.
		super.performApply();
		
		String password = passwordText.getText();
		if (password == null) {
			throw new IllegalArgumentException("Password may not be null!");
		}
		boolean doSave = false;
		// The editor input is updated only when the text differs from its current password; equal
		// text leaves it untouched and does not cause a save.
		if (!password.equals(activeEditor.getEntryEditorInput().getPassword())) {
			activeEditor.getEntryEditorInput().setPassword(password);
			doSave = true;
		}
		
		// detect encryption algorithm change
		ItemContainer container = activeEditor.getItemContainer();
		String selectedProvider = encryptionComposite.getSelectedProvider();
		String selectedAlgorithm = encryptionComposite.getSelectedAlgorithm();
		// A change in either the provider or the algorithm sets both on the container together.
		if ( !selectedProvider.equals( container.getEncryptionProvider() ) || !selectedAlgorithm.equals( container.getEncryptionAlgorithm() ) ) {
			container.setEncryptionAlgorithm(selectedProvider, selectedAlgorithm);
			doSave = true;
		}
		
		// A single save covers both a password change and an encryption change; null is passed as
		// the argument to doSave.
		if (doSave) {
			activeEditor.doSave(null);
		}
	}
	
	
}
