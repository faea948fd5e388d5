/*
 * Stores which home-page components a user has, and their order, as rows keyed by comId, formed as
 * "userId_componentId". The constructors copy the fields from a Component through copy, using the
 * current user id when none is given.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.Serializable;

/**
 * 首页用户组件表
 */
@DatabaseTable(tableName = "tbl_ComponentUser")
public class UserComponent implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@DatabaseField
	private long userId;
	@DatabaseField
	private long componentId;
	@DatabaseField
	private long appId;
	@DatabaseField
	private int sort;
	@DatabaseField
	private boolean isIndex;
	@DatabaseField
	private int fixed;
	/**
	 * 用户id + componentId
	 */
	@DatabaseField(id = true)
	private String comId;
	
	/**
	 * ORMLite uses this no-argument constructor to build objects when it reads rows.
	 */
	public UserComponent() {
		
	}
	
	public UserComponent(Component component) {
		this.copy(component, SeuMobileUtil.getCurrentUserId());
	}
	
	public UserComponent(Component component, long userId) {
		this.copy(component, userId);
	}

	private void copy(Component component, long userId) {
		this.userId = userId;
		this.componentId = component.getComId();
		this.appId = component.getAppId();
		this.sort = component.getSort();
		// Only a component state of 1 marks the entry as shown on the index; any other value gives
		// false.
		this.isIndex = component.getState() == 1 ? true : false;
		this.fixed = component.getFixed();
		// For example, user 3 and component 42 give the key "3_42".
		this.comId = userId + "_" + this.componentId;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getComponentId() {
		return componentId;
	}

	/**
	 * Rebuilds comId from the userId already set, so call setUserId first; setUserId alone leaves
	 * comId unchanged.
	 */
	public void setComponentId(long componentId) {
		this.componentId = componentId;
		this.comId = this.userId + "_" + this.componentId;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean isIndex() {
		return isIndex;
	}

	public void setIndex(boolean isIndex) {
		this.isIndex = isIndex;
	}

	public int getFixed() {
		return fixed;
	}

	public void setFixed(int fixed) {
		this.fixed = fixed;
	}
	
	
	
}
