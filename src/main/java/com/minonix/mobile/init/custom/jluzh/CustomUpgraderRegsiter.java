/*
 * Supplies the custom upgraders for the com.jluzh.iportal package, sharing the GenchCustom22_1
 * step from the gench package under the same "22.1" key.
 */
package com.minonix.mobile.init.custom.jluzh;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;
import com.minonix.mobile.init.custom.gench.GenchCustom22_1;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String JLUZH = "com.jluzh.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {
        // A mismatched package aborts with a RuntimeException before any upgrader is created.
        if (!ctx.getPackageName().equals(JLUZH)) {
            throw new RuntimeException("现场版本不是" + JLUZH);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();

        // A fresh GenchCustom22_1 is created on each call, so no instance is shared with other
        // sites' maps.
        result.put("22.1", new GenchCustom22_1());


        return result;
    }
}
