package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.Serializable;

/**
 * 我的应用
 */
@DatabaseTable(tableName = "t_m_user_microapp")
public class UserMicroApp implements Serializable{
	/**
	 * Key built as userId + "_" + appVersionId, e.g. user 42 and version 7 give "42_7", so there
	 * is one row per user and app version.
	 */
	@DatabaseField(id = true)
	private String id;//主键
	@DatabaseField
	private long userId; //用户id
	@DatabaseField
	private long appVersionId;//版本主键
	@DatabaseField
	private long appId;//微应用主键
	@DatabaseField
	private long sort;//排序
	@DatabaseField
	private long indexSort;//首页排序
	@DatabaseField
	private String packageName;//package
	@DatabaseField
	private boolean isIndex;//是否展示首页
	@DatabaseField
	private int fixed;//是否是固定应用,0表示不是,1表示是
    @DatabaseField
    private int canEnter;//是否可以进入：0-不可进入
    public int getCanEnter() {
		return canEnter;
	}
	public void setCanEnter(int canEnter) {
		this.canEnter = canEnter;
	}
	private static final long serialVersionUID = 1L;
	/**
	 * No-arg constructor ORMLite uses to build rows read from the table. It leaves id null until
	 * setId or setAppVersionId runs.
	 */
	public UserMicroApp(){}
	/**
	 * Binds the record to the user from SeuMobileUtil.getCurrentUserId() and derives id from that
	 * user.
	 */
	public UserMicroApp(long appVersionId, long appId){
		this.userId = SeuMobileUtil.getCurrentUserId();
		this.appId = appId;
		this.appVersionId = appVersionId;
		this.id = this.userId + "_" +appVersionId;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		// Does not rebuild id. Set the user before calling setAppVersionId, otherwise id keeps the
		// previous user.
		this.userId = userId;
	}

	/**
	 * @return the appVersionId
	 */
	public long getAppVersionId() {
		return appVersionId;
	}

	/**
	 * @param appVersionId the appVersionId to set
	 */
	public void setAppVersionId(long appVersionId) {
		this.appVersionId = appVersionId;
		// Rebuilds id from the current userId, which overwrites any value given to setId.
		this.id = userId + "_" +appVersionId;
	}

	/**
	 * @return the appId
	 */
	public long getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(long appId) {
		// appId is not part of id, so changing it keeps the row key.
		this.appId = appId;
	}

	/**
	 * @return the sort
	 */
	public long getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(long sort) {
		this.sort = sort;
	}
	/**
	 * @return the indexSort
	 */
	public long getIndexSort() {
		return indexSort;
	}

	/**
	 * @param indexSort the indexSort to set
	 */
	public void setIndexSort(long indexSort) {
		this.indexSort = indexSort;
	}
	
	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}
	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public boolean isIndex() {
		return isIndex;
	}
	public void setIndex(boolean isIndex) {
		this.isIndex = isIndex;
	}
	
	/**
	 * @return the fixed
	 */
	public int getFixed() {
		return fixed;
	}
	/**
	 * @param fixed the fixed to set
	 */
	public void setFixed(int fixed) {
		this.fixed = fixed;
	}
}
