/*
 * Turns a page's call into a module instance and a method call. execute finds the module's
 * ModuleInfo from MDConfigLoad and checks that the method is listed as sync or normal. It then
 * either runs invoke right away or posts it to the main looper. getModule creates instances by
 * reflection and caches them, either per manager or, for global modules, in a static map shared by
 * all managers. Every failure is reported to the page through webview.notifyError with an error of
 * code -1, and execute returns null.
 */
package com.pelronor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDDispatcher;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 每个页面的模块管理：按 res/raw/module 中的名字创建模块（每个页面一个实例，global 模块全局一个），调用其方法
 */
public class MDModuleManager {

    /**
     * Shared by all managers. A global module is rebound to the calling manager's webview and
     * activity each time it is fetched, so it always points at the page that last used it.
     */
    private static final HashMap<String, MDModule> globalModules = new HashMap<>();
    /**
     * Runs async module calls on the main thread, whichever thread dispatch arrived on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MDActivity activity;
    /**
     * Not final, because bindWebview replaces it; fail() and new modules use the current value.
     */
    private MDWebview webview;
    private final HashMap<String, MDModule> modules = new HashMap<>();

    public MDModuleManager(MDActivity activity, MDWebview webview) {
        this.activity = activity;
        this.webview = webview;
    }

    /**
     * Registers a fresh bridge under JS_OBJECT_NAME; WebView makes an injected object visible to
     * the page only from the next page load.
     */
    public void bindWebview(MDWebview webview) {
        this.webview = webview;
        webview.addJavascriptInterface(new MDJsBridge(this), MDDispatcher.JS_OBJECT_NAME);
    }

    /**
     * 页面调用模块方法：同步方法在调用线程执行并把返回值交给页面，其余方法交给主线程执行
     */
    public String execute(final String callbackId, String moduleName, final String methodName, final String params) {
        final ModuleInfo info = findModuleInfo(moduleName);
        if (info == null) {
            return fail(callbackId, "模块不存在：" + moduleName);
        }
        // The sync list is checked first, so a method listed both as sync and as normal is treated
        // as sync. syncMethods may be null, but methods is read without a null check.
        boolean sync = info.syncMethods != null && info.syncMethods.contains(methodName);
        if (!sync && !info.methods.contains(methodName)) {
            return fail(callbackId, "模块方法不存在：" + moduleName + "." + methodName);
        }
        // A sync method runs on the calling bridge thread, and its return string goes back as the
        // result of md.mdp. Otherwise the method runs on the main thread, directly if the call is
        // already there.
        if (sync || Looper.myLooper() == Looper.getMainLooper()) {
            return invoke(info, methodName, params, callbackId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                invoke(info, methodName, params, callbackId);
            }
        });
        // An async call always returns null at once; its result reaches the page only through a
        // callback.
        return null;
    }

    private String invoke(ModuleInfo info, String methodName, String params, String callbackId) {
        MDModule module = getModule(info);
        ModuleExecuteInfo executeInfo = module == null ? null : module.getModuleExecuteInfo(methodName);
        if (executeInfo == null) {
            return fail(callbackId, "模块方法不可用：" + info.name + "." + methodName);
        }
        return executeInfo.invoke(params, callbackId);
    }

    private ModuleInfo findModuleInfo(String moduleName) {
        // A linear search on every call; if two entries share a name, the first one wins.
        for (ModuleInfo info : MDConfigLoad.getModuleInfo(activity)) {
            if (info.name.equals(moduleName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Synchronized on this manager, so a sync call on the bridge thread and a posted call on the
     * main thread of the same manager do not both create the same module.
     */
    private synchronized MDModule getModule(ModuleInfo info) {
        MDModule module = info.global ? globalModules.get(info.name) : modules.get(info.name);
        if (module != null) {
            if (info.global) {
                module.setMDWebview(webview);
                module.setContext(activity);
            }
            return module;
        }
        try {
            // The class must have a public constructor taking (Context, MDWebview); the activity
            // is passed as the Context.
            module = (MDModule) Class.forName(info.className)
                    .getConstructor(Context.class, MDWebview.class).newInstance(activity, webview);
            module.setModuleName(info.name);
            // An optional public no-argument method, called once right after the module is
            // created.
            if (!MDTextUtil.isEmpty(info.launchClassMethod)) {
                module.getClass().getMethod(info.launchClassMethod).invoke(module);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing class or constructor or a launch method that throws,
            // returns null without caching, so the next call tries to create the module again.
            return null;
        }
        if (info.global) {
            globalModules.put(info.name, module);
        } else {
            modules.put(info.name, module);
        }
        return module;
    }

    /**
     * Always returns null, so execute and invoke can return its result directly.
     */
    private String fail(String callbackId, String msg) {
        DebugLogger.log(msg);
        CallbackInfo info = new CallbackInfo(callbackId);
        info.error = error(msg);
        webview.notifyError(info);
        return null;
    }

    /**
     * For example, error("x") gives {"code":-1,"msg":"x"}; ModuleExecuteInfo builds its failure
     * replies the same way.
     */
    static String error(String msg) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", -1);
            error.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error.toString();
    }
}
