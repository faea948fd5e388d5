/*
 * Creates the user-component table, adds a fixed column to the component table, and then builds
 * one user component from each stored component. A failure at any step ends the upgrade there and
 * is logged, not rethrown.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

import java.util.List;

public class Upgrade22_1 extends AbstractUpgrade implements IUpgrader{
	
	private Dao<Component, Long> comDao = null;
	
	@Override
	protected void doUpdate(Context context) {
		
		try {
			TableUtils.createTable(DBHelper.getInstance(context).getConnectionSource(),
					UserComponent.class);
			
			comDao = DBHelper.getInstance(context).getComponentDao();
			
			// Strings compare character by character, and '6' is greater than '2', so the ALTER
			// always runs.
			if("26".compareTo("22.3")>=0){
				comDao.executeRaw("alter table t_m_component add COLUMN fixed INTEGER Default 0");
			}
			List<Component> components = comDao.queryForAll();
			// An empty component table creates no user components.
			for(Component com : components){
				UserComponent userCom = new UserComponent(com);
				AppOperationUtil.createUserCom(userCom);
			}
			
			Log.e("Upgrade22_1", "Upgrade22_1");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade22_1", "Upgrade22_1"+e.getMessage());
		}
	}

}
