/*
 * Runs Initializer.init only for the ClientType_zyful target and logs the class name on success.
 * Other targets do nothing.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade44 extends AbstractUpgrade implements IUpgrader {

	private Dao<User, Long> userDao = null;

	@Override
	protected void doUpdate(Context context){
		try{
			// The target comparison is the only gate. No stored version or flag is checked here.
			if(Urls.TargetType == ConfigConstant.ClientType_zyful){
				Initializer initializer = new Initializer(context);
				initializer.init();

				Log.e("Upgrade44", "Upgrade44");
			}
		}catch (Exception e){
			// Exceptions from init are logged through SeuLogUtil and Log and swallowed, so a
			// failed init does not propagate out of doUpdate.
			SeuLogUtil.error(e);
			Log.e("Upgrade44", "Upgrade44" + e.getMessage());
		}
	}
}
