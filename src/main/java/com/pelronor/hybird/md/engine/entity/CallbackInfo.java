/*
 * Carries a callback id with optional data, error and name strings. The constructors set either
 * the id alone or the id and data, leaving every other field null.
 */
package com.pelronor.hybird.md.engine.entity;

public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
    public String name;

    public CallbackInfo() {

    }

    public CallbackInfo(String callbackId) {
        this.callbackId = callbackId;
    }

    public CallbackInfo(String callbackId, String data) {
        this.callbackId = callbackId;
        this.data = data;
    }

}
