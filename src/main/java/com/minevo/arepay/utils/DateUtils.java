package com.minevo.arepay.utils;

import java.util.Calendar;

/**
 * Month facts for the repay-plan calendar, from today's date.
 */
public class DateUtils {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Weekday ("周一".."周日") of the first day of this month. */
    public static String getFirstDayWeekInMonth() {
        return firstDayWeek(0);
    }

    /** Weekday ("周一".."周日") of the first day of next month. */
    public static String getFirstDayWeekInNextMonth() {
        return firstDayWeek(1);
    }

    /** Number of days in this month. */
    public static int getCurrentMonthDay() {
        return monthStart(0).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Today's day of the month. */
    public static int getCurrentDayInMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Number of days in next month. */
    public static int getNextMonthDay() {
        return monthStart(1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String firstDayWeek(int monthsAhead) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and WEEK starts with Sunday, hence the
        // -1.
        return WEEK[monthStart(monthsAhead).get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static Calendar monthStart(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        // Moves to day 1 before adding months, so the result is the first of the target month.
        // Adding 1 in December gives January of the next year.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsAhead);
        return c;
    }
}
