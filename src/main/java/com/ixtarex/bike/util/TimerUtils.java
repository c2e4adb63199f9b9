/*
 * Parses a date string with a caller-given pattern into epoch milliseconds, using the JVM's
 * default time zone.
 */
package com.ixtarex.bike.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Description : 时间字符串转换
 */
public class TimerUtils {

    /** 按 pattern 解析为毫秒数 */
    public static long stringToLong(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
    }
}
