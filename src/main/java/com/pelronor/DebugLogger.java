package com.pelronor;

import android.util.Log;

/**
 * Writes debug-level messages to the Android log under the one tag that the engine classes share.
 */
public class DebugLogger {

    private static final String TAG = "MDEngine";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
