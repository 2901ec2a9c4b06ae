package com.pelronor.hybird.md.engine.util;

/**
 * Null-safe emptiness check: null and "" are empty, while a whitespace-only string is not.
 */
public class MDTextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
