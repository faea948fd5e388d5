/*
 * For ClientType_hhu builds only, calls clearCacheUser() on the context's PreferenceUtil instance
 * and writes a marker log line. The step name is then logged for every target, and any Exception
 * is caught and reported through SeuLogUtil and Log.e.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade24_8 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context) {
		try {
			if (Urls.TargetType  == ConfigConstant.ClientType_hhu) {
				// 清除缓存的用户信息
				PreferenceUtil.getInstance(context).clearCacheUser();
			
				Log.e("Upgrade24_8", "Upgrade24_8 unitC clear news");
			}
			Log.e("Upgrade24_8", "Upgrade24_8");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade24_8", "Upgrade24_8" + e.getMessage());
		}

	}

}
