/*
 * Runs Initializer.init only when the build target is ClientType_dfxy. For any other target
 * doUpdate does nothing and writes no log entry.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade40 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context){
		try{
			if(Urls.TargetType == ConfigConstant.ClientType_dfxy){
				Initializer initializer = new Initializer(context);
				initializer.init();
				
				Log.e("Upgrade40", "Upgrade40");
			}
		}catch (Exception e){
			// Failures in init are logged here and not rethrown, so doUpdate returns normally
			// either way.
			SeuLogUtil.error(e);
			Log.e("Upgrade40", "Upgrade40" + e.getMessage());
		}
	}
}
