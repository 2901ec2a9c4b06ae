package com.pelronor;

import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

/**
 * 每个页面的模块管理
 */
public class MDModuleManager {

    private final MDActivity activity;
    private MDWebview webview;

    public MDModuleManager(MDActivity activity, MDWebview webview) {
        this.activity = activity;
        this.webview = webview;
    }

    public void bindWebview(MDWebview webview) {
        this.webview = webview;
    }
}
