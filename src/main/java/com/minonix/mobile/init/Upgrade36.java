/*
 * Builds an Initializer for the given context and calls its init as this upgrade step, then writes
 * an error-level log entry tagged with the class name.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade36 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context){
		try{
			Initializer initializer = new Initializer(context);
			initializer.init();
			
			Log.e("Upgrade36", "Upgrade36");
		}catch (Exception e){
			// Failures in init are logged through SeuLogUtil and Log but not rethrown, so doUpdate
			// returns normally.
			SeuLogUtil.error(e);
			Log.e("Upgrade36", "Upgrade36" + e.getMessage());
		}
	}
}
