/*
 * Runs one registered upgrade step from fromVersion to toVersion. If the saved version is not
 * fromVersion yet, it first runs the chain of earlier steps, which recursively bring the saved
 * version up to fromVersion. After that it runs doUpdate, then any custom upgrader keyed by
 * toVersion, and then saves toVersion so that the step that called it finds its own fromVersion.
 */
package com.minonix.mobile.init.upgrader;

import android.content.Context;

import com.minonix.mobile.init.Initializer;

public abstract class AbstractUpgrade implements IUpgrader {
	
	protected static final String FDDX = "cn.edu.fudan.iportal";
	protected static final String DNDX = "cn.edu.seu.iportal";
	protected static final String JTDX = "cn.edu.sjtu.iportal";
	protected static final String KYDX = "cn.edu.cumt.iportal";
	protected static final String SHJK = "com.shvtc.iportal";
	protected static final String SHOW = "com.minonix.show";
	protected static final String SUDY = "com.minonix.sudy";

	@Override
	public void upgrade(String fromVersion, String toVersion, AbstractInitializer initer, UpgraderChain chain) throws CannotUpgradeException {

		// 升级之前，之前的前一个版本号
		String oldVersion = initer.getOldVersion();
		// The cast requires initer to be an Initializer; a ClassCastException here falls into the
		// general catch in Upgrader.init.
		Context ctx = ((Initializer) initer).getCtx();

		// Direct case: the installed version is exactly this step's starting point, so no earlier
		// step is needed.
		if (fromVersion.equals(oldVersion)) {
			// 如果与当前的版本号(oldVersion, 客户端已安装版本号)，一致，则更新
			doUpdate(ctx);
			{ // customUpgraders
				ICustomUpgrader upgrader = findCustomUpgrader(toVersion);
				if (null != upgrader) {
					upgrader.doUpdate(ctx);
				}
			}
			// Saving toVersion is what lets the calling step's fromVersion check succeed after the
			// chain returns.
			initer.saveVersion(toVersion);
		} else {
			// 如果版本号不一致(oldVersion, 客户端已安装版本号)，没有调用链则不能升级
			if (chain == null) throw new CannotUpgradeException();
			
			// Recursion runs older steps first; each one saves its own toVersion before returning
			// here.
			chain.doUpgrade();
			
			// 调用链中的升级回调保存了新版本后的oldVersion
			String newOldVersion = initer.getOldVersion();
			// After the chain, the saved version must equal fromVersion; any other value means the
			// chain ended without reaching this step's start.
			if (fromVersion.equals(newOldVersion)) {
				doUpdate(ctx);
				
				{ // customUpgraders
					ICustomUpgrader upgrader = findCustomUpgrader(toVersion);
					if (null != upgrader) {
						upgrader.doUpdate(ctx);
					}
				}
				initer.saveVersion(toVersion);
			} else {
				throw new RuntimeException("未知的旧版本:" + newOldVersion);
			}
		}
	}

	/** 按目标版本号查找已注册的customUpgrader */
	private ICustomUpgrader findCustomUpgrader(String toVersion) {
		// Keyed by target version; returns null when no custom upgrader is registered for it, and
		// the caller then skips the custom step.
		return Upgrader.customUpgraders.get(toVersion);
	}

	/** 从fromVersion 到  toVersion 的更新动作*/
	protected abstract void doUpdate(Context ctx);

}
