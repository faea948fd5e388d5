/*
 * Maps a news column the user has subscribed to, and placed on the navigation bar, to the
 * t_m_navigationrss table with ORMLite. Its primary key is a String that setId(long) builds from
 * the column id and the current user id. As a result, one column subscribed by two users on the
 * same device gives two rows, and setId must be called while the intended user is current. The
 * userId and columnId fields are separate from that key and are not filled by setId, so callers
 * set them too. topArticles is kept here as unparsed JSON text.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.Serializable;

/**
 * 用户订阅并显示在导航栏上的新闻栏目
 */
@DatabaseTable(tableName = "t_m_navigationrss")
public class NavigationRss implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 本地主键: 栏目id_当前用户id */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long columnId;
    @DatabaseField
    private String name;
    @DatabaseField
    private long siteId;
    @DatabaseField
    private long userId;
    @DatabaseField
    private int sort;
    /** 0/1 文章列表, 其他为链接 */
    @DatabaseField
    private int queryType;
    @DatabaseField
    private String linkUrl;
    @DatabaseField
    private String iconUrl;
    /** 1 显示在导航栏 */
    @DatabaseField
    private int isShowNav;
    /** 轮播文章的 JSON 数组 */
    @DatabaseField
    private String topArticles;

    public long getColumnId() {
        return columnId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIsShowNav() {
        return isShowNav;
    }

    public void setIsShowNav(int isShowNav) {
        this.isShowNav = isShowNav;
    }

    public String getTopArticles() {
        return topArticles;
    }

    public void setTopArticles(String topArticles) {
        this.topArticles = topArticles;
    }

    /**
     * Returns the composite key string, not the numeric column id; getColumnId gives that.
     */
    public String getId() {
        return id;
    }

    /**
     * Stores the given id followed by "_" and the current user id, e.g. 12 for user 5 gives "12_5".
     */
    public void setId(long id) {
        // The suffix is read when this runs, not taken from the userId field, so an object built
        // while another user is current gets that user's suffix and may disagree with userId.
        this.id = id + "_" + SeuMobileUtil.getCurrentUserId();
    }
}
