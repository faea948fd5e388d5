/*
 * An upgrade step that adds an htmlUrl VARCHAR column to t_m_right_function by raw ALTER TABLE. If
 * the column already exists SQLite throws, and the catch only logs the error.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade28 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			DBHelper.getInstance(ctx).getRightFunctionDao().executeRaw("alter table t_m_right_function add COLUMN htmlUrl VARCHAR");
			Log.e("Upgrade28", "Upgrade28");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade28", "Upgrade28" + e.getMessage());
		}
	}

}
