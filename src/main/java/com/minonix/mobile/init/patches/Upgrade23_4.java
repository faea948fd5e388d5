/*
 * Runs the Initializer again when the target is the fvti client type and otherwise does nothing
 * but log. Failures inside init end the step early, and the catch only logs them, so the caller
 * sees a normal return.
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

public class Upgrade23_4 extends AbstractUpgrade implements IUpgrader{
	
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			if(Urls.TargetType == ConfigConstant.ClientType_fvti){
				AbstractInitializer initer = new Initializer(context);
				initer.init();
			}
			
			Log.e("Upgrade23_4", "fvti clear all and start");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade23_4", "Upgrade23_4"+e.getMessage());
		}
	}

}
