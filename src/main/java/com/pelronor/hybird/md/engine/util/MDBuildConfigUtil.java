/*
 * Reads a public static field of the BuildConfig class found by reflection in the package named by
 * context.getPackageName().
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

/**
 * 读取应用包名下 BuildConfig 的字段
 */
public class MDBuildConfigUtil {

    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            return clazz.getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
