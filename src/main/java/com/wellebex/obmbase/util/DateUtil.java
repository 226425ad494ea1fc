/*
 * Formats a date by pattern in the US locale, building a new formatter on each call.
 */
package com.wellebex.obmbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String dateFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
