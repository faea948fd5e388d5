/*
 * Base for first-install setup and version bookkeeping: init() writes default data through
 * doInit() and then saves getNewVersion(), which later upgrade runs read back through
 * getOldVersion().
 */
package com.minonix.mobile.init.upgrader;

public abstract class AbstractInitializer {

	public abstract String getNewVersion();
	/** 获取以前保存的版本号，如果没有，则返回一个空String，不是null，且不全是空格或者回车*/
	public abstract String getOldVersion();
	/** 保存(新)版本号, 用于下次升级*/
	public abstract void saveVersion(String newVersion);
	
	/** 设置默认的app数据*/
	public abstract void doInit();
	
	/**
	 * 初始化数据
	 */
	public void init(){
		doInit();
		// Saved only after doInit returns, so if doInit throws, the old version stays and the next
		// start tries again.
		saveVersion(this.getNewVersion());
	}
}
