/*
 * Static helpers that create empty mutable lists and maps with their type arguments taken from the
 * call site, and test a collection for emptiness with null counted as empty.
 */
package com.dortafen.childay.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 集合工具
 */
public class CollectionUtil {

    public static <T> List<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * A Vector has synchronized methods but is handed out only as a plain List.
     */
    public static <T> List<T> newVector() {
        return new Vector<T>();
    }

    /**
     * 集合是否空, null 也算空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
