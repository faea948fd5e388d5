/*
 * Describes a second-level app category in table tbl_SecondCategory, pointing to its parent by id
 * and carrying an in-memory list of CacheApp entries for display. Only the annotated fields are
 * stored, so callers must fill in the app list after a load.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 应用二级分类
 */
@DatabaseTable(tableName = "tbl_SecondCategory")
public class SecondCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long secondCategoryId;
    /**
     * Parent link by id only; nothing here checks that the parent exists.
     */
    @DatabaseField
    private long parentId;
    @DatabaseField
    private int categoryType;
    @DatabaseField
    private String name;
    @DatabaseField
    private String iconUrl;
    /**
     * Not annotated, so not stored: it is null after a load until setChildrenApps runs.
     */
    private List<CacheApp> childrenApps;

    public long getSecondCategoryId() {
        return secondCategoryId;
    }

    public void setSecondCategoryId(long secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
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

    /**
     * Returns the stored list itself, so changes to it show through this object.
     */
    public List<CacheApp> getChildrenApps() {
        return childrenApps;
    }

    public void setChildrenApps(List<CacheApp> childrenApps) {
        this.childrenApps = childrenApps;
    }
}
