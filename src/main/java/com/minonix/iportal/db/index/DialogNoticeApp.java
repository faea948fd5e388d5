/*
 * Keeps a notice to show in a dialog after start-up, in table t_m_dialog_notice_app, with its
 * title, target URL and URL type, content, show count and show window. Every column is a String,
 * so counts and times reach callers as text that they must parse.
 */
package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 启动后弹窗提示的通知
 */
@DatabaseTable(tableName = "t_m_dialog_notice_app")
public class DialogNoticeApp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Rows are unique by id alone; userId is an ordinary column.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String url;
    /**
     * Text, not an enum; no URL types are defined here.
     */
    @DatabaseField
    private String urlType;
    @DatabaseField
    private String showContent;
    /**
     * Kept as text, so null or non-numeric values are stored as is, and callers must parse the
     * value before counting.
     */
    @DatabaseField
    private String showCount;
    /**
     * Start and end are plain strings; comparing them as text orders correctly only if both share
     * one fixed-width format.
     */
    @DatabaseField
    private String startShowTime;
    @DatabaseField
    private String endShowTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public String getShowCount() {
        return showCount;
    }

    public void setShowCount(String showCount) {
        this.showCount = showCount;
    }

    public String getStartShowTime() {
        return startShowTime;
    }

    public void setStartShowTime(String startShowTime) {
        this.startShowTime = startShowTime;
    }

    public String getEndShowTime() {
        return endShowTime;
    }

    public void setEndShowTime(String endShowTime) {
        this.endShowTime = endShowTime;
    }
}
