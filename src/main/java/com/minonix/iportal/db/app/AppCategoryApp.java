/*
 * Persists one link between an app and a category, with a type and a sort position. The string key
 * joins the three numbers, so app 12 in category 3 with type 1 gets "12_3_1". The same app can
 * therefore appear once per type within a category.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 分类下的应用: type 0 推荐, 1 排行, 2 置顶推荐
 */
@DatabaseTable(tableName = "t_m_appcategory_app")
public class AppCategoryApp implements Serializable {

    private static final long serialVersionUID = 1L;

    /** appId_categoryId_type */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long appId;
    @DatabaseField
    private long appCategoryId;
    @DatabaseField
    private int type;
    /**
     * The position within a category and type; nothing here orders by it.
     */
    @DatabaseField
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppCategoryId() {
        return appCategoryId;
    }

    public void setAppCategoryId(long appCategoryId) {
        this.appCategoryId = appCategoryId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
