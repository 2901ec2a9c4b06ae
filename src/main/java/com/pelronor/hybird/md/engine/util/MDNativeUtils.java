/*
 * Reads this app's version name from the PackageManager and converts pixels to density-independent
 * units.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MDNativeUtils {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the package cannot be found.
            return "";
        }
    }

    /**
     * 像素转换为页面使用的相对尺寸(dp)
     */
    public static int getRelativeWH(int px, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest unit: 300px at density 2.0 gives 150, and 301px gives 150.5,
        // which rounds to 151.
        return Math.round(px / density);
    }
}
