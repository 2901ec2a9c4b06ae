/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the SDK's logger.
 */
package com.pingan.ai.face.utils;

import android.util.Log;

public class PaFaceLogger {

    public static void error(String msg) {
        Log.e("PaFaceDetector", msg);
    }
}
