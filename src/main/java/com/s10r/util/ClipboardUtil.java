/*
 * Puts a plain text string on the system clipboard of the given display.
 */
package com.s10r.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class ClipboardUtil {

	public static void copyTextToClipboard(Display display, String text) {
		Clipboard clipboard = new Clipboard(display);
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			// Disposed in finally so the clipboard's resource is released even when setContents
			// throws.
			clipboard.dispose();
		}
	}
}
