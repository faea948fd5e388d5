/*
 * Adds an INTEGER column canEnter, defaulting to 1, to six app tables, using raw SQLite ALTER
 * TABLE statements sent through each table's ORMLite DAO from DBHelper. Unlike the gated steps, it
 * runs for every target type. All six statements sit in one try block and run in sequence, so if
 * one throws, the tables after it stay unaltered, the success line is skipped, and the exception
 * goes to SeuLogUtil and Log.e.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade24_9 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context) {
		try {
			// 常用应用表，新增是否离线等属性字段 canEnter
			Dao<CacheApp, Long> cacheAppDao = DBHelper.getInstance(context)
					.getCacheAppDao();
			// executeRaw is used here only to run SQL on the shared database; the statement names
			// its own table and does not depend on the DAO's entity type. With Default 1, SQLite
			// gives existing rows the value 1 in the new column, so a row stored before the
			// upgrade reads canEnter = 1.
			cacheAppDao
					.executeRaw("alter table t_m_cacheapp add COLUMN canEnter INTEGER Default 1");

			// 微服务表，新增是否离线等属性字段 canEnter
			Dao<MicroApp, Long> microAppDao = DBHelper.getInstance(context)
					.getMicroAppDao();
			microAppDao
					.executeRaw("alter table t_m_microapp add COLUMN canEnter INTEGER Default 1");

			// 排序应用表，新增是否离线等属性字段 canEnter
			Dao<RankApp, Long> rankAppDao = DBHelper.getInstance(context)
					.getRankAppDao();
			rankAppDao
					.executeRaw("alter table t_m_rankapp add COLUMN canEnter INTEGER Default 1");

			// 顶上推荐表，新增是否离线等属性字段 canEnter
			Dao<RecoApp, Long> recoAppDao = DBHelper.getInstance(context)
					.getRecoAppDao();
			recoAppDao
					.executeRaw("alter table t_m_recoapp add COLUMN canEnter INTEGER Default 1");

			// 最新应用表，新增是否离线等属性字段 canEnter
			Dao<UpdateApp, Long> updateAppDao = DBHelper.getInstance(context)
					.getUpdateAppDao();
			updateAppDao
					.executeRaw("alter table t_m_updateapp add COLUMN canEnter INTEGER Default 1");

			// MicroApp-User中间表，新增是否离线等属性字段 canEnter
			Dao<UserMicroApp, String> userMicroAppDao = DBHelper.getInstance(context)
					.getUserMicroAppDao();
			// Last of the six statements; this DAO has a String key rather than Long, which makes
			// no difference to the ALTER.
			userMicroAppDao
					.executeRaw("alter table t_m_user_microapp add COLUMN canEnter INTEGER Default 1");

			
			// Reached only when all six ALTER statements succeed.
			Log.e("Upgrade24_9", "Upgrade24_9 升级成功");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_9", "Upgrade24_9" + e.getMessage());
		}

	}

}
