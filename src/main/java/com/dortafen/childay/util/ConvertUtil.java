package com.dortafen.childay.util;

/**
 * 转换工具
 */
public class ConvertUtil {

    /**
     * 转换为int
     *
     * @param number
     * @param defaultValue 转换异常的默认值
     * @return int
     */
    public static int toInt(String number, int defaultValue) {
        int result = defaultValue;
        // Null, blank, decimal ("12.5") or out-of-range input all give defaultValue.
        try {
            result = Integer.parseInt(number);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 转换为long
     *
     * @param number
     * @param defaultValue 转换异常的默认值
     * @return long
     */
    public static long toLong(String number, long defaultValue) {
        long result = defaultValue;
        try {
            // Null, malformed or out-of-range input gives defaultValue.
            result = Long.parseLong(number);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 转换为double
     *
     * @param number
     * @param defaultValue 转换异常的默认值
     * @return double
     */
    public static double toDouble(String number, double defaultValue) {
        double result = defaultValue;
        try {
            // Null or malformed input gives defaultValue; "NaN" and "Infinity" parse and are
            // returned.
            result = Double.parseDouble(number);
        } catch (Exception e) {
        }
        return result;
    }
}
