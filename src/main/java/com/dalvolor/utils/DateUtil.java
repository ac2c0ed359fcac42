/*
 * Date helpers: two shared formats and a same-day check.
 */
package com.dalvolor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** e.g. 2016年08月01日 */
    public static final SimpleDateFormat FMT_DATE2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    /** e.g. 2016-08-01 14:05 */
    public static final SimpleDateFormat FMT_DATE_TIME3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Compares calendar year and day of year in the default time zone, so 23:59 and 00:01 of the
     * next day count as different days.
     */
    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
