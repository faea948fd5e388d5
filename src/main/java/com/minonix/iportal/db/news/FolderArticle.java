/*
 * Maps one article inside a folder to the t_m_folderarticle table with ORMLite, tied to its folder
 * only through folderId. Creation time is stored twice: as the text createTime and as the number
 * createTimestamp. Sorting by time should use the number, because the text compares by characters.
 * The article's condition is also held twice, as the int state and the String status. Nothing here
 * keeps either pair in step, so writers set both members of each pair together.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 信息发布中文件夹下的文章
 */
@DatabaseTable(tableName = "t_m_folderarticle")
public class FolderArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long folderId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String articleUrl;
    @DatabaseField
    private int state;
    @DatabaseField
    private String status;
    @DatabaseField
    private String createTime;
    @DatabaseField
    private long createTimestamp;
    /** 是否客户端创建 */
    @DatabaseField
    private boolean clientArticle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    /**
     * Defaults to false, so a row whose flag was never set reads as not created on the client.
     */
    public boolean isClientArticle() {
        return clientArticle;
    }

    public void setClientArticle(boolean clientArticle) {
        this.clientArticle = clientArticle;
    }
}
