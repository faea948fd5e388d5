/*
 * An ORMLite row for one comment on an app, keyed by its server id, which is assigned rather than
 * generated. The comment is tied to the app through appId. The author's name and head picture
 * address are stored in the row itself, next to the user id.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 应用评论
 */
@DatabaseTable(tableName = "t_m_appcomment")
public class AppComment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An assigned primary key, so storing a comment with an id already present refers to the same
     * row.
     */
    @DatabaseField(id = true)
    private long id;
    /**
     * Holds the app id as a plain number; no ORMLite foreign link is declared.
     */
    @DatabaseField
    private long appId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    /**
     * The author's id is stored alongside the copied display name and picture.
     */
    @DatabaseField
    private long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String userHeadUrl;
    /** 毫秒数的文本 */
    @DatabaseField
    private String publishTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
