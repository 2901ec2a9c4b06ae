/*
 * Contract for fragments that expose their SwipeBackLayout, swipe-back enable and lock switches,
 * and a preceding ISwipeBackFragment.
 */
package com.pelronor.hybird.md.engine.window;

import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

/**
 * 页面滑动
 */
public interface ISwipeBackFragment {
	SwipeBackLayout getSwipeBackLayout();
	void setSwipeBackEnable(boolean enable);
	ISwipeBackFragment getPreFragment();
	void setLockable(boolean lockable);
	boolean isLocking();
}
