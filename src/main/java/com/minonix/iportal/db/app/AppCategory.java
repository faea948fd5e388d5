/*
 * Maps one app category to an ORMLite table row. The annotated fields are persisted, while the two
 * child lists are plain fields filled in memory and never written. The category id is the primary
 * key and is assigned, not generated, so two objects with the same id refer to the same row.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 应用分类
 */
@DatabaseTable(tableName = "tbl_AppCategory")
public class AppCategory implements Serializable {

    /**
     * A fixed version number, so serialised copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The server id serves directly as the primary key; ORMLite does not generate it.
     */
    @DatabaseField(id = true)
    private long categoryId;
    @DatabaseField
    private int categoryType;
    /** 0 校内应用分类, 1 外部应用 */
    @DatabaseField
    private int publicType;
    @DatabaseField
    private String name;
    @DatabaseField
    private String iconUrl;
    private List<CacheApp> childrenApps;
    private List<SecondCategory> secondApps;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getPublicType() {
        return publicType;
    }

    public void setPublicType(int publicType) {
        this.publicType = publicType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<CacheApp> getChildrenApps() {
        return childrenApps;
    }

    public void setChildrenApps(List<CacheApp> childrenApps) {
        this.childrenApps = childrenApps;
    }

    public List<SecondCategory> getSecondApps() {
        return secondApps;
    }

    public void setSecondApps(List<SecondCategory> secondApps) {
        this.secondApps = secondApps;
    }

    /** Same as getCategoryId: a category is keyed by its server id. */
    public long getId() {
        return categoryId;
    }

    /**
     * Writes the same field as setCategoryId.
     */
    public void setId(long id) {
        this.categoryId = id;
    }
}
