/*
 * Adds a search box with a find icon to a toolbar and passes the typed text as a table filter to
 * the active editor. createControl builds a two-column panel: the icon, then a text field that
 * takes the remaining space. The field starts with a hint text that is cleared on the first focus
 * gain only. On each key release the whole current text goes to setTableFilter, but only when the
 * editor last set through setActiveEditorPart is an EntryEditor.
 */
package com.s10r.manager.actions;

import com.s10r.manager.EntryEditor;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SearchFieldAction extends ControlContribution {

	private Text searchText;
	/**
	 * True until the field first gains focus; after that, gaining focus never clears the text
	 * again.
	 */
	private boolean initialField = true;
	private IEditorPart activeEditorPart = null;
	
	/**
	 * Created once per instance when it is constructed, before any control exists, and released in
	 * dispose.
	 */
	private Image image = AbstractUIPlugin.imageDescriptorFromPlugin(
			"manager_rcp", "icons/find.png").createImage();

	public SearchFieldAction(String id) {
		super(id);
	}

	@Override
	protected Control createControl(Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);

		final Label imgLabel = new Label(panel, SWT.NONE);
		imgLabel.setImage(image);
		imgLabel.setLayoutData(data);

		// Only the text field grabs extra space; the icon cell keeps its natural size.
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		searchText = new Text(panel, SWT.SEARCH);
		// The hint is real field text, not a placeholder, which is why the first focus gain must
		// clear it.
		searchText.setText("enter your search term here");
		searchText.setLayoutData(data);
		searchText.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				if (initialField) {
					searchText.setText("");
					initialField = false;
				}
			}
		});

		searchText.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// only an EntryEditor supports filtering its table
				if (activeEditorPart != null && activeEditorPart instanceof EntryEditor) {
					((EntryEditor)activeEditorPart).setTableFilter(searchText.getText());
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// ignore
			}
		});
		
		return panel;
	}
	
	/**
	 * Until this is called the editor is null and typing filters nothing; callers must update it
	 * when the active editor changes, or filtering goes to the old one.
	 */
	public void setActiveEditorPart(IEditorPart activeEditorPart) {
		this.activeEditorPart = activeEditorPart;
	}

	@Override
	public void dispose() {
		// The image lives as long as this contribution.
		image.dispose();
		super.dispose();
	}

	/**
	 * make this search field 200px wide
	 */
	@Override
	protected int computeWidth(Control control) {
		// A fixed width that ignores the panel's preferred size.
		return 200;
	}
	
}
