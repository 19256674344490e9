/*
 * Formats times for display: an age in whole years from a birth timestamp, and a date as
 * year.month.day with a zero-padded month and day.
 */
package com.sydelia.nationfinder.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EmTimes {

    public static String readableAge(long birthSecs) {
        long nowSecs = TimeUtils.getCurrentTime();
        long diffSecs = nowSecs - birthSecs;
        // 31536000 is the number of seconds in a 365-day year, so leap days are ignored and the
        // result is truncated.
        long years = diffSecs / 31536000;
        return String.valueOf(years);
    }

    public static String convertDate(long milliseconds) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(milliseconds);

        // Calendar.MONTH counts January as 0, hence the +1 before padding; for example, 2 becomes
        // 03.
        return String.valueOf(calendar.get(Calendar.YEAR)) +"."+
                readableCalendar(calendar.get(Calendar.MONTH) + 1)+"."+
                readableCalendar(calendar.get(Calendar.DAY_OF_MONTH));

    }

    private static String readableCalendar(int input) {
        if (input < 10) {
            return "0" + String.valueOf(input);
        }
        return String.valueOf(input);
    }
}
