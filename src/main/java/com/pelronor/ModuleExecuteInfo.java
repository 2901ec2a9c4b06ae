/*
 * Wraps one module method with the signature (String params, String callbackId) and calls it by
 * reflection. A non-null result is turned into a string with String.valueOf. Any exception is
 * logged and sent to the page as an error callback, and the method then returns null.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 模块方法的调用，方法抛出的异常以错误回调交给页面
 */
public class ModuleExecuteInfo {

    private final MDModule module;
    private final Method method;

    public ModuleExecuteInfo(MDModule module, Method method) {
        this.module = module;
        this.method = method;
    }

    public String invoke(String params, String callbackId) {
        try {
            Object result = method.invoke(module, params, callbackId);
            return result == null ? null : String.valueOf(result);
        } catch (Exception e) {
            // InvocationTargetException wraps the exception thrown by the module method itself, so
            // it is unwrapped; reflection errors such as IllegalArgumentException are reported as
            // they are.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            DebugLogger.log(module.getModuleName() + "." + method.getName() + " failed: " + cause);
            // The error goes to the same callback id the page registered. For example, a
            // NullPointerException thrown in open becomes msg "open
            // 执行失败：java.lang.NullPointerException" with code -1.
            module.excuteCallback(callbackId, null, MDModuleManager.error(method.getName() + " 执行失败：" + cause));
            return null;
        }
    }
}
