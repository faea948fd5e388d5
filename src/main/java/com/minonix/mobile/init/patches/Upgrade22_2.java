/*
 * Creates the push-message table. Any exception, such as the table already existing, is caught and
 * logged instead of stopping the caller.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade22_2 extends AbstractUpgrade implements IUpgrader{
	
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					PushMessage.class);
			
			Log.e("Upgrade22_2", "Upgrade22_2");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade22_2", "Upgrade22_2"+e.getMessage());
		}
	}

}
