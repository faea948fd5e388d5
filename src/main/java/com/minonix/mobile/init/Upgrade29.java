/*
 * An upgrade step that creates the ShortFunctionBar and SiteCategory tables through ORMLite on the
 * DBHelper connection source. Plain createTable fails on an existing table, and both calls share
 * one try block. So an existing ShortFunctionBar table also leaves SiteCategory uncreated, and the
 * error is only logged.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.ShortFunctionBar;
import com.minonix.iportal.db.news.SiteCategory;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade29 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), ShortFunctionBar.class);
			TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), SiteCategory.class);
			Log.e("Upgrade29", "Upgrade29");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade29", "Upgrade29" + e.getMessage());
		}
	}

}
