/*
 * Allows a pull-down only when the content is at its top and cannot scroll further up; frame and
 * header are not used.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

public class PtrDefaultHandler {

    /**
     * 内容已在顶部时可以下拉
     */
    public static boolean checkContentCanBePulledDown(MDBrowser frame, View content, View header) {
        return content.getScrollY() <= 0 && !content.canScrollVertically(-1);
    }
}
