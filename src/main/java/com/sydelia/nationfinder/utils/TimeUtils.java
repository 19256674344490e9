/*
 * Converts between device time and a server-corrected clock, and formats times for display.
 * updateTimeOffset stores device time minus server time in SharedPrefer, and getCurrentTime
 * subtracts that offset. readableAge and readableDate measure elapsed time from that corrected
 * now. The RFC 3339 helpers write and read UTC timestamps with millisecond precision.
 */
package com.sydelia.nationfinder.utils;

import android.content.Context;
import android.util.Log;

import com.sydelia.nationfinder.EmigrantApplication;
import com.sydelia.nationfinder.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    private static final String zeroZoneFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static Disposable updateTimeOffset() {
        // The offset is saved in doOnSuccess. The final subscriber receives both outcomes and logs
        // in either case, with a null throwable on success.
        return EmigrantApplication.getEmigrantApi()
                .getSystemTime(AccountPrefs.getToken())
                .subscribeOn(Schedulers.io())
                .doOnSuccess(timeResponse -> SharedPrefer.setTimeOffset(System.currentTimeMillis() - timeResponse.getTime()))
                .subscribe((timeResponse, throwable) -> Log.e("TimeUtils", "updateTimeOffset: ", throwable));
    }

    public static String readableAge(long time) {
        time = getCurrentTime() - time;
        // Divides by 1000 and then by 31,536,000 seconds, a 365-day year, truncating the result; a
        // time 30 years and 200 days back gives "30".
        time = time / 1000 / 31536000;
        return String.valueOf(time);
    }

    public static String readableDate(long time, Context context) {
        // For example, 90,000 s elapsed gives 1 day, 5,400 s gives 1 hour, and 59 s gives just
        // now. A time in the future also ends at just now, because every quotient is then zero or
        // negative.
        time = getCurrentTime() - time;
        time = time / 1000;
        long d = time / 86400;
        if (d > 0) {
            return d + " " + context.getString(R.string.time_day_ago);
        } else {
            long h = time / 3600;
            if (h > 0) {
                return h + " " + context.getString(R.string.time_hour_ago);
            } else {
                long min = time / 60;
                if (min > 0) {
                    return min + " " + context.getString(R.string.time_min_ago);

                } else {
                    return context.getString(R.string.just_now);
                }
            }
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis() - SharedPrefer.getTimeOffset();
    }

    public static String timeToRFC3339(Date date) {
        DateFormat dateFormat = new SimpleDateFormat(zeroZoneFormat);
        // The trailing 'Z' is a literal, so the time is written in UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }

    public static Date timeFromRFC3339(String time) {
        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(zeroZoneFormat);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sdf.parse(time);
            date.setTime(date.getTime());
        } catch (Exception e) {
            // An unparseable string yields the device's current time, not the corrected
            // getCurrentTime value.
            date = new Date();
        }
        return date;
    }


}
