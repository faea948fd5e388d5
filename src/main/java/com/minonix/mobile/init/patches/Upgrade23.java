/*
 * Adds a fixed integer column, default 0, to the micro-app, cache, rank, reco, update-app,
 * component and user tables, creates the collect-app table, and then reruns the Initializer. Each
 * ALTER is guarded by a lookup in sqlite_master, so the step can run on a database that already
 * has the column. The Initializer runs only if every schema step before it succeeded, because any
 * exception jumps straight to the catch, which logs and swallows it.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractInitializer;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade23 extends AbstractUpgrade implements IUpgrader{
	
	/**
	 * These hold DAOs fetched at the start of doUpdate and keep no state between calls.
	 */
	private Dao<MicroApp, Long> microAppDao = null;
	private Dao<CacheApp, Long> cacheAppDao = null;
	private Dao<RankApp, Long> rankAppDao = null;
	private Dao<RecoApp, Long> recoAppDao = null;
	private Dao<UpdateApp, Long> updateAppDao = null;
	
	private Dao<Component, Long> comDao = null;
	private Dao<UserMicroApp, String> userAppDao = null;
	private Dao<UserComponent, String> userComDao = null;
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			
			microAppDao = DBHelper.getInstance(context).getMicroAppDao();
			cacheAppDao = DBHelper.getInstance(context).getCacheAppDao();
			rankAppDao = DBHelper.getInstance(context).getRankAppDao();
			recoAppDao = DBHelper.getInstance(context).getRecoAppDao();
			updateAppDao = DBHelper.getInstance(context).getUpdateAppDao();
			comDao = DBHelper.getInstance(context).getComponentDao();
			userAppDao = DBHelper.getInstance(context).getUserMicroAppDao();
			userComDao = DBHelper.getInstance(context).getUserComDao();
			
			
			//判断fixed字段是否已经添加，若未添加才执行添加
			long fixedCount = microAppDao.queryRawValue("select count(*) from sqlite_master where name='t_m_microapp' and sql like '%fixed%'; ");
			Log.d("doUpdate23", fixedCount+"");
			// The count is the number of sqlite_master rows for t_m_microapp whose CREATE text
			// contains "fixed", and 0 means no such column. This one check decides all four
			// ALTERs: if the micro-app table already has the column (count 1), none of the four
			// tables is altered.
			if(fixedCount == 0){
				microAppDao.executeRaw("alter table t_m_microapp add COLUMN fixed INTEGER Default 0");
				cacheAppDao.executeRaw("alter table t_m_cacheapp add COLUMN fixed INTEGER Default 0");
				rankAppDao.executeRaw("alter table t_m_rankapp add COLUMN fixed INTEGER Default 0");
				recoAppDao.executeRaw("alter table t_m_recoapp add COLUMN fixed INTEGER Default 0");
			}

			// Runs only when the column is not already there on the update-app table.
			long updateAppFixedCount = microAppDao.queryRawValue("select count(*) from sqlite_master where name='t_m_updateapp' and sql like '%fixed%'; ");
			// This check is separate, so the update-app table gets the column even when the first
			// four tables already had it.
			if(updateAppFixedCount == 0){
				updateAppDao.executeRaw("alter table t_m_updateapp add COLUMN fixed INTEGER Default 0");
			}
			
			// The query runs through microAppDao, but sqlite_master covers the whole database, so
			// it can count for any table.
			long componentFixedCount = microAppDao.queryRawValue("select count(*) from sqlite_master where name='t_m_component' and sql like '%fixed%'; ");
			Log.d("doUpdate23 fixedCount", componentFixedCount+"");
			if(componentFixedCount == 0){
				comDao.executeRaw("alter table t_m_component add COLUMN fixed INTEGER Default 0");
			}
			
			// LIKE '%fixed%' matches the text anywhere in the table's CREATE statement, so any
			// column whose name contains it also counts as present.
			long userMicroAppFixedCount = microAppDao.queryRawValue("select count(*) from sqlite_master where name='t_m_user_microapp' and sql like '%fixed%'; ");
			Log.d("doUpdate23 fixedCount", componentFixedCount+"");
			if(userMicroAppFixedCount == 0){
				userAppDao.executeRaw("alter table t_m_user_microapp add COLUMN fixed INTEGER Default 0");
			}
			
			long userComUpdateFixedCount = microAppDao.queryRawValue("select count(*) from sqlite_master where name='t_m_user_component' and sql like '%fixed%'; ");
			Log.d("doUpdate23 fixedCount", componentFixedCount+"");
			if(userComUpdateFixedCount == 0){
				userComDao.executeRaw("alter table t_m_user_component add COLUMN fixed INTEGER Default 0");
			}
			
			// The table is created without an existence check; if it is already there, the
			// exception skips the Initializer below.
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					CollectApp.class);
			
			Log.e("Upgrade23", "Upgrade23");

			//重新初始化配置
			AbstractInitializer initer = new Initializer(context);
			// This runs last, after all the schema changes above are done.
			initer.init();
			
			Log.e("Upgrade23", "change is big, clear all and start");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade23", "Upgrade23"+e.getMessage());
		}
	}

}
