/*
 * For ClientType_newsudy builds only, constructs an Initializer on the context, runs init(), then
 * logs a clear-all line. Every target logs the success line, and any Exception is caught and
 * reported through SeuLogUtil and Log.e.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractInitializer;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

/**
 * 清空所有缓存数据
 *
 */
public class Upgrade25_1 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context) {
		try {
			// 清空所有缓存数据
			if(Urls.TargetType == ConfigConstant.ClientType_newsudy) {
				AbstractInitializer initer = new Initializer(context);
				initer.init();
				Log.e("Upgrade25_1", "Upgrade25_1 clear all");
			}
			// Also logged when the target type skipped init(), so it marks only that no exception
			// occurred.
			Log.e("Upgrade25_1", "Upgrade25_1 升级成功");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade25_1", "Upgrade25_1" + e.getMessage());
		}

	}

}
