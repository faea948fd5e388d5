/*
 * For ClientType_suda builds only, constructs an Initializer on the context and calls init(). Any
 * Exception is caught and logged through SeuLogUtil and Log.e.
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

public class Upgrade24_7 extends AbstractUpgrade implements IUpgrader {
	@Override
	protected void doUpdate(Context context) {
		try {
			// 清空所有缓存数据
			if(Urls.TargetType == ConfigConstant.ClientType_suda) {
				AbstractInitializer initer = new Initializer(context);
				initer.init();
			}
			// Written for every target type, including those where init() was skipped, so the text
			// does not by itself show that anything ran.
			Log.e("Upgrade24_7", "unitA clear all and start");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_7", "Upgrade24_7" + e.getMessage());
		}

	}

}
