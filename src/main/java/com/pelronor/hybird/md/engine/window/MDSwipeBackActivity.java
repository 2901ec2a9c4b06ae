/*
 * Wraps an activity in a swipe-back gesture layout. onCreate clears the window and decor
 * backgrounds and builds a full-size SwipeBackLayout with gestures on; onPostCreate then attaches
 * it, so the layout always exists first. View lookups fall back to the layout.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

public abstract class MDSwipeBackActivity extends MDActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreate();
    }

    private void onActivityCreate() {
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        // Built from the application context, not the activity.
        mSwipeBackLayout = new SwipeBackLayout(getApplicationContext());
        mSwipeBackLayout.setEnableGesture(true);
        mSwipeBackLayout.setId(65537);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeBackLayout.setLayoutParams(params);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onActivityPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // The activity is searched first, and the layout only on a miss; the null check covers
        // lookups made before onActivityCreate runs.
        View v = super.findViewById(id);
        if (v == null && mSwipeBackLayout != null)
            return mSwipeBackLayout.findViewById(id);
        return v;
    }

    private void onActivityPostCreate() {
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * Valid only after onCreate, since the field is null until then.
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

}
