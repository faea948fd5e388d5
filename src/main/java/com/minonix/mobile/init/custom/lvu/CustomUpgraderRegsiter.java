/*
 * Returns an empty string-keyed map of custom upgraders for the cn.edu.lvu.iportal package,
 * throwing first if the app runs under another package.
 */
package com.minonix.mobile.init.custom.lvu;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String LVU = "cn.edu.lvu.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        if (!ctx.getPackageName().equals(LVU)) {
            throw new RuntimeException("现场版本不是" + LVU);
        }

        // A new HashMap is built on each call, so a caller that adds to it does not affect later
        // calls.
        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
