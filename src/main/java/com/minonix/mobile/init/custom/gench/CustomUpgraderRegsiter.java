/*
 * Maps version strings to the custom upgraders for the cn.edu.gench.iportal package and rejects
 * any other package with a RuntimeException.
 */
package com.minonix.mobile.init.custom.gench;

import android.content.Context;

import com.minonix.mobile.init.upgrader.ICustomUpgrader;
import com.minonix.mobile.init.upgrader.ICustomUpgraderRegister;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个类里面注册了针对该现场进行的版本更新
 *      */
public class CustomUpgraderRegsiter implements ICustomUpgraderRegister {

    protected static final String JQXY = "cn.edu.gench.iportal";

    /**
     * 得到所有的针对该现场的升级器
     */
    @Override
    public Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx) {

        if (!ctx.getPackageName().equals(JQXY)) {
            throw new RuntimeException("现场版本不是" + JQXY);
        }

        Map<String, ICustomUpgrader> result = new HashMap<String, ICustomUpgrader>();
        // Registers GenchCustom22_1 under the key "22.1"; a second put with the same key would
        // replace it, because a HashMap keeps one value per key.
        result.put("22.1", new GenchCustom22_1());


        return result;
    }
}
