/*
 * Changes nothing in the database; the step only logs its own name, and the catch around that call
 * logs any exception.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade23_1 extends AbstractUpgrade implements IUpgrader{
	
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			
			Log.e("Upgrade23_1", "Upgrade23_1");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade23_1", "Upgrade23_1"+e.getMessage());
		}
	}

}
