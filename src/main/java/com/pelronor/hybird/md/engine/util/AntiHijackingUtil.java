/*
 * Reports whether this app's main process currently has foreground importance, by scanning the
 * running app processes for the one named after the package.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 防劫持：检查应用是否仍在前台
 */
public class AntiHijackingUtil {

    public static boolean checkActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package counts; for example, a secondary
            // process named "pkg:remote" is skipped, and the first match decides.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
