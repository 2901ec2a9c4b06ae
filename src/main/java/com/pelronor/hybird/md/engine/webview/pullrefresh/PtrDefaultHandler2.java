/*
 * Allows a pull-up only when the content cannot scroll further down; frame and footer are not
 * used.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

public class PtrDefaultHandler2 {

    /**
     * 内容已在底部（不能再向下滚动）时可以上拉
     */
    public static boolean checkContentCanBePulledUp(MDBrowser frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }
}
