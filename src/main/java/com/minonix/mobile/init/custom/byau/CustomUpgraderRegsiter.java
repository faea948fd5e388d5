/*
 * Returns the custom upgraders for the byau build, keyed by string, only when the running app's
 * package name is exactly cn.edu.byau.iportal. The map it returns is empty, so no custom steps are
 * registered.
 */
package com.minonix.mobile.init.custom.byau;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {
    protected static final String BYAU = "cn.edu.byau.iportal";
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context context) {
        if (context.getPackageName().equals(BYAU)) {
            Map<String, ICustomUpgrader> customUpgraders = new HashMap<String, ICustomUpgrader>();
            return customUpgraders;
        } else {
            // Any other package name throws a RuntimeException whose message names the expected
            // package, so calling this register from another build fails immediately.
            throw new RuntimeException("现场版本不是cn.edu.byau.iportal");
        }
    }

}
