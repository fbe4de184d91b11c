/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter returns the
 * caller's default, or null for the object getter, when the object or key is null, the key is
 * absent, or the stored value cannot be converted.
 */
package com.dortafen.childay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具
 */
public class JsonUtil {
    /**
     * JSON取double
     *
     * @param jsonObj
     * @param key
     * @param defaultValue
     * @return Double
     */
    public static double getDouble(JSONObject jsonObj, String key, double defaultValue) {
        double result = defaultValue;
        // A null object or key goes straight to the default, before any lookup is tried.
        if (jsonObj == null || key == null) {
            return result;
        }

        if (jsonObj.has(key)) {
            try {
                // org.json coerces numeric strings, so "2.5" yields 2.5; a non-numeric value
                // throws, and the default is kept.
                result = jsonObj.getDouble(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * JSON取int
     *
     * @param jsonObj
     * @param key
     * @param defaultValue
     * @return int
     */
    public static int getInt(JSONObject jsonObj, String key, int defaultValue) {
        int result = defaultValue;
        if (jsonObj == null || key == null) {
            return result;
        }

        if (jsonObj.has(key)) {
            try {
                // org.json narrows a double here, so a stored 3.9 returns 3, while a non-numeric
                // string keeps the default.
                result = jsonObj.getInt(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * JSON取long
     *
     * @param jsonObj
     * @param key
     * @param defaultValue
     * @return long
     */
    public static long getLong(JSONObject jsonObj, String key, long defaultValue) {
        long result = defaultValue;
        if (jsonObj == null || key == null) {
            return result;
        }

        if (jsonObj.has(key)) {
            try {
                // A stored 7.8 comes back as 7, since org.json narrows numbers to long.
                result = jsonObj.getLong(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * JSON取String
     *
     * @param jsonObj
     * @param key
     * @param defaultValue
     * @return String
     */
    public static String getString(JSONObject jsonObj, String key, String defaultValue) {
        String result = defaultValue;
        if (jsonObj == null || key == null) {
            return result;
        }

        if (jsonObj.has(key)) {
            try {
                // Non-string values are converted to text, so a stored number 5 returns "5".
                result = jsonObj.getString(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * JSON取JSONObject 当key存在时,不为null
     *
     * @param jsonObj
     * @param key
     * @return JSONObject
     */
    public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
        // Null rather than an empty object is returned when the key is missing or holds a
        // non-object value, so callers must null-check.
        JSONObject result = null;
        if (jsonObj == null || key == null) {
            return result;
        }

        if (jsonObj.has(key)) {
            try {
                result = jsonObj.getJSONObject(key);
            } catch (JSONException e) {
            }
        }
        return result;
    }
}
