/*
 * Checks runtime permissions and either tells the listener at once or asks the user for the
 * missing ones only. The listener waits in one static slot until the activity forwards its result
 * to onRequestPermissionsResult. Only one request can be pending: a second request before the
 * answer replaces the first listener.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pelronor.hybird.md.engine.bridge.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：已授予时直接通知，否则向用户申请，结果由 activity 的 onRequestPermissionsResult 交回
 */
public class PermissionUtils {

    /**
     * Results carrying any other request code are ignored, and the pending listener stays in
     * place.
     */
    public static final int REQUEST_CODE = 0x4d44;

    private static OnPermissionListener pendingListener;

    public static void requestPermissions(Activity activity, String[] permissions, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        // An empty permissions array leaves denied empty, so the listener is told granted without
        // asking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            pendingListener = listener;
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener = pendingListener;
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before the listener runs, so a repeated delivery of the same result finds no
        // listener and is ignored.
        pendingListener = null;
        List<String> denied = new ArrayList<>();
        // Expects grantResults to hold at least as many entries as permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // 申请被打断或取消时结果为空，不算授予
        if (denied.isEmpty() && grantResults.length > 0) {
            listener.onPermissionGranted();
        } else {
            // Carries only the permissions not granted; it is empty when the result arrays were
            // empty.
            listener.onPermissionDenied(denied.toArray(new String[denied.size()]));
        }
    }

    public interface OnPermissionListener extends IPermission {
        void onPermissionDenied(String[] deniedPermission);
    }
}
