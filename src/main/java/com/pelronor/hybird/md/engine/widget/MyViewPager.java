/*
 * A ViewPager whose swipe paging can be switched off: while canScroll is false, both touch methods
 * return false without calling the parent, so swipes neither turn pages nor get taken from child
 * views.
 */
package com.pelronor.hybird.md.engine.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    /**
     * Defaults to true, so paging works until setCanScroll(false) is called.
     */
    private boolean canScroll = true;//是否允许滑动

    public MyViewPager(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不可滑动时屏蔽滑动
        if (canScroll) {
            return super.onTouchEvent(event);
        }
        // Returning false declines the gesture, so it is not consumed here.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 不可滑动时不拦截触摸事件
        if (canScroll) {
            return super.onInterceptTouchEvent(event);
        }
        // Never intercepting leaves every touch to the child views.
        return false;
    }

    public boolean getCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
