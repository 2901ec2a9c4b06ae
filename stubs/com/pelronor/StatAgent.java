/*
 * Stand-in for the StatAgent analytics client (a Cobub-style usage statistics SDK that reports to
 * the analytics server named in MDActivity). The real client and its server are not to be had here:
 * this stand-in keeps what MDActivity hands it and sends nothing anywhere.
 */
package com.pelronor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StatAgent {

    private static final String TAG = "UMSAgent";

    private static String serverUrl;
    private static String appKey;
    private static boolean debug;

    public static void init(Context context, String url, String key) {
        serverUrl = url;
        appKey = key;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void startSession(Context context) {
        if (debug) {
            Log.d(TAG, "session of " + appKey + " kept locally, not sent to " + serverUrl);
        }
    }

    public static void bindActivity(Activity activity) {
    }
}
