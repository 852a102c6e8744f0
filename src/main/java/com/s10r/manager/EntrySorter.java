package com.s10r.manager;

import com.s10r.manager.model.ManagerItem;
import com.s10r.manager.model.PasswordEntry;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

/**
 * Sorts the editor's table on one column: text ignoring case, numbers and dates by value, empty
 * values first. SWT.DOWN is ascending and SWT.UP reverses it.
 */
public class EntrySorter extends ViewerSorter {

	private int columnIndex;
	private int direction;

	public EntrySorter(int columnIndex, int direction) {
		this.columnIndex = columnIndex;
		this.direction = direction;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getDirection() {
		return direction;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		Object v1 = getColumnValue((ManagerItem) e1, columnIndex);
		Object v2 = getColumnValue((ManagerItem) e2, columnIndex);
		int result;
		if (v1 == null || v2 == null) {
			result = v1 == null ? (v2 == null ? 0 : -1) : 1;
		} else if (v1 instanceof String) {
			result = ((String) v1).compareToIgnoreCase((String) v2);
		} else {
			result = ((Comparable) v1).compareTo(v2);
		}
		return direction == SWT.UP ? -result : result;
	}

	/**
	 * The value an item shows in a column, in the order EntryEditor creates its columns; labels
	 * have a name, a description and a last updated date only.
	 */
	static Object getColumnValue(ManagerItem item, int columnIndex) {
		PasswordEntry entry = item instanceof PasswordEntry ? (PasswordEntry) item : null;
		switch (columnIndex) {
		case 0: return item.getName();
		case 3: return item.getDescription();
		case 6: return item.getLastUpdated();
		}
		if (entry == null) {
			return null;
		}
		switch (columnIndex) {
		case 1: return entry.getId();
		case 2: return entry.getPassword();
		case 4: return entry.getUsageCnt();
		case 5: return entry.getLastUsed();
		case 7: return entry.getPasswordAge();
		case 8: return entry.getUrl();
		case 9: return entry.getLabelsString();
		default: throw new IllegalArgumentException("unknown column: " + columnIndex);
		}
	}
}
