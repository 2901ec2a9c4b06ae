/*
 * A FrameLayout that attachToActivity adds into the activity's android.R.id.content view, and into
 * which attachToFragment adds a page's view as a child.
 */
package com.pelronor.hybird.md.engine.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.window.ISwipeBackFragment;

/**
 * 窗口的容器：activity 中装着各个窗口，窗口中装着它的页面
 */
public class SwipeBackLayout extends FrameLayout {

    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The layout is appended as the last child of the content view, so it draws over anything
        // added there earlier.
        content.addView(this);
    }

    public void attachToFragment(ISwipeBackFragment fragment, View view) {
        // addView without params uses FrameLayout's default match_parent in both directions, so
        // the added view fills this layout.
        addView(view);
    }
}
