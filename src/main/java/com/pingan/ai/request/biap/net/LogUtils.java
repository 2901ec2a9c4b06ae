/*
 * Writes error-level logs under a fixed tag by default; String.valueOf prints a null message as
 * "null".
 */
package com.pingan.ai.request.biap.net;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtils {

    private static final String TAG = "ESSC";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
