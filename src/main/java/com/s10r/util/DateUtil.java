/*
 * Converts dates to and from a 12-hour pattern with seconds. When parsing fails, it falls back to
 * an older pattern with 24-hour hours and no seconds. If that also fails, it throws an unchecked
 * S10RException.
 */
package com.s10r.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private final static String FORMAT = "MM/dd/yyyy hh:mm:ss aa";
    private final static String LEGACY_FORMAT = "MM/dd/yyyy HH:mm aa";
    
    private final static String FORMAT_UI = "MM/dd/yyyy hh:mm aa";

    public static Date parse(String s) {
        try {
            // A new SimpleDateFormat is made on each call because instances are not safe to share
            // between threads.
            return new SimpleDateFormat(FORMAT).parse(s);
        } catch (ParseException e) {
            return parseLegacy(s); 
        }
    }

    public static Date parseLegacy(String s) {
        System.out.println("parsing legacy time: " + s);
        try {
            return new SimpleDateFormat(LEGACY_FORMAT).parse(s);
        } catch (ParseException e) {
            // The message carries the input and the legacy pattern, and the ParseException is kept
            // as the cause.
            throw new S10RException("could not parse date: " + s + " LEGACY_FORMAT = " + new SimpleDateFormat(LEGACY_FORMAT).toPattern(), e);
        }
    }

    public static String format(Date date) {
        // A null date gives null rather than an exception.
        if (date == null) return null;
        return new SimpleDateFormat(FORMAT).format(date);
    }

    public static String formatUI(Date date) {
        if (date == null) return null;
        return new SimpleDateFormat(FORMAT_UI).format(date);
    }
}
