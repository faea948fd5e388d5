/*
 * Adds an integer type column to t_m_appcategory and a categoryIds column to the micro, cache,
 * rank, recommended and update app tables. It then resets the cached "Update_App_List" value to 0.
 * All statements share one try, so the first ALTER that fails, for example on a column that
 * already exists, skips the remaining ALTERs and the reset. The error is logged through SeuLogUtil
 * and Log.e.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade21_8 extends AbstractUpgrade implements IUpgrader {
	// 应用表(微应用)
	private Dao<MicroApp, Long> microAppDao = null;
	// 缓存应用
	private Dao<CacheApp, Long> cacheAppDao = null;
	// 排行
	private Dao<RankApp, Long> rankAppDao = null;
	//推荐
	private Dao<RecoApp, Long> recoAppDao = null;
	//更新应用
	private Dao<UpdateApp, Long> updateAppDao = null;
	@SuppressWarnings("unchecked")
	@Override
	protected void doUpdate(Context context) {
		try {
			// 应用类别表
			Dao<AppCategory, Long> cateDao = DBHelper.getInstance(context).getAppCategoryDao();
			// Each executeRaw here is called directly, with no per-statement catch like
			// Upgrade21's addColumn.
			cateDao.executeRaw("alter table t_m_appcategory add COLUMN type INTEGER");
			
			microAppDao = DBHelper.getInstance(context).getMicroAppDao();
			cacheAppDao = DBHelper.getInstance(context).getCacheAppDao();
			rankAppDao = DBHelper.getInstance(context).getRankAppDao();
			recoAppDao = DBHelper.getInstance(context).getRecoAppDao();
			updateAppDao = DBHelper.getInstance(context).getUpdateAppDao();
			
			microAppDao.executeRaw("alter table t_m_microapp add COLUMN categoryIds VARCHAR");
			cacheAppDao.executeRaw("alter table t_m_cacheapp add COLUMN categoryIds VARCHAR");
			rankAppDao.executeRaw("alter table t_m_rankapp add COLUMN categoryIds VARCHAR");
			recoAppDao.executeRaw("alter table t_m_recoapp add COLUMN categoryIds VARCHAR");
			updateAppDao.executeRaw("alter table t_m_updateapp add COLUMN categoryIds VARCHAR");
			
			// Written as a long through saveCacheUser, and only after all six ALTERs have
			// succeeded.
			PreferenceUtil.getInstance(context).saveCacheUser("Update_App_List", 0L); 
			
			Log.e("Upgrade21_8", "Upgrade21_8");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade21_8", "Upgrade21_8" + e.getMessage());
		}
	}
}
