/*
 * Provides the custom upgraders for the cn.edu.norlavan.iportal package, held in the LDXY
 * constant; nothing is registered, so an empty map comes back.
 */
package com.minonix.mobile.init.custom.ldxy;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String LDXY = "cn.edu.norlavan.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // Throws a RuntimeException for every other package, so calling this from a different
        // site's build fails.
        if (!ctx.getPackageName().equals(LDXY)) {
            throw new RuntimeException("现场版本不是" + LDXY);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
