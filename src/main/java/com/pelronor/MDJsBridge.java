/*
 * Links a page's script to native modules. MD_JS defines window.md once per page: md.mdp turns the
 * first argument into a string, registers a function second argument under a generated id, and
 * calls dispatch, which passes the call to MDModuleManager.execute. Replies travel the other way
 * as script text that calls md (callback, setProperty, setParam), and that text is always run on
 * the main thread. injectModules loads the md script before each module script.
 */
package com.pelronor;

import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.webview.MDDispatcher;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;

/**
 * 页面与原生之间的桥：页面通过 mdDispatcher.dispatch 调用模块方法；
 * 回调、属性与参数都以脚本的形式交给页面的 md 对象
 */
public class MDJsBridge extends MDDispatcher {

    /**
     * 页面一侧的 md：mdp 把调用交给原生，callback 按 callbackId 找到页面注册的回调（回调可多次触发，如事件）
     */
    static final String MD_JS = "javascript:(function(window){if(window.md){return;}"
            + "var callbacks={},seq=0;"
            + "function parse(v){if(v==null){return null;}try{return JSON.parse(v);}catch(e){return v;}}"
            + "window.md={"
            + "mdp:function(module,method,args){"
            + "var p=args[0],id='';"
            + "if(typeof args[1]==='function'){id='cb'+(++seq);callbacks[id]=args[1];}"
            + "p=p==null?'':(typeof p==='string'?p:JSON.stringify(p));"
            + "return window." + JS_OBJECT_NAME + ".dispatch(id,module,method,p);},"
            + "callback:function(id,data,error){var fn=callbacks[id];if(fn){fn(parse(data),parse(error));}}"
            + "};})(window)";

    /**
     * The manager that owns this bridge; every dispatch from the page goes to it.
     */
    private final MDModuleManager moduleManager;

    public MDJsBridge(MDModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * WebView calls this on its own background thread, and the returned string becomes the return
     * value of md.mdp. For example, md.mdp('a','b',[{x:1},fn]) arrives as
     * dispatch('cb1','a','b','{"x":1}'), and a null first argument arrives as an empty string.
     */
    @JavascriptInterface
    @Override
    public String dispatch(String callbackId, String service, String action, String param) {
        return moduleManager.execute(callbackId, service, action, param);
    }

    /**
     * 页面加载完成后注入 md 与各模块的方法
     */
    public static void injectModules(MDWebview webview) {
        DebugLogger.log(webview.getName() + " <- md bridge");
        // If window.md already exists the script returns at once, so a second injection into the
        // same page keeps the callbacks already registered.
        webview.loadUrlSuper(MD_JS);
        // Called only for its side effect; the return value is ignored, and the module script list
        // is read after it.
        MDConfigLoad.getModuleInfo(webview.getContext());
        for (String module : MDConfigLoad.getMdModles()) {
            DebugLogger.log(webview.getName() + " <- " + module);
            webview.loadUrlSuper(module);
        }
    }

    /**
     * result holds the callback id, the data and the error, in that order, and needs at least
     * three elements. For example {"cb1","{\"a\":1}",null} becomes
     * md.callback("cb1","{\"a\":1}",null), which the page's parse turns into fn({a:1}, null).
     */
    public static void callback(MDWebview webview, String[] result) {
        send(webview, "md.callback(" + quote(result[0]) + "," + quote(result[1]) + "," + quote(result[2]) + ")");
    }

    /**
     * The value is always sent as a string literal, while name is inserted as is and must be a
     * valid script identifier; for example ("winName","root") becomes md.winName="root".
     */
    public static void setProperty(MDWebview webview, String name, String value) {
        send(webview, "md." + name + "=" + quote(value));
    }

    /**
     * Same effect as setProperty: both names and values are written directly onto md.
     */
    public static void setParam(MDWebview webview, String name, String value) {
        setProperty(webview, name, value);
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters, so the value stays one
     * string literal; a null becomes the bare literal null.
     */
    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    //模块可能在子线程回调，脚本统一在主线程执行
    private static void send(final MDWebview webview, final String script) {
        // A null webview drops the script without logging.
        if (webview == null) {
            return;
        }
        DebugLogger.log(webview.getName() + " <- " + script);
        // WebView requires evaluateJavascript on its UI thread, so calls made from other threads
        // are posted to the view's queue.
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
