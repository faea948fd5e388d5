/*
 * An upgrade step whose doUpdate touches no tables or preferences. It only writes an error-level
 * log line, and its catch block logs through SeuLogUtil and Log.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade26 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			Log.e("Upgrade27", "Upgrade27");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade27", "Upgrade27" + e.getMessage());
		}
	}

}
