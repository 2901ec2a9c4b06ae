/*
 * Caches the screen density in init for dp2px; calls made before init convert with density 1.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;

public class PtrLocalDisplay {

    private static float screenDensity = 1;

    public static void init(Context context) {
        screenDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 2.75 gives 8.25 + 0.5 = 8.75, cast to 8.
        return (int) (dp * screenDensity + 0.5f);
    }
}
