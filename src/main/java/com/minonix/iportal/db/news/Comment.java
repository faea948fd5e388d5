/*
 * Maps one article comment to the t_m_comment table via ORMLite, with the comment's own id as
 * primary key. It links to its article only through the numeric articleId and to its author
 * through userId. It also copies the author's name and head-image URL into the row, so those
 * copies stay as saved when the user's details change elsewhere.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 文章评论
 */
@DatabaseTable(tableName = "t_m_comment")
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long articleId;
    @DatabaseField
    private long userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String userHeadUrl;
    @DatabaseField
    private String content;
    /**
     * Stored as text, so ordering comments by it compares characters rather than times.
     */
    @DatabaseField
    private String publishTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
