/*
 * Callback invoked when a requested permission has been granted.
 */
package com.pelronor.hybird.md.engine.bridge;

public interface IPermission {
    void onPermissionGranted();
}
