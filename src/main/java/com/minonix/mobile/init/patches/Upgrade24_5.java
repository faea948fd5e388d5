/*
 * Runs an Initializer's init() on the given context only when Urls.TargetType equals
 * ClientType_suda, which is a narrower gate than the sudy-or-suda check of the 24_4 step. Every
 * other target just logs the step name, and any Exception is caught and reported through
 * SeuLogUtil and Log.e instead of being rethrown.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractInitializer;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade24_5 extends AbstractUpgrade implements IUpgrader {

	Dao<UserComponent, String> userComDao;

	@Override
	protected void doUpdate(Context context) {
		try {
			// 清空所有缓存数据
			if(Urls.TargetType  == ConfigConstant.ClientType_suda) {
				AbstractInitializer initer = new Initializer(context);
				initer.init();
			    Log.e("Upgrade24_5", "Upgrade24_5_" + "  unitA clear all");
			}
			// Logged whether or not the branch ran, as long as init() did not throw.
			Log.e("Upgrade24_5", "Upgrade24_5");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_5", "Upgrade24_5" + e.getMessage());
		}

	}

}
