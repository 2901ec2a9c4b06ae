/*
 * Calls a named native module method with a JSON string and reports that method's thread model.
 */
package com.pelronor.hybird.md.engine.bridge;

public interface INativieMethod {

    String callNative(String moduleName,String methodName,String jsonParam);
    int threadModel(String methodName);
}
