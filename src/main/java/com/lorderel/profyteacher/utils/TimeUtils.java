/*
 * Formats millisecond timestamps and durations as strings: by any SimpleDateFormat pattern, as
 * hours and minutes, as a Chinese weekday name, or as an elapsed-time clock. Dates are read in the
 * device's default time zone.
 */
package com.lorderel.profyteacher.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具，时间戳单位均为毫秒
 */
public class TimeUtils {

    /**
     * Index 0 is Sunday because Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 maps Sunday through
     * Saturday onto 0 through 6.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private TimeUtils() {
    }

    /**
     * 按指定格式格式化时间戳，例如 "yyyy-MM-dd HH:mm"
     */
    public static String getSdfData(long time, String pattern) {
        // A new SimpleDateFormat is created on every call, so no formatter instance is shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 时间戳的时分，格式 "HH:mm"
     */
    public static String getTime(long time) {
        return getSdfData(time, "HH:mm");
    }

    /**
     * 时间戳是星期几，例如 "星期一"
     */
    public static String dateToWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 上课已用时长，格式 "HH:mm:ss"，例如 695000 毫秒为 "00:11:35"
     */
    public static String getClssTime(long duration) {
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        // For 3725000 ms: totalSeconds = 3725, hours = 1, 3725 % 3600 = 125 gives 2 minutes, and 5
        // seconds, so "01:02:05". Leftover milliseconds are dropped, and hours do not wrap at 24,
        // so 90000 s gives "25:00:00".
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
