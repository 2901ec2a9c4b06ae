/*
 * Decides whether the released widget bundle must be refreshed: it must be when its index.html is
 * missing, or when the cached app version is empty or differs from the installed version name.
 * Also deletes files and directory trees depth-first.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelronor.AppVersionCache;

import java.io.File;

public class MDUpdateUtil {

    /**
     * A missing bundle means an update is needed whatever the versions.
     */
    public static boolean isNeedUpdateWidget(Context context) {
        if (isExitWidget(context)) {
            return needUpdateAppWidget(context);
        } else {
            return true;
        }
    }

    private static boolean isExitWidget(Context context) {
        File filePath = MDFileUtil.getRealseWidgetPath(context);
        File index = new File(filePath, "index.html");
        if (index.exists())
            return true;
        return false;
    }

    private static boolean needUpdateAppWidget(Context context) {
        String version= AppVersionCache.getInstance().getVersion();
        // An empty cached version counts as changed.
        if (TextUtils.isEmpty(version) || !version.equals(MDNativeUtils.getAppVersionName(context))) {
            return true;
        }
        return false;
    }

    public static boolean deleteFile(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Children go first because File.delete fails on a non-empty directory.
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    // Stops at the first failure, leaving the rest of the entries and the
                    // directory in place.
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
