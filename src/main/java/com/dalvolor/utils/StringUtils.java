/*
 * Builds a short text for how long ago a Date was.
 */
package com.dalvolor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * A time relative to now: 刚刚, N分钟前, N小时前, 昨天, 前天, N天前 (up to ten days), then the
     * date itself.
     */
    public static String friendly_time(Date time) {
        if (time == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - time.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        // Tested before the midnight check, so at 00:10 a time from 23:50 still gets the minutes
        // label.
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Times since midnight today get whole hours: from 07:30, at 10:00 the diff is 2.5 h,
        // which truncates to 2.
        if (time.getTime() >= today.getTimeInMillis()) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Counts whole days back from midnight today. Yesterday at 23:00 is 1 h before midnight,
        // so 0 + 1 = 1.
        long days = (today.getTimeInMillis() - time.getTime()) / (24 * 60 * 60 * 1000L) + 1;
        if (days == 1) {
            return "昨天";
        }
        if (days == 2) {
            return "前天";
        }
        if (days <= 10) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
    }
}
