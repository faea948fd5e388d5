/*
 * Lists the cards a user can add to the home page, in table t_m_componet_app, one row per user and
 * component. Each row holds the app and component ids, name, order, fixed flag, icon and an
 * added-to-home flag.
 */
package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 可添加到首页的组件(卡片管理页的列表)
 */
@DatabaseTable(tableName = "t_m_componet_app")
public class ComponetApp implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 用户id_组件id */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long appId;
    /**
     * The component id is kept in its own column as well as inside the composite id, so both must
     * be set to match.
     */
    @DatabaseField
    private long componentId;
    @DatabaseField
    private String componetName;
    @DatabaseField
    private long userId;
    @DatabaseField
    private int sort;
    @DatabaseField
    private int fixed;
    @DatabaseField
    private String iconUrl;
    /** 1 已添加到首页 */
    @DatabaseField
    private int index;

    public String getId() {
        return id;
    }

    /**
     * Nothing here builds the key; following the format above, user 7 and component 42 give
     * "7_42".
     */
    public void setId(String id) {
        this.id = id;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getComponetName() {
        return componetName;
    }

    public void setComponetName(String componetName) {
        this.componetName = componetName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * index is an SQL keyword, so hand-written queries must quote this column.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Any int is accepted; only 1 has a meaning in the field comment.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
