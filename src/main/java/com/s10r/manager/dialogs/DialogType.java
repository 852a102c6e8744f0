package com.s10r.manager.dialogs;

/**
 * Two possible uses of dialog instances.
 */
public enum DialogType {
	/**
	 * Selects the dialog's shell text and message; a null type leaves both unset.
	 */
	CREATE, UPDATE
}
