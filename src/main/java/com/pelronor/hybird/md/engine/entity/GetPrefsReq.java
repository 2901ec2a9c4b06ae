/*
 * Request holder for a single key, read and set through accessors.
 */
package com.pelronor.hybird.md.engine.entity;

public class GetPrefsReq {
   String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
