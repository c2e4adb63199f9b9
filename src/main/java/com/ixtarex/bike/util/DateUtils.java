/*
 * Formats and parses times in the server's yyyyMMddHHmmss layout, using Locale.CHINA and the
 * default time zone. Each call creates its own SimpleDateFormat, so no formatter is shared between
 * threads. The display helpers strip non-digits first, so "yyyyMMddHHmmss" and "yyyy-MM-dd
 * HH:mm:ss" both reduce to the same fourteen digits.
 */
package com.ixtarex.bike.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 日期工具类，服务器时间格式 yyyyMMddHHmmss
 */
public class DateUtils {

    private static final String FORMAT = "yyyyMMddHHmmss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 当前时间 yyyyMMddHHmmss */
    public static String getNowDate() {
        return format(FORMAT, new Date());
    }

    /** 当天 yyyyMMdd */
    public static String getNowDateYMD() {
        return format("yyyyMMdd", new Date());
    }

    /** 当月 yyyyMM */
    public static String getMonth() {
        return format("yyyyMM", new Date());
    }

    /** 毫秒数，解析失败为 0 */
    public static long getMillis(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            // Any parse failure, including a null input, gives 0. In getDur, an unparsable start
            // therefore yields the end's whole epoch time in seconds.
            return 0;
        }
    }

    /** 两个时间相差的秒数 */
    public static int getDur(String start, String end) {
        // The result is truncated toward zero; an end before the start gives a negative value. For
        // example, two parsable times 90 seconds apart give 90.
        return (int) ((getMillis(end) - getMillis(start)) / 1000);
    }

    /** 时间部分 HH:mm:ss，接受 yyyyMMddHHmmss 与 yyyy-MM-dd HH:mm:ss */
    public static String getHHmmss(String time) {
        String d = digits(time);
        // With fewer than 14 digits, the input is returned as is, or "" for null.
        if (d.length() < 14) {
            return time == null ? "" : time;
        }
        return d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
    }

    /** 日期部分 yyyy-MM-dd */
    public static String getYYYYMMDD(String time) {
        String d = digits(time);
        // With fewer than 8 digits, the input is returned unchanged, or "" for null.
        if (d.length() < 8) {
            return time == null ? "" : time;
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
    }

    private static String digits(String time) {
        return time == null ? "" : time.replaceAll("[^0-9]", "");
    }
}
