/*
 * Looks up resource ids by name and type through getIdentifier, and converts dp to pixels, always
 * using the application context from MDApplication.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * 按名字查找应用的资源
 */
public class MDResourcesUtil {

    public static int getResRawID(String name) {
        return getResID(name, "raw");
    }

    public static int getResAnimID(String name) {
        return getResID(name, "anim");
    }

    public static int dipToPixels(int dp) {
        float density = MDApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dp * density + 0.5f);
    }

    private static int getResID(String name, String type) {
        Context context = MDApplication.getContext();
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
