/*
 * Keeps a process-wide map from window name to its webview. Removing one entry or clearing all
 * detaches each webview from its parent view and destroys it.
 */
package com.pelronor;

import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.HashMap;

/**
 * 各窗口页面的缓存，按窗口名保存，窗口移除时释放
 */
public class BrowserCacheUtil {

    /**
     * Static and unsynchronized. Putting a name that is already present replaces the entry; the
     * previous webview leaves the map but is not destroyed.
     */
    private static final HashMap<String, MDWebview> cache = new HashMap<>();

    public static void put(String windowName, MDWebview webview) {
        cache.put(windowName, webview);
    }

    public static void removeCache(String windowName) {
        // An unknown name makes remove return null, which clearWebView ignores.
        clearWebView(cache.remove(windowName));
    }

    public static void clearAll() {
        for (MDWebview webview : cache.values()) {
            clearWebView(webview);
        }
        // The map is cleared after the loop, so values() is not changed while it is being
        // iterated.
        cache.clear();
    }

    public static void clearWebView(MDWebview webview) {
        if (webview == null) {
            return;
        }
        // The webview is taken out of its parent before destroy() so no layout still holds it.
        if (webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        webview.destroy();
    }
}
