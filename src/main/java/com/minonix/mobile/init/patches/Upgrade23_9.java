/*
 * For the shtvu client type this builds a new Initializer and runs it, then logs the clear; any
 * other target only writes the closing log line. Errors raised by init are logged in the catch and
 * the method still returns normally.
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

public class Upgrade23_9 extends AbstractUpgrade implements IUpgrader{
	
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			if(Urls.TargetType == ConfigConstant.ClientType_shtvu){
				AbstractInitializer initer = new Initializer(context);
				initer.init();
				Log.e("Upgrade23_9", "Upgrade23_9 shtvu_clear_all");
			}
			
			
			Log.e("Upgrade23_9", "Upgrade23_9");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade23_9", "Upgrade23_9"+e.getMessage());
		}
	}

}
