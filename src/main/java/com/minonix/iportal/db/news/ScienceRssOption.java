/*
 * Holds one news column subscription option as a database row, keyed by a local id string.
 * columnType, cid and isSelected carry no @DatabaseField, so they live only in memory.
 * getColumnType and getCid derive their values from id when it holds exactly one comma, and
 * otherwise return the cached field.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.Serializable;

/**
 * 新闻栏目订阅选项对应的表
 */
@DatabaseTable(tableName = "t_m_science_rssoption")
public class ScienceRssOption implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * 本地主键，由父id_当前用户id组成
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * 栏目名称
	 */
	@DatabaseField
	private String columnName;
	/**
	 * 所属站点
	 */
	@DatabaseField
	private long siteId;
	/**
	 * 当前用户id
	 */
	@DatabaseField
	private long userId;
	/**
	 * 父栏目id
	 */
	@DatabaseField
	private long columnId;
	/**
	 * 排序
	 */
	@DatabaseField
	private int sort;
	/**
	 * 是否有下级栏目
	 */
	@DatabaseField
	private boolean hasChild = false;
	/**
	 * 是否是RSS订阅
	 */
	@DatabaseField
	private boolean isRss = false;
	/**
	 * 栏目类型,0:rss根分类信息;1：rss订阅信息;2:常用信息
	 */
	private int columnType = 0;
	/**
	 * 频道id
	 */
	private long cid = 0l;
	/**
	 * 是否选择
	 */
	private boolean isSelected = false;
	
	public String getId() {
		return id;
	}
	/**
	 * Builds the key from the given id and the current user, e.g. id 12 and user 7 give "12_7".
	 */
	public void setId(long id) {
		this.id = id + "_" + SeuMobileUtil.getCurrentUserId();
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public long getSiteId() {
		return siteId;
	}
	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getColumnId() {
		return columnId;
	}
	public void setColumnId(long columnId) {
		this.columnId = columnId;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public boolean isHasChild() {
		return hasChild;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	public boolean isRss() {
		return isRss;
	}
	public void setRss(boolean isRss) {
		this.isRss = isRss;
	}
	public int getColumnType() {
		// Splits on a comma, not the underscore used by setId, so an id like "12_7" yields one
		// part and the cached columnType is returned. "5,1" gives type 1; a non-numeric part makes
		// parseInt throw NumberFormatException.
		String[] values = this.id.split(",");
		if (values.length == 2) {
			int type = Integer.parseInt(values[1]);
			this.columnType = type;
		}
		return columnType;
	}
	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}
	public long getCid() {
		// For "5,1" this yields cid 5. The part is parsed as an int, so a value outside the int
		// range throws even though cid is a long.
		String[] values = this.id.split(",");
		if (values.length == 2) {
			int cid = Integer.parseInt(values[0]);
			this.cid = cid;
		}
		return cid;
	}
	public void setCid(long cid) {
		this.cid = cid;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
