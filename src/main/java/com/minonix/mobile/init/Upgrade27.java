/*
 * An upgrade step that branches on Urls.TargetType. ClientType_njppcc builds call
 * Initializer.init(). Every other build clears the persistent user preferences and then adds a
 * userId VARCHAR column to t_m_cluster by raw ALTER TABLE.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

/**
 * 添加其他版本的用户ID
 *
 */
public class Upgrade27 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context ctx) {
		try {

			if(Urls.TargetType == ConfigConstant.ClientType_njppcc){
				new Initializer(ctx).init();
			}else {
				PreferenceUtil.getInstance(ctx).clearPersistUser();

				// SQLite rejects adding a column that already exists, so a rerun throws here. The
				// catch only logs it, and the preferences cleared just before stay cleared.
				DBHelper.getInstance(ctx).getClusterDao().executeRaw("alter table t_m_cluster add COLUMN userId VARCHAR");
			}

			Log.e("Upgrade27", "Upgrade27");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade27", "Upgrade27" + e.getMessage());
		}
	}

}
