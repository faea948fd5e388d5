/*
 * Lazily created singleton that also holds a static reference to the current Activity.
 * getInstance(Activity) stores the activity and registers a lifecycle callback on its Application,
 * and that callback clears the reference when the activity is destroyed.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ReactNativeUtil {
	private static ReactNativeUtil util;
	private static Activity activity;
	private ReactInstallListener reactinstallListener;
	private static final Application.ActivityLifecycleCallbacks activityClearer = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {
			if (a == activity) {
				activity = null;
			}
		}
	};
	public static ReactNativeUtil getInstance() {
		if (util != null) {
			return util;
		} else {
			util = new ReactNativeUtil();
			return util;
		}
	}
	
	public static ReactNativeUtil getInstance(Activity pActivity) {
		if (util != null) {
		} else {
			util = new ReactNativeUtil();
		}
		activity = pActivity;
		if (pActivity != null) {
			// Unregistering before registering keeps the callback from being added twice when
			// getInstance(Activity) is called repeatedly.
			pActivity.getApplication().unregisterActivityLifecycleCallbacks(activityClearer);
			pActivity.getApplication().registerActivityLifecycleCallbacks(activityClearer);
		}
		return util;
	}
	
	public ReactNativeUtil setInstallListener(
			ReactInstallListener instaallReactNativeListener) {
		reactinstallListener = instaallReactNativeListener;
		// Returns the shared instance rather than this, so calls can be chained.
		return util;
	}
}
