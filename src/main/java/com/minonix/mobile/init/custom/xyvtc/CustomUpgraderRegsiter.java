/*
 * Returns the custom upgrader map for the XYVTC build, which is empty; any other app package name
 * raises a RuntimeException instead.
 */
package com.minonix.mobile.init.custom.xyvtc;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {
    protected static final String XYVTC = "cn.edu.xyvtc.iportal";

    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {
        if (!ctx.getPackageName().equals(XYVTC)) {
            throw new RuntimeException("现场版本不是" + XYVTC);
        }
        // Upgrader merges this with putAll, so an empty map adds no entries to customUpgraders.
        return new HashMap<>();
    }
}
