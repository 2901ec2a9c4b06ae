package com.pelronor;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * Passes the load progress that WebView reports, 0 to 100, on to the MDWebview after the default
 * handling. The view is cast, so this client works only when attached to an MDWebview.
 */
public class MDWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        ((MDWebview) view).setProgress(newProgress);
    }
}
