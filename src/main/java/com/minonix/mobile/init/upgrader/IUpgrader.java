package com.minonix.mobile.init.upgrader;

/**
 * Implementations must save toVersion on success, because callers in a chain reread the stored
 * version afterwards.
 */
public interface IUpgrader {

	/**
	 * 升级到指定版本, 封装所有执行过程
	 * @param fromVersion 升级之前的旧版本号
	 * @param toVersion 升级之后的新版本号，这次新版本号
	 * @param initer 初始化器
	 * @param chain 调用链，顾名思义用于迭代升级
	 * @throws CannotUpgradeException 不能升级
	 */
	void upgrade(String fromVersion, String toVersion, AbstractInitializer initer, UpgraderChain chain) throws CannotUpgradeException;
}
