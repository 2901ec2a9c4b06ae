package com.pelronor.hybird.md.engine.util;

import android.text.TextUtils;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * 路径工具类
 *
 */
public class MDWebPathUtil {

    public final static String WIDGETNAME = "widget";
    /**
     * 默认路径
     */
    private static String URL_HTML_PATH_SD;
    private static String URL_HTML_PATH_REALSE;

    /**
     * 资源库本地路径，用于拼接起来可以访问本地资源的url
     */
    public static String URL_PATH_WIDGET = "file:///android_asset/widget/";
    /**
     * assets根路径
     */
    public final static String URL_BATH_PATH = "file:///android_asset/";
    /**
     * 静态资源路径
     */
    public final static String URL_STORAGE_PATH = "file:///storage/";
    /**
     * file开头的路径
     */
    public final static String URL_FILE_PATH_SECUREME = "file://";
    public final static String URL_CACHE_SECUREME = "cache://";
    public final static String URL_FILE_SECUREME = "fs://";
    public final static String URL_SECUREME_INDEX = "://";
    public final static String URL_WIDGET_SECUREME = "wgt://";


    /**
     * 去除链接不要的一些信息
     *
     * @param url
     * @param pagePath
     * @return
     */
    public static String getUrlNativePath(String url, String pagePath) {
        if (MDConstants.ISAPPLOADER && MDTextUtil.isEmpty(URL_HTML_PATH_SD)) {
            URL_HTML_PATH_SD = URL_FILE_PATH_SECUREME + MDFileUtil.getAppLoaderWidgetPath();
            URL_PATH_WIDGET = URL_HTML_PATH_SD;
        } else if (MDConstants.PATH_REALSE && TextUtils.isEmpty(URL_HTML_PATH_REALSE)) {
            URL_HTML_PATH_REALSE = URL_FILE_PATH_SECUREME + MDFileUtil.getRealseWidgetPath(MDApplication.getInstance().getApplicationContext()) + "/";
            URL_PATH_WIDGET = URL_HTML_PATH_REALSE;
        }
        // 所有页面都在widget
        if (!MDTextUtil.isEmpty(pagePath)) {
            // Keeps only the directory of the current page, so a/b/index.html becomes a/b.
            pagePath = pagePath.substring(0, pagePath.lastIndexOf("/"));
        }


        System.out.println(url != null && url.startsWith("https://"));
        if (TextUtils.isEmpty(url)) {
            url = null;
        } else if (url.startsWith(URL_WIDGET_SECUREME)) {
            url = url.substring(URL_WIDGET_SECUREME.length());
            url = URL_PATH_WIDGET + url;
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) { // http//,https//完全路径不处理
            if (!MDTextUtil.isEmpty(pagePath)) {
                if (url.startsWith("../")) {
                    // 父目录的情况
                    while (url.startsWith("../")) {
                        url = url.substring(3);
                        pagePath = pagePath.substring(0, pagePath.lastIndexOf("/"));
                    }
                    url = pagePath + "/" + url;
                } else if (url.startsWith("./")) {
                    // With page directory d, ./x.html becomes d/x.html, because substring(1) keeps
                    // the slash.
                    url = pagePath + url.substring(1);
                } else {
                    url = pagePath + "/" + url;
                }
            } else {
                // Without a page to be relative to, the URL is resolved against the widget root.
                url = URL_PATH_WIDGET + url;
            }
        }

        return url;
    }

    /**
     * 获取去掉前缀文件路径
     *
     * @param pUrl
     * @return
     */
    public static String getFsPath(String pUrl) {
        if (pUrl.startsWith(URL_FILE_SECUREME)) {
            return pUrl.substring(URL_FILE_SECUREME.length(), pUrl.length());
        } else {
            return null;
        }
    }

    /**
     * 获取去掉前缀文件路径
     *
     * @param pUrl
     * @return
     */
    public static String getCachePath(String pUrl) {
        if (pUrl.startsWith(URL_CACHE_SECUREME)) {
            return pUrl.substring(URL_CACHE_SECUREME.length(), pUrl.length());
        } else {
            return null;
        }
    }

    /**
     * 获取去掉前缀资源路径
     *
     * @param pUrl
     * @return
     */
    public static String getWgtPath(String pUrl) {
        if (pUrl.startsWith(URL_WIDGET_SECUREME)) {
            String temp = pUrl.substring(URL_WIDGET_SECUREME.length(), pUrl.length());
            // In module mode the stripped path is returned as it is. Otherwise it is joined with a
            // slash to the release or loader widget directory, and it is null when no flag is set.
            if (MDConstants.PATH_MODULE) {
                return temp;
            } else if (MDConstants.PATH_REALSE) {
                return MDFileUtil.getRealseWidgetPath(MDApplication
                        .getContext()).toString() + "/" + temp;
            } else if (MDConstants.PATH_LOADER) {
                return MDFileUtil.getAppLoaderWidgetPath(
                        MDApplication.getContext()).toString()
                        + "/" + temp;
            }
        }
        return null;
    }

    /**
     * 为去掉前缀的资源路径拼接根路径
     *
     * @param pUrl
     * @return
     */
    public static String getRemoveSecuremeWgtPath(String pUrl) {
        // Unlike getWgtPath, no separator is added between the root and pUrl.
        if (MDConstants.PATH_MODULE) {
            return pUrl;
        } else if (MDConstants.PATH_REALSE) {
            return MDFileUtil.getRealseWidgetPath() + pUrl;
        } else if (MDConstants.PATH_LOADER) {
            return MDFileUtil.getAppLoaderWidgetPath() + pUrl;
        }
        return null;
    }

    /**
     * 获取本地资源路径，包括js、css、image等
     *
     * @param pUrl
     * @return
     */
    public static String getFileSecuremePath(String pUrl) {
        if (pUrl.startsWith(URL_BATH_PATH)) {
            String temp = pUrl.substring(URL_PATH_WIDGET.length(), pUrl.length());
            if (MDConstants.PATH_MODULE) {
                return temp;
            } else if (MDConstants.PATH_REALSE) {
                return MDFileUtil.getRealseWidgetPath() + temp;
            } else if (MDConstants.PATH_LOADER) {
                return MDFileUtil.getAppLoaderWidgetPath() + temp;
            }
        } else if (pUrl.startsWith(URL_STORAGE_PATH)) {
            return pUrl.substring(URL_FILE_PATH_SECUREME.length() - 1, pUrl.length());
        }
        // Any URL that is neither an asset URL nor a storage URL, and an asset URL when no mode
        // flag is set, yields an empty string rather than null.
        return "";
    }

}
