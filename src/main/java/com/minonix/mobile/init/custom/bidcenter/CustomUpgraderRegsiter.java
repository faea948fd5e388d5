/*
 * Builds the custom upgrader map for the com.bidcenter.iportal package after checking the running
 * package; no entries are added, so callers get an empty map.
 */
package com.minonix.mobile.init.custom.bidcenter;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String BIDCENTER = "com.bidcenter.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // The equals check is exact and case-sensitive, so a build with any other package id
        // throws instead of returning.
        if (!ctx.getPackageName().equals(BIDCENTER)) {
            throw new RuntimeException("现场版本不是" + BIDCENTER);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
