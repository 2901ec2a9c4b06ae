/*
 * Helpers for modules: mapping scheme URLs to file paths, opening a stream from the assets or the
 * file system, reading one third-party SDK block from the config, and logging under a fixed tag.
 * It also holds shared static state: the photo browser view currently shown and a foreground flag.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模块使用的公共方法
 */
public class MDModlueUtil {

    private static final String TAG = "MDModule";

    //正在显示的图片浏览视图
    public static View PHOTOBROWSER_VIEW = null;

    /**
     * Written by setAppForeground; nothing in this class reads it.
     */
    private static boolean appForeground;

    public static void setAppForeground(boolean foreground) {
        appForeground = foreground;
    }

    /**
     * 把 wgt://、fs://、cache://、file:// 等路径转换为文件路径
     */
    public static String getRealFilePath(String url, Context context) {
        // Prefixes are checked in order and the first match wins; a URL that matches none is
        // returned unchanged. url must not be null.
        if (url.startsWith(MDWebPathUtil.URL_WIDGET_SECUREME)) {
            return MDWebPathUtil.getWgtPath(url);
        } else if (url.startsWith(MDWebPathUtil.URL_FILE_SECUREME)) {
            // fs paths are joined under the app's storage folder from MDFileUtil.
            return MDFileUtil.getAppSdcardPath() + "/" + MDWebPathUtil.getFsPath(url);
        } else if (url.startsWith(MDWebPathUtil.URL_CACHE_SECUREME)) {
            // cache paths are resolved under the app's internal cache directory.
            return context.getCacheDir().getPath() + "/" + MDWebPathUtil.getCachePath(url);
        } else if (url.startsWith(MDWebPathUtil.URL_FILE_PATH_SECUREME)) {
            return MDWebPathUtil.getFileSecuremePath(url);
        }
        return url;
    }

    /**
     * 打开路径对应的数据，assets 中的插件从 assets 读取
     */
    public static InputStream getPathStream(String path, Context context) throws IOException {
        String realPath = getRealFilePath(path, context);
        // An empty mapped path gives a null stream, which callers must handle.
        if (MDTextUtil.isEmpty(realPath)) {
            return null;
        }
        // In module mode a relative path is read from the assets under the WIDGETNAME folder, so
        // "html/a.html" opens WIDGETNAME/html/a.html; paths starting with "/" are read from the
        // file system.
        if (MDConstants.PATH_MODULE && !realPath.startsWith("/")) {
            return context.getAssets().open(MDWebPathUtil.WIDGETNAME + "/" + realPath);
        }
        return new FileInputStream(new File(realPath));
    }

    /**
     * config.json 中 thirdPartySDKConfig 里某个sdk的配置
     */
    public static String getThirdConfigInfo(String sdkName, Context context) {
        JsonObject config = MDConfigLoad.loadConfigInfo(context).thirdPartySDKConfig;
        if (config == null) {
            return null;
        }
        JsonElement element = config.get(sdkName);
        // toString gives JSON text, so string values keep their quotes: for {"x":"k"}, the name
        // "x" returns "\"k\"", not k.
        return element == null ? null : element.toString();
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
