/*
 * Forwards Android activity lifecycle callbacks to two listener lists. State listeners hear resume
 * and pause, and lifecycle listeners hear stop and destroy; the created, started and save-state
 * callbacks do nothing. Once this object is registered with the Application, each callback walks
 * the matching list in the order the listeners were added. Listeners are never removed here, so a
 * listener added twice is called twice.
 */
package com.pelronor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 把activity的生命周期交给注册的监听
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Only onActivityResumed and onActivityPaused read this list; lifecycleListeners is read only
     * by onActivityStopped and onActivityDestroyed.
     */
    private final List<ActivityStateListener> stateListeners = new ArrayList<>();
    private final List<ActivityLifecycleListener> lifecycleListeners = new ArrayList<>();

    public void addStateListener(ActivityStateListener listener) {
        stateListeners.add(listener);
    }

    public void addLifecycleListener(ActivityLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The loop uses the ArrayList iterator, so a listener must not add a listener from inside
        // its callback; that would throw ConcurrentModificationException.
        for (ActivityStateListener listener : stateListeners) {
            listener.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityStateListener listener : stateListeners) {
            listener.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    /**
     * Receives resume and pause for every activity of the application, not just one, so
     * implementers tell activities apart by the argument.
     */
    public interface ActivityStateListener {
        void onResume(Activity activity);

        void onPause(Activity activity);
    }
}
