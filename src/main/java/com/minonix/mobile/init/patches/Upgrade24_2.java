/*
 * For the suda client type only, a new Initializer is built and run, and the clear is logged.
 * Every target writes the closing log line, and an exception from init is caught and logged
 * instead of reaching the caller.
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

public class Upgrade24_2 extends AbstractUpgrade implements IUpgrader{
	
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			if(Urls.TargetType == ConfigConstant.ClientType_suda){
				AbstractInitializer initer = new Initializer(context);
				initer.init();
				Log.e("Upgrade24_2", " suda clear all and start");
			}			
			Log.e("Upgrade24_2", "Upgrade24_2");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_2", "Upgrade24_2"+e.getMessage());
		}
	}

}
