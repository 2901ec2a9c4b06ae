package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;

/**
 * 模块方法的一次调用
 */
public class ModuleExecuteInfo {

    private final MDModule module;
    private final Method method;

    public ModuleExecuteInfo(MDModule module, Method method) {
        this.module = module;
        this.method = method;
    }

    public Object invoke(String params, String callbackId) throws Exception {
        return method.invoke(module, params, callbackId);
    }
}
