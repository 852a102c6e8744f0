/*
 * Builds a comma-separated list of name/value entries for an SWT StyledText. Text is appended to a
 * buffer, and for each bold name or link value a StyleRange is recorded with its start offset and
 * length. Nothing reaches the widget until updateText sets the text and then applies the recorded
 * ranges, so all add calls must come before it.
 */
package com.s10r.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * A helper class to build a multi format text
 * input: name value pairs
 * style:
 * - names are bold
 * - link values use the hyperlink color
 * - password values are masked
 *
 */
public class StyledTextBuilder {
    private StringBuffer textSb = new StringBuffer();
    private List<StyleRange> styleRanges = new ArrayList<StyleRange>();
    private StyledText styledText;

    public StyledTextBuilder(StyledText styleText) {
        this.styledText = styleText;
    }

    public void addNvPair(String name, String value) {
        addName(name);
        add(value);
    }

    public void addLinkNvPair(String name, String value) {
        addName(name);
        addLink(value != null ? value : "");
    }

    public void addPasswordNvPair(String name, String value) {
        addName(name);
        // Any non-null value is shown as the same "***", so the shown length never depends on the
        // password; null shows nothing.
        add(value != null ? "***" : "");
    }

    private void addName(String name) {
        if (textSb.length() > 0)
            textSb.append(", ");
        // The bold range covers the name plus the colon and two spaces. For example,
        // addNvPair("a","b") then addLinkNvPair("c","d") gives the text "a:  b, c:  d", with bold
        // ranges at start 0 length 4 and start 7 length 4, and a link range at start 11 length 1.
        addBold(name + ":  ");
    }

    private void add(String s) {
        textSb.append(s != null ? s : "");
    }

    private void add(String string, StyleRange styleRange) {
        // The offset is taken before appending, so the range begins exactly at the new text.
        int start = textSb.length();
        textSb.append(string);
        styleRange.start = start;
        styleRange.length = string.length();
        styleRanges.add(styleRange);
    }

    private void addBold(String string) {
        add(string, getBoldStyleRange());
    }

    private StyleRange getBoldStyleRange() {
        StyleRange styleRange = new StyleRange();
        styleRange.fontStyle = SWT.BOLD;
        return styleRange;
    }

    private void addLink(String string) {
        add(string, getLinkStyleRange());
    }

    private StyleRange getLinkStyleRange() {
        StyleRange styleRange = new StyleRange();
        styleRange.foreground = JFaceColors.getHyperlinkText(styledText.getDisplay());
        return styleRange;
    }

    public void updateText() {
        // setText must come first because the ranges index into this new text. The range list is
        // kept afterwards, so a later call re-applies every range.
        styledText.setText(textSb.toString());
        for (StyleRange styleRange : styleRanges) {
            styledText.setStyleRange(styleRange);
        }
    }
}
