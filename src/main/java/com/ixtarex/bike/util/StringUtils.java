/*
 * Blank-text checks and a cents-to-yuan formatter that reuses them.
 */
package com.ixtarex.bike.util;

import java.text.DecimalFormat;

/**
 * Description : 字符串工具类
 */
public class StringUtils {

    /** null、空串或全空白为 true */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** 分转元，两位小数，如 "1234" -> "12.34" */
    public static String getBalanceValue(String cents) {
        // Blank input formats as "0.00", and non-numeric text throws NumberFormatException. "5"
        // gives "0.05" because the pattern always keeps one integer digit.
        double value = isBlank(cents) ? 0 : Double.parseDouble(cents.trim());
        return new DecimalFormat("######0.00").format(value / 100);
    }
}
