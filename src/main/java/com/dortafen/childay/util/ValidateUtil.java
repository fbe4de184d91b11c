package com.dortafen.childay.util;

import java.util.regex.Pattern;

/**
 * 校验工具
 */
public class ValidateUtil {

    /**
     * 手机号校验(不一定准确)
     */
    private static final Pattern phonePattern = Pattern.compile("1\\d{10}");

    /**
     * 是否是手机号
     *
     * @param phone
     * @return true: 是手机号 false:不是
     */
    public static boolean isPhoneNumber(String phone) {
        // The whole string must be a 1 followed by exactly 10 digits; a null phone throws
        // NullPointerException.
        return phonePattern.matcher(phone).matches() == true;
    }
}
