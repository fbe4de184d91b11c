/*
 * Null-tolerant string checks, conversion and truncation helpers.
 */
package com.dortafen.childay.util;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final String ELLIPSIS = "...";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null 或只有空白字符
     */
    public static boolean isBlank(String str) {
        // trim drops all characters up to U+0020, so a string of spaces, tabs or newlines counts
        // as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 请求参数值转为字符串, null 仍为 null
     */
    public static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 取前 length 个字符, 不返回 null
     */
    public static String left(String str, int length) {
        if (str == null) {
            return "";
        }
        // For "abcdef" and 3 this gives "abc". A string no longer than length comes back
        // unchanged.
        return str.length() > length ? str.substring(0, length) : str;
    }

    /**
     * 超过 length 个字符时截断并加省略号
     */
    public static String substring(String str, int length) {
        if (str == null || str.length() <= length) {
            return str;
        }
        // The ellipsis is added after the cut, so the result has length + 3 characters; for
        // example "abcdef" with 4 gives "abcd...". Unlike left, null passes through as null.
        return str.substring(0, length) + ELLIPSIS;
    }
}
