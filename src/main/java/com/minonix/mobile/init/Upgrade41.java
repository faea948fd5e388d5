/*
 * For the ClientType_hfu target it runs Initializer.init. Every other target instead adds an
 * INTEGER publicType column to tbl_AppCategory with raw SQL through the AppCategory DAO.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade41 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context){
		try{
			if(Urls.TargetType == ConfigConstant.ClientType_hfu){
				Initializer initializer = new Initializer(context);
				initializer.init();
				
				Log.e("Upgrade41", "Upgrade41");
			}else {
				// ALTER TABLE ADD COLUMN fails if publicType already exists, so a second run lands
				// in the catch, which only logs. Existing rows get NULL in the new column, since
				// no default is given.
				DBHelper.getInstance(context).getAppCategoryDao().executeRaw("alter table tbl_AppCategory add COLUMN publicType INTEGER ");
				Log.e("Upgrade41", "Upgrade41");
			}
		}catch (Exception e){
			// Errors from either branch are logged, not rethrown.
			SeuLogUtil.error(e);
			Log.e("Upgrade41", "Upgrade41" + e.getMessage());
		}
	}
}
