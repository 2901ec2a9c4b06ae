/*
 * WebView client that, each time a page finishes loading, injects the md bridge and the module
 * scripts and then sends the window information to the page. It also stores a progress value that
 * callers set and read.
 */
package com.pelronor;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelronor.hybird.md.engine.webview.MDWebview;

public class MDWebViewClient extends WebViewClient {

    /**
     * Only stored and returned here; onPageFinished neither reads nor changes it.
     */
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        //页面加载完成后注入 md 与模块，把窗口信息交给页面
        MDJsBridge.injectModules((MDWebview) view);
        ((MDWebview) view).sendWindowInfo();
    }
}
