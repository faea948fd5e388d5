/*
 * For ClientType_shiep builds only, constructs an Initializer on the context, calls init(), and
 * logs a clear-all marker afterwards. The success line is logged for every target once no
 * exception occurs, and any exception goes to SeuLogUtil and Log.e rather than to the caller.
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

public class Upgrade26 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context) {
		try {
			if (Urls.TargetType  == ConfigConstant.ClientType_shiep) {


				// 清除所有数据
			
			  AbstractInitializer initer = new Initializer(context);
			  initer.init();
				Log.e("Upgrade26", "Upgrade26 clear all");
			}
			Log.e("Upgrade26", "Upgrade26 升级成功");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade26", "Upgrade26" + e.getMessage());
		}

	}

}
