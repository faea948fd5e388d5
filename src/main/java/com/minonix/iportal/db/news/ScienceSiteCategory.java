/*
 * Groups the subscription options for one science site, keyed by categoryId in
 * t_m_science_site_category. Only the key and name are stored. childrenColumns has no
 * @DatabaseField, so it is held in memory only: it starts null and is null again after the row is
 * reloaded, until setChildrenColumns is called.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 文理资讯订阅编辑页中按站点分组的栏目
 */
@DatabaseTable(tableName = "t_m_science_site_category")
public class ScienceSiteCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 站点id */
    @DatabaseField(id = true)
    private long categoryId;
    @DatabaseField
    private String name;
    private List<ScienceRssOption> childrenColumns;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ScienceRssOption> getChildrenColumns() {
        return childrenColumns;
    }

    public void setChildrenColumns(List<ScienceRssOption> childrenColumns) {
        this.childrenColumns = childrenColumns;
    }
}
