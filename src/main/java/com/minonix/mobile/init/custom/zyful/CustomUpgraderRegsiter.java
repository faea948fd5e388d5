/*
 * Confirms the context's package name is ZYFUL and returns a fresh empty map, meaning no custom
 * step runs after any version's doUpdate.
 */
package com.minonix.mobile.init.custom.zyful;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {
    protected static final String ZYFUL = "cn.edu.zyful.iportal";

    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {
        // Any mismatch throws before a map is returned, so nothing is merged into
        // Upgrader.customUpgraders.
        if (!ctx.getPackageName().equals(ZYFUL)) {
            throw new RuntimeException("现场版本不是" + ZYFUL);
        }
        return new HashMap<>();
    }
}
