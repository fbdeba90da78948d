/*
 * Formats the current time as strings and splits a dash-separated date into numbers. Each call
 * builds a new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.minevo.arepay.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeUtil {

    /**
     * Now as "yyyyMMddHHmmss" (the timeSpan of every signed request).
     */
    public static String getCurrentTime() {
        return getCurrentTime("yyyyMMddHHmmss");
    }

    public static String getCurrentTime(String pattern) {
        // Locale.CHINA fixes the digits and any month or day names; the time zone is the device
        // default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getStringDateShort() {
        return getCurrentTime("yyyy-MM-dd");
    }

    /** Today as "yyyy-MM-dd". */
    public static String getToday() {
        return getStringDateShort();
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * "2024-03-07" gives [2024, 3, 7] (month counted from 1).
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<>();
        for (String part : date.split("-")) {
            // Each part is trimmed, so "2024- 03 -07" also parses. Any part that is not a number
            // makes parseInt throw NumberFormatException.
            list.add(Integer.parseInt(part.trim()));
        }
        return list;
    }
}
