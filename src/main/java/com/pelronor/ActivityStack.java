/*
 * Keeps a list of the activities that have been created and not yet destroyed, in creation order.
 * It registers as Application lifecycle callbacks, adds on create and removes on destroy; every
 * other callback does nothing.
 */
package com.pelronor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * 记录打开中的activity
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Entries are appended on create, so the last element is the most recently created activity
     * that is still alive.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // remove(Object) drops the first equal entry; an activity that was never added leaves the
        // list unchanged.
        activities.remove(activity);
    }
}
