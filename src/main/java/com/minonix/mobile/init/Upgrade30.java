/*
 * An upgrade step that calls Initializer.init() only when Urls.TargetType is ClientType_seu,
 * ClientType_byau or ClientType_njppcc. Every other build just writes a log line. Any exception
 * from the call is caught and logged rather than passed on.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade30 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			//升级之后，清空表和sharedPreference
			if(Urls.TargetType == ConfigConstant.ClientType_seu ||
					Urls.TargetType == ConfigConstant.ClientType_byau ||
					Urls.TargetType == ConfigConstant.ClientType_njppcc){
				new Initializer(ctx).init();
				Log.e("Upgrade30", "Upgrade30");
			}
			Log.e("Upgrade30", "Upgrade30");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade30", "Upgrade30" + e.getMessage());
		}
	}

}
