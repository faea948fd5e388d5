/*
 * Gives the cn.edu.bjut.iportal build its custom upgraders; it throws for other packages and
 * otherwise returns an empty map.
 */
package com.minonix.mobile.init.custom.bjut;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String BJUT = "cn.edu.bjut.iportal";

    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // Fails fast with a RuntimeException when the context's package differs from BJUT, before
        // any map is created.
        if (!ctx.getPackageName().equals(BJUT)) {
            throw new RuntimeException("现场版本不是" + BJUT);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        return result;
    }
}
