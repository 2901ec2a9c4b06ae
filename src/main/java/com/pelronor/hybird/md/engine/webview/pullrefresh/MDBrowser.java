package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * 页面容器，装着一个 MDWebview
 */
public class MDBrowser extends FrameLayout {

    private MDWebview mdWebview;
    private Mode mode = Mode.NONE;

    public MDBrowser(Context context) {
        super(context);
    }

    public void setMdWebview(MDWebview webview) {
        mdWebview = webview;
        addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webview.setMdBrowser(this);
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
