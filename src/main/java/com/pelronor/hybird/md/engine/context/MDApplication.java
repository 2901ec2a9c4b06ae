/*
 * Application subclass that sets up app-wide state when it is created. It installs an
 * uncaught-exception handler, publishes itself through static getters and reads APP_TYPE from the
 * build config. It then registers two activity lifecycle callbacks: an activity stack, and a
 * handler that turns MDActivity resume and pause into events sent through the fragment manager.
 * Until onCreate has run, getInstance and getStack return null and getContext throws.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.pelronor.ActivityLifecycleHandler;
import com.pelronor.ActivityStack;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDUncatchExHandler;
import com.pelronor.hybird.md.engine.window.MDActivity;

public class MDApplication extends MultiDexApplication{
	
	private static MDApplication instacne;
	public static ActivityStack stack;
	ActivityLifecycleHandler activityLifecycleHandler;
	private Integer mAppType;

	public MDApplication() {

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
    MDUncatchExHandler.getAppExceptionHandler().init(getApplicationContext());
		// Assigned before init runs, so getInstance and getContext already work during the version
		// check and callback registration.
		instacne = this;

		mAppType = (Integer) MDBuildConfigUtil.getBuildConfigValue(this, "APP_TYPE");
		init();
	}

	public boolean isShowDebug(){
	  return mAppType == 1;
  }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
		// loaded by the time onCreate starts.
		MultiDex.install(this);
	}

	private void init() {
	  stack=new ActivityStack();
    registerActivityLifecycleCallbacks(stack);
    //校验本地版本
    MDConfigLoad.checkVersion();

    activityLifecycleHandler = new ActivityLifecycleHandler();
    registerActivityLifecycleCallbacks(activityLifecycleHandler);
    activityLifecycleHandler.addStateListener(new ActivityLifecycleHandler.ActivityStateListener(){

      @Override
      public void onResume(Activity activity) {
        // Only MDActivity instances receive the event, and each event carries an empty-string
        // payload.
        if (activity != null
            && activity instanceof MDActivity) {
          ((MDActivity) activity).getMdFragmentManager().dispatchEvent("resume",
              "");
        }
      }

      @Override
      public void onPause(Activity activity) {
        if (activity != null
            && activity instanceof MDActivity) {
          ((MDActivity) activity).getMdFragmentManager().dispatchEvent("pause",
              "");
        }
      }
    });
  }
	
	public static MDApplication getInstance() {
		return instacne;
	}

  public static ActivityStack getStack() {
    return stack;
  }

  public static Context getContext(){
	  return instacne.getApplicationContext();
	}

	public void setActivityLifecycleListener(ActivityLifecycleListener listener){
      // A listener passed in before onCreate has called init is dropped without notice, because
      // the handler is still null then.
      if(activityLifecycleHandler != null){
        activityLifecycleHandler.addLifecycleListener(listener);
      }
  }

}
