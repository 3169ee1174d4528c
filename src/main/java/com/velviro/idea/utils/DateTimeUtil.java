/*
 * Converts between server timestamps, local date strings and Date values, and derives weekday
 * names and relative-age phrases from them. Each call builds its own SimpleDateFormat with
 * Locale.US, so no formatter is shared between threads. A failed parse falls back to the input,
 * null or an empty string, depending on the method.
 */
package com.velviro.idea.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间工具。本地时间字符串均为 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateTimeUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, because that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 服务器时间："yyyy-MM-dd'T'HH:mm:ss"（或以空格分隔），可带小数秒，可带 Z 或 ±HH:mm 时区；不带时区时按 UTC
     */
    private static final Pattern UTC_TIME = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}:\\d{2})(?:\\.\\d+)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * Coarse units for formatFriendly: a month is taken as 30 days and a year as 365, whatever the
     * real calendar lengths.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * 服务器的 UTC 时间转为本地时间，按 format 输出；无法解析时原样返回
     */
    public static String GTMToLocal(String gmtTime, String format) {
        if (gmtTime == null) {
            return null;
        }
        Matcher m = UTC_TIME.matcher(gmtTime.trim());
        if (!m.matches()) {
            return gmtTime;
        }
        // Group 3 is the zone. With no zone or with Z the text is read as UTC, and an offset such
        // as +08:00 becomes the zone GMT+08:00.
        String zone = m.group(3);
        SimpleDateFormat utcFormat = new SimpleDateFormat(DEFAULT_FORMAT, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone(zone == null || "Z".equals(zone) ? "UTC" : "GMT" + zone));
        try {
            // Fractional seconds are dropped because the text is rebuilt from the date and time
            // groups only. The output uses the device's default zone, so 08:00:00Z comes out as
            // 16:00:00 on a UTC+8 device.
            Date date = utcFormat.parse(m.group(1) + " " + m.group(2));
            return new SimpleDateFormat(format, Locale.US).format(date);
        } catch (ParseException e) {
            return gmtTime;
        }
    }

    /**
     * 日期字符串从 inFormat 转为 outFormat；无法解析时原样返回
     */
    public static String getMyDate(String date, String inFormat, String outFormat) {
        try {
            Date d = new SimpleDateFormat(inFormat, Locale.US).parse(date);
            return new SimpleDateFormat(outFormat, Locale.US).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 本地时间 "yyyy-MM-dd HH:mm:ss" 是否是今天
     */
    public static boolean isToday(String time) {
        Date date = string2Date(time);
        if (date == null) {
            return false;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Both sides are formatted in the default zone, so the day changes at local midnight.
        return dayFormat.format(date).equals(dayFormat.format(new Date()));
    }

    /**
     * 今天起第 days 天是星期几，如 getOurSelWeek(0) 为今天的 "星期五"
     */
    public static String getOurSelWeek(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Adding to DAY_OF_MONTH rolls over month and year ends, and a negative number of days
        // counts backwards.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 友好的时间：刚刚、x分钟前、x小时前、x天前、x个月前、x年前
     */
    public static String formatFriendly(Date date) {
        if (date == null) {
            return null;
        }
        // The thresholds use strict >, so exactly one minute still gives "刚刚", and a future date
        // gives a negative diff that also falls through to "刚刚". Division truncates, so 90 minutes
        // gives "1小时前".
        long diff = new Date().getTime() - date.getTime();
        if (diff > YEAR) {
            return diff / YEAR + "年前";
        } else if (diff > MONTH) {
            return diff / MONTH + "个月前";
        } else if (diff > DAY) {
            return diff / DAY + "天前";
        } else if (diff > HOUR) {
            return diff / HOUR + "小时前";
        } else if (diff > MINUTE) {
            return diff / MINUTE + "分钟前";
        }
        return "刚刚";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为 Date；无法解析时为 null
     */
    public static Date string2Date(String time) {
        try {
            return new SimpleDateFormat(DEFAULT_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 是星期几，如 "星期五"；无法解析时为 ""
     */
    public static String dateToWeek(String time) {
        Date date = string2Date(time);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
