/*
 * Describes one module: its name, a global flag, its class name and launch method, and two
 * separate lists of method names kept as synchronous and asynchronous.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

public class ModuleInfo {
    /**
     * 模块名称
     */
    public String name;
    /**
     * 是否是全局模块
     */
    public boolean global;
    /**
     * 指定的launchClassMethod
     */
    public String launchClassMethod;
    /**
     * 对应的class
     */
    public String className;

    /**
     * 同步方法
     */
    public ArrayList<String> syncMethods;

    /**
     * 异步方法
     */
    public ArrayList<String> methods;
}
