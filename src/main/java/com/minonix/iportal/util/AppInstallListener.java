/*
 * Callback for an app install: success must be handled, failure is optional.
 */
package com.minonix.iportal.util;

public abstract class AppInstallListener {
	
	/**
	 * 安装应用成功
	 */
	public abstract void onInstallSuccess();
	/**
	 * 安装应用失败
	 */
	public void onInstallFailure(){};
}
