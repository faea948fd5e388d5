/*
 * Runs Initializer.init only when the build target is ClientType_usts, then logs the class name.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade37 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context){
		try{
			// Both branches log the same line, so the log alone does not show whether init ran.
			// Any other target skips init and changes nothing.
			if(Urls.TargetType == ConfigConstant.ClientType_usts) {
				Initializer initializer = new Initializer(context);
				initializer.init();
				Log.e("Upgrade37", "Upgrade37");
			}else {
				Log.e("Upgrade37", "Upgrade37");
			}
		}catch (Exception e){
			// Exceptions from init are logged and swallowed, so doUpdate returns normally.
			SeuLogUtil.error(e);
			Log.e("Upgrade37", "Upgrade37" + e.getMessage());
		}
	}
}
