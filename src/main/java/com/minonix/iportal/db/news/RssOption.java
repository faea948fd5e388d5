/*
 * Maps one subscription option for a news column to the t_m_rssoption table with ORMLite. Its
 * String key has two forms: setId(long) builds columnId_currentUserId, while setId(String) stores
 * any text, such as a column id and a type joined by a comma. getColumnType reads the type back
 * out of the comma form and otherwise returns the columnType field. That field has no
 * @DatabaseField and is never stored, so a row loaded from the table reports type 0 unless its key
 * has the comma form.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.Serializable;

/**
 * 新闻栏目订阅选项对应的表
 */
@DatabaseTable(tableName = "t_m_rssoption")
public class RssOption implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 本地主键, 由栏目id_当前用户id组成 */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String columnName;
    @DatabaseField
    private long siteId;
    @DatabaseField
    private long userId;
    @DatabaseField
    private long columnId;
    @DatabaseField
    private int sort;
    @DatabaseField
    private boolean hasChild;
    @DatabaseField
    private boolean isRss;
    /** 0:rss根分类信息; 1:rss订阅信息; 2:常用信息 */
    private int columnType;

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

    public String getId() {
        return id;
    }

    /**
     * The stored key is the given id, "_", and the current user id, e.g. 12 for user 5 gives "12_5".
     */
    public void setId(long id) {
        // A key built here contains no comma, so getColumnType falls back to the in-memory field
        // for it.
        this.id = id + "_" + SeuMobileUtil.getCurrentUserId();
    }

    /**
     * Stores the key as given, e.g. "12,1" (column id and column type).
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Overwrites the field as a side effect whenever the id has exactly two comma-separated parts,
     * so an earlier setColumnType is replaced by the id's value. The id must be set before this is
     * called, and the second part must be a decimal int, or parseInt throws NumberFormatException.
     * An id with three parts, such as "1,2,3", keeps the field.
     */
    public int getColumnType() {
        // An id of the form "cid,type" gives the type, e.g. "7,1" gives 1; other ids keep the
        // stored field.
        String[] values = this.id.split(",");
        if (values.length == 2) {
            this.columnType = Integer.parseInt(values[1]);
        }
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }
}
