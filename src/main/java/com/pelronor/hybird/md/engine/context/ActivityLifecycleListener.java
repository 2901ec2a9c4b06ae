/*
 * Listener notified when an activity stops or is destroyed.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;

public interface ActivityLifecycleListener {

    void onActivityDestroyed(Activity activity);

    void onActivityStopped(Activity activity);

}
