/*
 * Finds a module's public method by name with the signature (String, String) and caches one
 * ModuleExecuteInfo per name.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 按方法名找到模块的 method(String params, String callbackId)
 */
public class ModuleMethodHandler {

    private final MDModule module;
    /**
     * Only methods that were found are cached; an unknown name is looked up again on every call,
     * because null is never stored. The map is not synchronized.
     */
    private final HashMap<String, ModuleExecuteInfo> executeInfos = new HashMap<>();

    public ModuleMethodHandler(MDModule module) {
        this.module = module;
    }

    public ModuleExecuteInfo getExecuteInfo(String methodName) {
        ModuleExecuteInfo info = executeInfos.get(methodName);
        if (info == null) {
            try {
                // getMethod sees only public methods, inherited ones included, and they must take
                // exactly two String parameters.
                Method method = module.getClass().getMethod(methodName, String.class, String.class);
                info = new ModuleExecuteInfo(module, method);
                executeInfos.put(methodName, info);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
        return info;
    }
}
