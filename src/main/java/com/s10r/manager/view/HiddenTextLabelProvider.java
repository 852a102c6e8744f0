/*
 * Masks a label by returning one asterisk per character of the text the base provider yields; for
 * example "abc" becomes "***", and null or empty text gives "".
 */
package com.s10r.manager.view;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * A label provider that hides its text.
 */
class HiddenTextLabelProvider extends LabelProvider {

	/**
	 * @see ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
      String plainText = super.getText(element);
		if (plainText==null || plainText.length() == 0) {
			return "";
		}
      StringBuffer sb = new StringBuffer();
      for (int i=0;i<super.getText(element).length();i++)
         sb.append('*');
      return sb.toString();
	}
}
