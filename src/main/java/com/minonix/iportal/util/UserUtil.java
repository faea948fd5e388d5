/*
 * Builds a display string of a user's department names: the ORMLite DAOs from DBHelper find
 * DepartmentUser rows whose userId equals uid, then load each Department by its deptId.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;

import java.util.List;

public class UserUtil {

	public static String queryDepartmentNamesForUid(Context context, long uid) {

		String result = "";

		try {
			Dao<DepartmentUser, Long> departmentUserDao = null;
			departmentUserDao = DBHelper.getInstance(context)
					.getDepartmentUserDao();

			Dao<Department, Long> departmentDao = DBHelper.getInstance(context)
					.getDeptDao();

			List<DepartmentUser> deptUserList = departmentUserDao
					.queryBuilder().where().eq("userId", uid).query();

			for (int i = 0; i < deptUserList.size(); i++) {
				Department department = departmentDao.queryForId(deptUserList
						.get(i).getDeptId());
				if (department != null) {
					// Each name is followed by three spaces, so "Sales" and "HR" give "Sales   HR
					// ". Missing departments are skipped, and after an exception the names
					// gathered so far are returned.
					result += department.getName() + "   ";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

		return result;
	}
}
