/*
 * Returns the custom upgraders for the cn.edu.hhu.iportal package; it reuses the gench package's
 * GenchCustom22_1 step instead of defining its own.
 */
package com.minonix.mobile.init.custom.hhu;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;
import com.minonix.mobile.init.custom.gench.GenchCustom22_1;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String HHU = "cn.edu.hhu.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        // Any other package name throws, so the map is returned only when the package is
        // cn.edu.hhu.iportal.
        if (!ctx.getPackageName().equals(HHU)) {
            throw new RuntimeException("现场版本不是" + HHU);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();
        // The key "22.1" maps to a new GenchCustom22_1 instance on each call.
        result.put("22.1", new GenchCustom22_1());


        return result;
    }
}
