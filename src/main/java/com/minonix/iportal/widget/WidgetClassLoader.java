/*
 * Loads widget code from a per-app jar and creates instances of its classes. getClassLoader keeps
 * one DexClassLoader per app id in a static map and builds it under the class lock on first use.
 * newActivity and newWidget load a named class through that loader. newWidget falls back to a
 * placeholder text view when loading fails.
 */
package com.minonix.iportal.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.mobile.widget.MainView;
import com.minonix.mobile.widget.WidgetActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WidgetClassLoader {

	/**
	 * Each app's code is expected at this root, then the app id, then "/widgets.jar".
	 */
	public static final String SUDY_APP_ROOT_PATH = "/data/data/" + SeuUtil.SUDY_TAG + "/files/apps/";

	/**
	 * Cached loaders keyed by app id, touched only inside the class lock; no code here removes
	 * entries, so a loader stays for the life of the process.
	 */
	private static Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

	private static ClassLoader getClassLoader(WidgetContext context) {

		ClassLoader result = null;
		String appId = context.getAppId();
		ClassLoader cached;
		synchronized (WidgetClassLoader.class) {
			cached = loaders.get(appId);
		}
		if (cached == null)
			// sync
			synchronized (WidgetClassLoader.class) {
				// Re-check the map under the lock so only one loader is built per app id.
				cached = loaders.get(appId);
				if (cached == null) {
					// Optimized dex output goes to a per-app subdirectory of the private "dex"
					// directory.
					File filedex = context.getDir("dex", 0);
					File file = new File(filedex.getAbsolutePath() + File.separator + appId);
					if (!file.exists()) {
						file.mkdirs();
					}

					DexClassLoader myloader = null;

					String jarPath = SUDY_APP_ROOT_PATH + appId + "/widgets.jar";
					// When the jar is absent nothing is cached and null is returned, so a later
					// call checks again.
					if (!new File(jarPath).exists()) {
						new RuntimeException("Widget jar is not exist. " + jarPath).printStackTrace();
						return result;
					}

					myloader = new DexClassLoader(SUDY_APP_ROOT_PATH + appId + "/widgets.jar",
							file.getAbsolutePath(), // 输出目录（为dex文件留出位置）
							null,
							context.getClassLoader());// 把当前的类装载器当做父级加载器

					loaders.put(appId, myloader);
					cached = loaders.get(appId);

				}
			}
		result = cached;
		return result;
	}

	public static WidgetActivity newActivity(Context context, String className, Activity activityBrigdge) throws Exception {
		// The context must be a WidgetContext, and the loaded class needs a public no-argument
		// constructor and must extend WidgetActivity.
		ClassLoader loader = getClassLoader((WidgetContext) context);
		Class<?> cls = loader.loadClass(className);
		WidgetActivity activity = (WidgetActivity) cls.newInstance();
		activity.setActivity(activityBrigdge);
		return activity;
	}

	public static View newWidget(WidgetContext context, String mainClass) throws Exception {

		try {
			ClassLoader loader = getClassLoader(context);
			if (loader != null) {
				Class<?> cls = loader.loadClass(mainClass);
				MainView mainView = (MainView) cls.newInstance();
				return mainView.initView(context);
			} else {// 如果loader异常引起widget异常，替换成无法载入提示
				TextView view = new TextView(context);
				view.setText("无法加载此窗口部件。");
				return view;
			}
		} catch (Exception e) {

			e.printStackTrace();
			SeuLogUtil.error(e);
			TextView view = new TextView(context);
			view.setText("无法加载此窗口部件。");
			return view;
		}
	}
}
