/*
 * Stand-in for the ESSC SDK's copy of the QR-capture library android-zxingLibrary (relocated into
 * hc.mhis.paic.com.essclibrary.scancode; not served by any registry). initDisplayOpinion records the screen's
 * density for the library's viewfinder; the stand-in draws no viewfinder, and keeps the density.
 */
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.content.Context;

public class ZXingLibrary {

    static float density = 1;

    public static void initDisplayOpinion(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
