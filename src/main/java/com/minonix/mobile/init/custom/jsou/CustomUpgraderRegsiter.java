/*
 * Returns the custom upgraders for the cn.edu.jsou.iportal package after verifying the package;
 * the returned map has no entries.
 */
package com.minonix.mobile.init.custom.jsou;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String JSOU = "cn.edu.jsou.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // A mismatch throws a RuntimeException whose message appends the expected package name, so
        // logs show which site was expected.
        if (!ctx.getPackageName().equals(JSOU)) {
            throw new RuntimeException("现场版本不是" + JSOU);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
