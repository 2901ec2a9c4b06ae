package com.pelronor;

import android.widget.Toast;

import com.pelronor.hybird.md.engine.context.MDApplication;

/**
 * Shows a short toast using the application context from MDApplication, so no activity is needed;
 * the calling thread needs a Looper, such as the main thread.
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(MDApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
