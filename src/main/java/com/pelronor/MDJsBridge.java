package com.pelronor;

import android.os.Looper;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;

/**
 * 原生到页面的桥：回调、属性与参数都以脚本的形式交给页面的 md 对象
 */
public class MDJsBridge {

    public static void callback(MDWebview webview, String[] result) {
        send(webview, "md.callback(" + quote(result[0]) + "," + quote(result[1]) + "," + quote(result[2]) + ")");
    }

    public static void setProperty(MDWebview webview, String name, String value) {
        send(webview, "md." + name + "=" + quote(value));
    }

    public static void setParam(MDWebview webview, String name, String value) {
        setProperty(webview, name, value);
    }

    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    //模块可能在子线程回调，脚本统一在主线程执行
    private static void send(final MDWebview webview, final String script) {
        if (webview == null) {
            return;
        }
        DebugLogger.log(webview.getName() + " <- " + script);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webview.evaluateJavascript(script, null);
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.evaluateJavascript(script, null);
                }
            });
        }
    }
}
