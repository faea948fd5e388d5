/*
 * Describes one upgrade step from updateForVersion to newVersion. The upgrader can be supplied as
 * an instance, as a Class or as a class name, and getUpgrader resolves it on first use and caches
 * it. The remaining fields are informational and none of the shown code reads them.
 */
package com.minonix.mobile.init.upgrader;

import com.minonix.iportal.util.SeuLogUtil;

public class UpgraderReg {
	
	/** 当前版本号，系统更新前的版本，可以称为旧版本*/
	private String updateForVersion;
	/** 系统更新成功后，保存的版本号*/
	private String newVersion;
	/** 升级器*/
	private IUpgrader upgrader;
	/**
	 * Set directly or from the upgrader; getUpgrader fills it in from upgraderClassName when it is
	 * missing.
	 */
	private Class<? extends IUpgrader> upgradeClass;
	private String upgraderClassName;
	/** 该版本对应Svn上的版本号*/
	private int newSvnVersion;
	/** 备注、备忘录*/
	private String remark;
	
	/**
	 * Only the name is stored; class loading is deferred until getUpgrader, so a wrong name fails
	 * at upgrade time, not at registration.
	 */
	public UpgraderReg(String updateForVersion, String newVersion, String upgraderClassName, int newSvnVersion, String remark) {
		this.updateForVersion = updateForVersion;
		this.newVersion = newVersion;
		this.upgraderClassName = upgraderClassName;
		this.newSvnVersion = newSvnVersion;
		this.remark = remark;
	}
	
	/**
	 * The instance must be non-null, because its class and name are taken from it here.
	 */
	public UpgraderReg(String updateForVersion, String newVersion, IUpgrader upgrader, int newSvnVersion, String remark){
		this.updateForVersion = updateForVersion;
		this.newVersion = newVersion;
		this.upgrader = upgrader;
		this.upgradeClass = upgrader.getClass();
		this.upgraderClassName = upgrader.getClass().getName();
		this.newSvnVersion = newSvnVersion;
		this.remark = remark;
	}
	
	/**
	 * Instantiation is deferred; getUpgrader creates the instance with the no-argument
	 * constructor.
	 */
	public UpgraderReg(String updateForVersion, String newVersion, Class<? extends IUpgrader> updraderClass, int newSvnVersion, String remark) {
		this.updateForVersion = updateForVersion;
		this.newVersion = newVersion;
		this.upgradeClass = updraderClass;
		this.upgraderClassName = upgradeClass.getName();
		this.newSvnVersion = newSvnVersion;
		this.remark = remark;
	}
	
	/***** automatic creation getter & setter method. *****/
	
	/** 获取从哪个旧版本的更新*/
	public String getUpdateForVersion() {
		return updateForVersion;
	}
	
	public void setUpdateForVersion(String updateForVersion) {
		this.updateForVersion = updateForVersion;
	}

	/** 获取升级到哪个版本 */
	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public int getNewSvnVersion() {
		return newSvnVersion;
	}

	public void setNewSvnVersion(int newSvnVersion) {
		this.newSvnVersion = newSvnVersion;
	}
	
	/**
	 * Resolution order: cached instance, then the stored Class, then a class loaded by name. Each
	 * reflective failure is logged and rethrown as a RuntimeException, which the general catch in
	 * Upgrader.init turns into the reset prompt.
	 */
	public IUpgrader getUpgrader(){
		 if (upgrader == null){
			 if (upgradeClass != null){
				 try {
					 upgrader = upgradeClass.newInstance();
				 } catch( InstantiationException e ) {
					 SeuLogUtil.error(e);
					 throw new RuntimeException(e);
				 } catch( IllegalAccessException e ) {
					 SeuLogUtil.error(e);
					 throw new RuntimeException(e);
				 }
			 }else{
				 try {
					 // This generic cast is unchecked; a class that does not implement IUpgrader
					 // fails with ClassCastException at the assignment below, which these catches
					 // do not handle.
					 upgradeClass = (Class<? extends IUpgrader>) Class.forName(upgraderClassName);
					 upgrader = upgradeClass.newInstance();
				 } catch( ClassNotFoundException e ) {
					 SeuLogUtil.error(e);
					 throw new RuntimeException(e);
				 } catch( InstantiationException e ) {
					 SeuLogUtil.error(e);
					 throw new RuntimeException(e);
				 } catch( IllegalAccessException e ) {
					 SeuLogUtil.error(e);
					 throw new RuntimeException(e);
				 }
			 }
		 }
		 return upgrader;
	}
	
	/**
	 * Replacing the instance does not update upgradeClass or upgraderClassName; only getUpgrader's
	 * cache changes.
	 */
	public void setUpgrader(IUpgrader upgrader){
		this.upgrader = upgrader;
	}

	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
