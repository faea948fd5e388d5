/*
 * Gives the cn.edu.nchs.iportal package its custom upgraders: none are registered, so the result
 * is an empty map once the package check passes.
 */
package com.minonix.mobile.init.custom.nchs;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {
    protected static final String NCHS = "cn.edu.nchs.iportal";

    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // The package name must match NCHS exactly, or a RuntimeException is thrown.
        if (!ctx.getPackageName().equals(NCHS)) {
            throw new RuntimeException("现场版本不是" + NCHS);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }

}
