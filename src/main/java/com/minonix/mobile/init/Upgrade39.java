/*
 * Creates the HistoryRecord table with ORMLite's TableUtils on the DBHelper connection source for
 * every target except ClientType_szitu. It then logs the class name, and any failure is logged
 * instead of thrown.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.HistoryRecord;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade39 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context){
		try{
			// target 333 skips creating this table
			if (Urls.TargetType != ConfigConstant.ClientType_szitu) {
				// TableUtils.createTable issues a plain CREATE TABLE, so it throws if the table
				// already exists. The catch below then logs the error and the step still returns
				// normally.
				TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(), HistoryRecord.class);
			}
			
			Log.e("Upgrade39", "Upgrade39");
		}catch (Exception e){
			// A failed create skips the success log line above, so only this entry records the
			// step.
			SeuLogUtil.error(e);
			Log.e("Upgrade39", "Upgrade39" + e.getMessage());
		}
	}
}
