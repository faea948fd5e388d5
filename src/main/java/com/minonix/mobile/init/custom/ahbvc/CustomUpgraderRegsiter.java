/*
 * Returns the site-specific upgraders for the cn.ahbvc.iportal package as a string-keyed map; the
 * map holds no entries, so this site registers no custom upgrade step.
 */
package com.minonix.mobile.init.custom.ahbvc;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String AHGS = "cn.ahbvc.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // Only the matching package passes; any other package name aborts with a RuntimeException
        // whose message names the expected one.
        if (!ctx.getPackageName().equals(AHGS)) {
            throw new RuntimeException("现场版本不是" + AHGS);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
