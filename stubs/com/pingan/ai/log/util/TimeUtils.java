/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the time stamps of the detector's log.
 */
package com.pingan.ai.log.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
