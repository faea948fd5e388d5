/*
 * For the suda client type only, this deletes every user-component row whose componentId is 7; for
 * other targets it just logs. Deleting is not an error when no row matches, and any SQL exception
 * is logged and swallowed.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade24_3 extends AbstractUpgrade implements IUpgrader{
	
	/**
	 * Assigned only inside the suda branch, so it stays null on other targets.
	 */
	Dao<UserComponent, String> userComDao;
	@Override
	protected void doUpdate(Context context) {
		
		try {
			if(Urls.TargetType == ConfigConstant.ClientType_suda){
				userComDao = DBHelper.getInstance(context).getUserComDao();
				userComDao.executeRaw("delete from t_m_user_component where componentId=7");
					
				Log.e("Upgrade24_3", "Upgrade24_3_  _suda" );	
			}			
			Log.e("Upgrade24_3", "Upgrade24_3");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_3", "Upgrade24_3"+e.getMessage());
		}
	}

}
