/*
 * An upgrade step that calls Initializer.init() only for ClientType_byau, ClientType_shiep and
 * ClientType_luas builds, and just logs for all others. ClientType_byau also appears in
 * Upgrade30's condition.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade31 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			if(Urls.TargetType == ConfigConstant.ClientType_byau ||
					Urls.TargetType == ConfigConstant.ClientType_shiep||
					Urls.TargetType == ConfigConstant.ClientType_luas){
				new Initializer(ctx).init();
				Log.e("Upgrade31", "Upgrade31");
			}
			Log.e("Upgrade31", "Upgrade31");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade31", "Upgrade31" + e.getMessage());
		}
	}

}
