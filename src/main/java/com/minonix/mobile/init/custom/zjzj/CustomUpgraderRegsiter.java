/*
 * Verifies the app is running under the ZJZJ package name and hands back an empty, newly created
 * map of custom upgraders for it.
 */
package com.minonix.mobile.init.custom.zjzj;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {
    protected static final String ZJZJ = "com.zjzj.iportal";

    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {
        // The message names the package this register expects, which helps when the resource
        // points at the wrong register.
        if (!ctx.getPackageName().equals(ZJZJ)) {
            throw new RuntimeException("现场版本不是" + ZJZJ);
        }
        return new HashMap<>();
    }
}
