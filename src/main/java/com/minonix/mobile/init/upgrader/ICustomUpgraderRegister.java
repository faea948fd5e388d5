/*
 * Implemented once per build and named in a string resource; Upgrader instantiates it
 * reflectively, so it needs a public no-argument constructor.
 */
package com.minonix.mobile.init.upgrader;

import android.content.Context;

import java.util.Map;

/**
 * 注册自定义的版本升级完成后回调方法
 */
public interface ICustomUpgraderRegister {

	Map<String, ICustomUpgrader> getCustomUpgraders(Context ctx);
}
