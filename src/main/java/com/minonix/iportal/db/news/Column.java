/*
 * Maps one node of a site's column tree to the t_m_column table through ORMLite. The tree is
 * stored flat: each row points upward through parentColumnId and to its site through siteId.
 * hasChild is a stored flag, not derived from other rows, so it stays as last written even if
 * child rows are added or removed. topArticles is kept as opaque text and is not parsed here. The
 * id is the primary key and is supplied by the caller, since it is not marked generated, so two
 * objects with the same id address the same row.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 站点下的栏目树
 */
@DatabaseTable(tableName = "t_m_column")
public class Column implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long parentColumnId;
    @DatabaseField
    private long siteId;
    @DatabaseField
    private String columnName;
    @DatabaseField
    private int columnType;
    @DatabaseField
    private String iconUrl;
    @DatabaseField
    private String linkUrl;
    @DatabaseField
    private boolean hasChild;
    @DatabaseField
    private boolean isRss;
    @DatabaseField
    private String topArticles;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentColumnId() {
        return parentColumnId;
    }

    public void setParentColumnId(long parentColumnId) {
        this.parentColumnId = parentColumnId;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    /**
     * The accessors are named isRss and setRss rather than after the field, so bean tools see a
     * property called rss.
     */
    public boolean isRss() {
        return isRss;
    }

    public void setRss(boolean isRss) {
        this.isRss = isRss;
    }

    public String getTopArticles() {
        return topArticles;
    }

    public void setTopArticles(String topArticles) {
        this.topArticles = topArticles;
    }
}
