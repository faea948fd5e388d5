package com.minonix.iportal.util;

import android.app.Activity;

public class ReactNativeUtil {
	private static ReactNativeUtil util;
	private static Activity activity;
	private ReactInstallListener reactinstallListener;
	/**
	 * Lazily creates the shared instance; creation is not synchronized.
	 */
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
		// Every call replaces the stored activity, even when the instance already exists.
		activity = pActivity;
		return util;
	}
	
	public ReactNativeUtil setInstallListener(
			ReactInstallListener instaallReactNativeListener) {
		reactinstallListener = instaallReactNativeListener;
		// Returns the shared instance so calls can be chained.
		return util;
	}
}
