/*
 * Migrates the app tables to a new schema by creating the user-app table, adding columns to the
 * micro-app table, rebuilding that table from its own rows, and recreating the cache, rank and
 * reco tables empty. Every step runs inside one try block, so the first exception skips all later
 * steps and is only logged, never rethrown to the caller.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

import java.util.List;

public class Upgrade22 extends AbstractUpgrade implements IUpgrader{
	
	/**
	 * Set inside doUpdate and reused after the micro-app table is dropped and recreated.
	 */
	private Dao<MicroApp, Long> microAppDao = null;
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					UserMicroApp.class);
			
			microAppDao = DBHelper.getInstance(context).getMicroAppDao();
			microAppDao.executeRawNoArgs("alter table t_m_microapp add COLUMN isTop smallint");
			
			// This is a string comparison, not a numeric one: the first characters '2' are equal,
			// then '6' against '2' gives a positive result, so this branch always runs.
			if("26".compareTo("22.3")>=0){
				microAppDao.executeRawNoArgs("alter table t_m_microapp add COLUMN fixed INTEGER Default 0");
			}
			
			// Rows are read into memory before the drop below, because without this the rebuild
			// would lose every existing micro-app.
			List<MicroApp> microApps = microAppDao.queryForAll();
			
			TableUtils.dropTable(
					DBHelper.getInstance(context).getConnectionSource(),
					MicroApp.class, true);
			TableUtils.createTable(
					DBHelper.getInstance(context).getConnectionSource(),
					MicroApp.class);
			
			// Each saved row goes back into the fresh table and also gets a user-app entry; an
			// empty list leaves both tables empty.
			for(MicroApp microApp : microApps){
				microAppDao.createOrUpdate(microApp);
				AppOperationUtil.createUserApp(microApp);
			}
			
			// The cache, rank and reco tables are dropped with errors ignored and recreated empty,
			// so their old rows are not kept.
			TableUtils.dropTable(DBHelper.getInstance(context).getConnectionSource(),
					CacheApp.class, true);
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					CacheApp.class);
			
			TableUtils.dropTable(DBHelper.getInstance(context).getConnectionSource(),
					RankApp.class, true);
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					RankApp.class);
			
			TableUtils.dropTable(DBHelper.getInstance(context).getConnectionSource(),
					RecoApp.class, true);
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					RecoApp.class);
			
			SeuMobileUtil.clearCurrentUser();
			
			//清理缓存
			PreferenceUtil.getInstance(context).clearCacheSys();
			
			
			Log.e("Upgrade22", "Upgrade22");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade22", "Upgrade22"+e.getMessage());
		}
	}

}
