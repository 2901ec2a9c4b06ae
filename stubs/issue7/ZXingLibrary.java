/*
 * Placeholder until issue 7 for hc.mhis.paic.com.essclibrary.scancode.activity.ZXingLibrary, the ESSC SDK's
 * relocated copy of android-zxingLibrary's ZXingLibrary. EsscSDK's constructor calls initDisplayOpinion, which
 * records the screen metrics for the scan view; with no scan view in the build there is nothing to record.
 */
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
