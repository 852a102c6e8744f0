/*
 * Produces random passwords from a character pool chosen by bit flags. The constructor copies each
 * selected group, plus any custom characters, into one array. generate then draws every character
 * independently from that pool with a SecureRandom. The group arrays are filled once in the static
 * block, and DEFAULT, a letters-and-digits generator, is built only after that.
 */
package com.s10r.util;

import java.security.SecureRandom;
import java.util.Random;

/** Generates random passwords. */
public class PasswordGenerator {
    public static final int NUMERIC = 0x0001;
    public static final int UPPER_ALPHA = 0x0002;
    public static final int LOWER_ALPHA = 0x0004;
    public static final int SPECIAL = 0x0008;
    public static final int BRACKET = 0x0010;

    /* 0-9 */
    private static char[] NUMERIC_CHARS = new char[10];
    /* A-Z */
    private static char[] UPPER_ALPHA_CHARS = new char[26];
    /* a-z */
    private static char[] LOWER_ALPHA_CHARS = new char[26];
    /* !"#$%&'()*+,-./0 */
    private static char[] SPECIAL_CHARS = new char[16];
    /* { } [ ] */
    private static char[] BRACKET_CHARS = new char[] { '{', '}', '[',  ']' };

    /**
     * Only the first charSetLength entries are used by generate.
     */
    private char[] charSet = new char[300];
    private int charSetLength = 0;

    private char[] customChars;
    private Random RANDOM = new SecureRandom();

    /**
     * Assigned at the end of the static block; if built earlier, it would copy the still
     * zero-filled group arrays.
     */
    public static final PasswordGenerator DEFAULT;
    static {
        for (int i = 0; i < UPPER_ALPHA_CHARS.length; i++) {
            UPPER_ALPHA_CHARS[i] = (char) ('A' + i);
            LOWER_ALPHA_CHARS[i] = (char) ('a' + i);
        }
        for (int i = 0; i < NUMERIC_CHARS.length; i++) {
            NUMERIC_CHARS[i] = (char) ('0' + i);
        }
        for (int i = 0; i < SPECIAL_CHARS.length; i++) {
            SPECIAL_CHARS[i] = (char) ('!' + i);
        }
        DEFAULT = new PasswordGenerator();
    }

    public PasswordGenerator() {
        // 1 + 2 + 4 = 7; the flags have distinct bits, so adding them equals OR-ing them.
        this(NUMERIC + UPPER_ALPHA + LOWER_ALPHA);
    }

    public PasswordGenerator(int selectedCharSets) {
        this(selectedCharSets, null);
    }

    public PasswordGenerator(int selectedCharSets, char[] customChars) {
        if (customChars != null) {
            // A copy is kept so later edits to the caller's array do not reach this generator.
            this.customChars = customChars.clone();
        }

        charSetLength = createCharSet(selectedCharSets);
    }

    public String generate(int length) {
        char[] newPass = new char[length];
        for (int i = 0; i < length; i++) {
            // The index runs from 0 to charSetLength - 1, and characters can repeat. With no flags
            // and no custom characters, the length is 0 and nextInt throws
            // IllegalArgumentException.
            newPass[i] = charSet[RANDOM.nextInt(charSetLength)];
        }
        return new String(newPass, 0, length);
    }

    /**
     * Creates a new char set based on the provided selectedCharSets using copyCharsToCharSet
     *
     * @param selectedCharSets a combination of the static constants NUMERIC, UPPER_ALPHA, LOWER_ALPHA, SPECIAL or BRACKET
     * @return the length of the newly created char set
     */
    private int createCharSet(int selectedCharSets) {
        int start = 0;

        // Groups are placed in this fixed order whatever flags are passed. With the default 7, A-Z
        // fill 0-25, a-z fill 26-51 and 0-9 fill 52-61, so 62 is returned.
        if ((selectedCharSets & UPPER_ALPHA) > 0) {
            copyCharsToCharSet(UPPER_ALPHA_CHARS, start);
            start += UPPER_ALPHA_CHARS.length;
        }

        if ((selectedCharSets & LOWER_ALPHA) > 0) {
            copyCharsToCharSet(LOWER_ALPHA_CHARS, start);
            start += LOWER_ALPHA_CHARS.length;
        }

        if ((selectedCharSets & NUMERIC) > 0) {
            copyCharsToCharSet(NUMERIC_CHARS, start);
            start += NUMERIC_CHARS.length;
        }

        if ((selectedCharSets & SPECIAL) > 0) {
            copyCharsToCharSet(SPECIAL_CHARS, start);
            start += SPECIAL_CHARS.length;
        }

        if ((selectedCharSets & BRACKET) > 0) {
            copyCharsToCharSet(BRACKET_CHARS, start);
            start += BRACKET_CHARS.length;
        }

        if (customChars != null && customChars.length > 0) {
            copyCharsToCharSet(customChars, start);
            start += customChars.length;
        }

        return start;
    }

    private void copyCharsToCharSet(char[] src, int charSetStart) {
        System.arraycopy(src, 0, charSet, charSetStart, src.length);
    }
}
