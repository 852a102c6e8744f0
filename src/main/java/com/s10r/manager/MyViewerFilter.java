package com.s10r.manager;

import com.s10r.manager.model.ItemLabel;
import com.s10r.manager.model.ManagerItem;
import com.s10r.manager.model.PasswordEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters the editor's table on a search text and on labels; both must pass.
 */
public class MyViewerFilter extends ViewerFilter {

	private String filterText;
	private ItemLabel[] filterLabels;

	/**
	 * Keeps the items whose name, description or url holds the text, ignoring case; null or ""
	 * removes the text filter.
	 */
	public void setFilter(String text) {
		filterText = (text == null || text.length() == 0) ? null : text.toLowerCase();
	}

	/**
	 * Keeps only the password entries that carry one of the labels; null removes the label filter.
	 */
	public void setFilter(ItemLabel[] labels) {
		filterLabels = labels;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		ManagerItem item = (ManagerItem) element;
		PasswordEntry entry = item instanceof PasswordEntry ? (PasswordEntry) item : null;
		if (filterText != null && !contains(item.getName()) && !contains(item.getDescription())
				&& !(entry != null && contains(entry.getUrl()))) {
			return false;
		}
		if (filterLabels != null) {
			if (entry == null) {
				return false;
			}
			for (ItemLabel label : filterLabels) {
				if (entry.hasLabel(label)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private boolean contains(String value) {
		return value != null && value.toLowerCase().contains(filterText);
	}
}
