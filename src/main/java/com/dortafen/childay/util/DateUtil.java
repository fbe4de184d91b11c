/*
 * Converts between strings and Dates through SimpleDateFormat, creating a fresh formatter on every
 * call so that no formatter instance is shared.
 */
package com.dortafen.childay.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具, 服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date parse(String str) {
        return parse(str, DEFAULT_PATTERN);
    }

    /**
     * 无法解析时抛出 IllegalArgumentException
     */
    public static Date parse(String str, String pattern) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over into the following year instead of failing.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String format(Date date, String pattern) {
        // A null date gives null rather than an exception, so callers can pass optional dates
        // straight through.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
