/*
 * Same as Upgrade33: calls Initializer.init() unconditionally for every client type, and only logs
 * any exception instead of rethrowing it.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade34 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			new Initializer(ctx).init();
			Log.e("Upgrade34", "Upgrade34");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade34", "Upgrade34" + e.getMessage());
		}
	}

}
