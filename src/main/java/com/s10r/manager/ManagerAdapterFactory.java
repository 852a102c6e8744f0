/*
 * Gives the property sheet a new property source for each request: a PasswordEntryPropertySource
 * for password entries, a ManagerItemPropertySource for other items, and null for any other object
 * or adapter type.
 */
package com.s10r.manager;

import com.s10r.manager.model.ManagerItem;
import com.s10r.manager.model.PasswordEntry;
import com.s10r.manager.view.ManagerItemPropertySource;
import com.s10r.manager.view.PasswordEntryPropertySource;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Adapts the items to the property sheet: password entries show all their fields, labels the
 * basic ones.
 */
public class ManagerAdapterFactory implements IAdapterFactory {

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IPropertySource.class) {
			// PasswordEntry is checked first because it is also a ManagerItem; in the reverse
			// order entries would get only the basic properties.
			if (adaptableObject instanceof PasswordEntry) {
				return adapterType.cast(new PasswordEntryPropertySource((PasswordEntry) adaptableObject));
			}
			if (adaptableObject instanceof ManagerItem) {
				return adapterType.cast(new ManagerItemPropertySource((ManagerItem) adaptableObject));
			}
		}
		return null;
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IPropertySource.class };
	}
}
