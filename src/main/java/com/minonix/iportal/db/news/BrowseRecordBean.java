/*
 * Holds one browse-history entry as plain Java data. It has no ORMLite annotations, so no table is
 * created for it; it is only filled and read in memory. Every field is a String, including the ids
 * and lastVisitTime, so callers compare them as text unless they parse them first. Being
 * Serializable, an instance can be passed whole between components.
 */
package com.minonix.iportal.db.news;

import java.io.Serializable;

/**
 * 浏览记录(服务端返回, 不入库)
 */
public class BrowseRecordBean implements Serializable {

    /**
     * Serialized instances stay readable across builds only while this value and the field layout
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String articleId;
    private String articleUrl;
    private String articleWapUrl;
    private String columnId;
    private String siteId;
    private String title;
    /**
     * Kept as text, so ordering entries by it compares characters, not times.
     */
    private String lastVisitTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getArticleWapUrl() {
        return articleWapUrl;
    }

    public void setArticleWapUrl(String articleWapUrl) {
        this.articleWapUrl = articleWapUrl;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(String lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }
}
