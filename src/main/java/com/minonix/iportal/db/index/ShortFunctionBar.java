/*
 * Stores an entry of the home page's quick-function bar, per user, in table t_m_shortFunction_bar,
 * with its name, icon, link, type text and order. It has the same shape as BottomBar plus a
 * userId.
 */
package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 首页头部的快捷功能栏
 */
@DatabaseTable(tableName = "t_m_shortFunction_bar")
public class ShortFunctionBar implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * String key assigned by the caller; no format is fixed here.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Long user id, as in RightFunction.
     */
    @DatabaseField
    private long userId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String link;
    /**
     * Free text; no type values are defined in this class.
     */
    @DatabaseField
    private String type;
    /**
     * Plain int order key; ties are not broken here.
     */
    @DatabaseField
    private int sort;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
