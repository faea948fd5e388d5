/*
 * An upgrade step that brings in the five Science news tables. ClientType_suda builds call
 * Initializer.init() instead, and Initializer's createAllTable already lists all five Science
 * classes. Every other build creates the five tables one by one through ORMLite.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceArticle;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.db.news.ScienceSite;
import com.minonix.iportal.db.news.ScienceSiteCategory;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade32 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {
			if(Urls.TargetType == ConfigConstant.ClientType_suda){
				new Initializer(ctx).init();
			}else {
				// Plain createTable throws on an existing table. If any of these five already
				// exists, the ones after it in this list are skipped and the exception is only
				// logged.
				TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), ScienceArticle.class);
				TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), ScienceNavigationRss.class);
				TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), ScienceRssOption.class);
				TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), ScienceSite.class);
				TableUtils.createTable(DBHelper.getInstance(ctx).getConnectionSource(), ScienceSiteCategory.class);
			}
			Log.e("Upgrade32", "Upgrade32");

		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade32", "Upgrade32" + e.getMessage());
		}
	}

}
