/*
 * ORMLite entity for table t_m_user_component that links one user to one component, with its sort
 * order, home-page flag and fixed value. The primary key is the text "userId_componentId", built
 * when copying from a Component. setComponentId rebuilds the key, but setUserId and setId do not.
 * Both Component constructors copy the same fields, and the one-argument form uses the current
 * user's id.
 */
package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.Serializable;

/**
 * 用户组件信息表
 */
@DatabaseTable(tableName = "t_m_user_component")
public class UserComponent implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String id;// 用户id_组件id
	/** 用户id */
	@DatabaseField
	private long userId;
	/** 组件id */
	@DatabaseField
	private long componentId;
	/** 应用id */
	@DatabaseField
	private long appId;
	/** 排序(升序) */
	@DatabaseField
	private int sort;
	/** 是否首页显示 */
	@DatabaseField
	private boolean isIndex;
	/** 固定设置 */
	@DatabaseField
	private int fixed;

	/**
	 * No-argument constructor left empty for ORMLite to fill from rows.
	 */
	public UserComponent() {

	}

	public UserComponent(Component com) {
		copy(com, SeuMobileUtil.getCurrentUserId());
	}

	public UserComponent(Component com, long userId) {
		copy(com, userId);
	}

	private void copy(Component com, long userId) {
		this.userId = userId;
		this.componentId = com.getId();
		this.appId = com.getAppId();
		this.sort = com.getSort();
		// Only state 1 counts as shown on the home page; any other state gives false.
		this.isIndex = com.getState() == 1;
		this.fixed = com.getFixed();
		// E.g. user 12 and component 7 give the key "12_7".
		this.id = userId + "_" + componentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setComponentId(long componentId) {
		this.componentId = componentId;
		// Keeps the key in step with the component id, using whatever userId is set at that
		// moment.
		this.id = userId + "_" + componentId;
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
