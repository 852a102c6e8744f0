package com.s10r.manager;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of an EntryEditor: the password file, the password it is encrypted with, and whether
 * it is a new file that has never been saved.
 */
public class EntryEditorInput implements IEditorInput {

	private File file;
	private String password;
	private boolean untitled;

	/**
	 * A new, untitled file.
	 */
	public EntryEditorInput() {
		this.untitled = true;
	}

	public EntryEditorInput(File file) {
		this.file = file;
		this.untitled = false;
	}

	/**
	 * A new input with the same file, password and untitled flag.
	 */
	public IEditorInput copy() {
		EntryEditorInput input = new EntryEditorInput(file);
		input.setPassword(password);
		input.setUntitled(untitled);
		return input;
	}

	public boolean isUntitled() {
		return untitled;
	}

	public void setUntitled(boolean untitled) {
		this.untitled = untitled;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getPath() {
		return file != null ? file.getPath() : null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean exists() {
		return file != null && file.exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return file != null ? file.getName() : "Untitled";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return file != null ? file.getPath() : getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
