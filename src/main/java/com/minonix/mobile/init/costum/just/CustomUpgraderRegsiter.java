/*
 * Returns the site-specific upgraders for the cn.edu.just.iportal package, keyed by string; the
 * map is empty, so no custom step is registered for this site.
 */
package com.minonix.mobile.init.costum.just;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String JUST = "cn.edu.just.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // Guards against running under another package: a mismatch throws a RuntimeException, and
        // a null context fails with a NullPointerException before the comparison.
        if (!ctx.getPackageName().equals(JUST)) {
            throw new RuntimeException("现场版本不是" + JUST);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
