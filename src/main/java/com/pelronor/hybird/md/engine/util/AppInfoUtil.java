/*
 * Returns appInfo.id from the loaded config, or an empty string when appInfo is absent; the id
 * itself may still be null.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.entity.ConfigInfo;

public class AppInfoUtil {

    /**
     * 统计使用的应用标识，取自 config.json 的 appInfo.id
     */
    public static String getMdAppKey(Context context) {
        ConfigInfo configInfo = MDConfigLoad.loadConfigInfo(context);
        return configInfo.appInfo == null ? "" : configInfo.appInfo.id;
    }
}
