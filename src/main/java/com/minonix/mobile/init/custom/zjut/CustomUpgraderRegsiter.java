/*
 * Returns the custom upgraders for this deployment, which is an empty map, and only runs inside
 * the matching package.
 */
package com.minonix.mobile.init.custom.zjut;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister{
	protected static final String ZJUT = "cn.edu.calvilor.iportal";

	@Override
	public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {
		// If the running package name is not ZJUT, this throws instead of returning, so a
		// mismatched build stops here.
		if (!ctx.getPackageName().equals(ZJUT)) {
			//保证现场版本与其一致
			throw new RuntimeException("现场版本不是"+ZJUT);
		}
		Map<String,ICustomUpgrader> result = new HashMap<String,ICustomUpgrader>();
		
		return result;
	}

}
