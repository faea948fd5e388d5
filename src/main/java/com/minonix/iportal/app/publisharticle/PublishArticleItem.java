/*
 * Wraps either a Folder or a FolderArticle as one list row, with a flag for selection in edit
 * mode. The constructor used decides the kind: isColumn is true exactly when a folder was given,
 * and getId and getName then take the folder's or the article's value.
 */
package com.minonix.iportal.app.publisharticle;

import com.minonix.iportal.db.news.Folder;
import com.minonix.iportal.db.news.FolderArticle;

/**
 * 发布列表中的一行: 一个文件夹(栏目)或一篇文章, 以及编辑状态下是否被选中
 */
public class PublishArticleItem {

    /**
     * Each constructor sets only one of folder and article.
     */
    private Folder folder;
    private FolderArticle article;
    private boolean selected;

    public PublishArticleItem(Folder folder) {
        this.folder = folder;
    }

    public PublishArticleItem(FolderArticle article) {
        this.article = article;
    }

    /** 是否为文件夹 */
    public boolean isColumn() {
        return folder != null;
    }

    public long getId() {
        return isColumn() ? folder.getId() : article.getId();
    }

    public String getName() {
        return isColumn() ? folder.getName() : article.getTitle();
    }

    /**
     * The state, status, time and timestamp accessors read the article only. Call them only on
     * rows where isColumn is false; on folder rows article is null.
     */
    public int getState() {
        return article.getState();
    }

    public void setState(int state) {
        article.setState(state);
    }

    public String getStatus() {
        return article.getStatus();
    }

    public void setStatus(String status) {
        article.setStatus(status);
    }

    public String getCreateTime() {
        return article.getCreateTime();
    }

    /** 文章的创建时间, 作为分页的时间点 */
    public long getLastTimestamp() {
        return article.getCreateTimestamp();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Folder convert2Folder() {
        return folder;
    }

    public FolderArticle convert2FolderArticle() {
        return article;
    }
}
