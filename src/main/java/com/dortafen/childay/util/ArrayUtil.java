package com.dortafen.childay.util;

/**
 * Array工具
 */
public class ArrayUtil {

    /**
     * 数组是否空
     *
     * @param bytes
     * @return true空,false非空
     */
    public static boolean isEmpty(byte[] bytes) {
        // Null and zero-length arrays both count as empty.
        return bytes == null || bytes.length == 0;
    }

}
