/*
 * For ClientType_zyful builds only, clears the persisted login through PreferenceUtil, then
 * empties the Department, DepartmentUser and User tables with ORMLite's TableUtils on DBHelper's
 * connection source. These steps run in that order inside an inner try, so a failure at one step
 * skips the steps after it and the unitB log line. Because the inner catch does nothing, such a
 * failure is not reported through SeuLogUtil.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;
import com.minonix.iportal.util.constant.ConfigConstant;

public class Upgrade24_6 extends AbstractUpgrade implements IUpgrader {

	Dao<UserComponent, String> userComDao;

	@Override
	protected void doUpdate(Context context) {
		try {
			if (Urls.TargetType  == ConfigConstant.ClientType_zyful) {
				try {
					// 清除登录持久化信息
					PreferenceUtil.getInstance(context).clearPersistUser();
				
					// 清空通讯录
					TableUtils.clearTable(DBHelper.getInstance(context)
							.getConnectionSource(), Department.class);
					// clearTable deletes the rows but keeps the table itself, so later DAO use
					// still finds an empty table.
					TableUtils.clearTable(DBHelper.getInstance(context)
							.getConnectionSource(), DepartmentUser.class);
					TableUtils.clearTable(DBHelper.getInstance(context)
							.getConnectionSource(), User.class);
				    Log.e("Upgrade24_6", "Upgrade24_6  unitB clear constact");
				} catch (Exception e) {

				}
			}
			// Written after the gated branch even when the inner catch absorbed a failure, so it
			// does not confirm that the tables were emptied.
			Log.e("Upgrade24_6", "Upgrade24_6");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_6", "Upgrade24_6" + e.getMessage());
		}

	}

}
