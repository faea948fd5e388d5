/*
 * On ClientType_dfxy builds running on a device whose manufacturer reads huawei in any letter
 * case, it clears the persisted and cached preferences for both user and system, then resets the
 * current user through SeuMobileUtil. Every other target or device is left untouched.
 */
package com.minonix.mobile.init;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade43 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context){
		try{
			if(Urls.TargetType == ConfigConstant.ClientType_dfxy){
				
				String brand = Build.MANUFACTURER;
				// The null and empty checks come before toLowerCase. The match is exact after
				// lowercasing, so "HUAWEI" matches but "Huawei Device" does not.
				if(brand != null && brand.length() > 0
						&& brand.toLowerCase().equals("huawei")){
					// Persist and cache stores are cleared for both the user and system scopes
					// before the current user is reset.
					PreferenceUtil.getInstance(context).clearPersistUser();
					PreferenceUtil.getInstance(context).clearPersistSys();
					PreferenceUtil.getInstance(context).clearCacheUser();
					PreferenceUtil.getInstance(context).clearCacheSys();

					// updateUser receives an empty string before clearCurrentUser runs.
					SeuMobileUtil.updateUser("");
					SeuMobileUtil.clearCurrentUser();
					SeuMobileUtil.clearCurrentUser();
					
					Log.e("Upgrade43", "Upgrade43");
				}
			}
		}catch (Exception e){
			SeuLogUtil.error(e);
			Log.e("Upgrade43", "Upgrade43" + e.getMessage());
		}
	}
}
