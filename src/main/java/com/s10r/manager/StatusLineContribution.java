package com.s10r.manager;

import org.eclipse.jface.action.StatusLineContributionItem;

/**
 * A field of the status line that the active EntryEditor writes to.
 */
public class StatusLineContribution extends StatusLineContributionItem {

	public StatusLineContribution(String id, int charWidth) {
		super(id, charWidth);
	}
}
