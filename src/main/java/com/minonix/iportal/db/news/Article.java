/*
 * Maps one row of table t_m_article through ORMLite. It holds an article's identity, its place in
 * a site and column, what the list shows, comment settings and media references. Every field
 * except iconUrlList is a database column, so a row read back restores everything but that list.
 * The class only stores values; nothing here parses, formats or checks them.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目下的新闻文章, 按栏目缓存在本地
 */
@DatabaseTable(tableName = "t_m_article")
public class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 文章id */
    @DatabaseField(id = true)
    private long id;
    /** 服务端分页用的行号 */
    @DatabaseField
    private long rowId;
    /**
     * columnId and siteId place the article, but they are ordinary columns and no part of the key.
     * An article kept under two columns would therefore share one row and one columnId.
     */
    @DatabaseField
    private long columnId;
    @DatabaseField
    private long siteId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String articleUrl;
    /** 摘要 */
    @DatabaseField
    private String content;
    /** 来源 */
    @DatabaseField
    private String from;
    @DatabaseField
    private String keyword;
    /** 列表样式: 1 普通, 2 图片, 3 视频 */
    @DatabaseField
    private String type;
    /** 是否置顶(轮播图) */
    @DatabaseField
    private boolean top;
    /**
     * A boolean column kept as set; nothing here links it to top.
     */
    @DatabaseField
    private boolean specialTopic;
    /**
     * A long column; this class does not fix its unit.
     */
    @DatabaseField
    private long publishTimestamp;
    /**
     * A text column kept beside publishTimestamp. Nothing here derives one from the other, so
     * setting only one leaves the other unchanged.
     */
    @DatabaseField
    private String dateFormat;
    /**
     * Stored as text, unlike the int commentCount, and no arithmetic is done on it here.
     */
    @DatabaseField
    private String visitCount;
    @DatabaseField
    private int commentCount;
    /** 评论是否需要审核 */
    @DatabaseField
    private int commentNeedConfirm;
    /**
     * An int whose values this class does not interpret; it is stored and returned as set.
     */
    @DatabaseField
    private int commentState;
    /** 图片地址的 JSON 数组 */
    @DatabaseField
    private String iconUrls;
    /**
     * videoPath and videoThumb are plain text columns that stay null until set.
     */
    @DatabaseField
    private String videoPath;
    @DatabaseField
    private String videoThumb;
    /** 由 iconUrls 解析出的图片地址, 不入库 */
    private List<String> iconUrlList = new ArrayList<String>();

    /**
     * The primary key, so one article id maps to one row.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getColumnId() {
        return columnId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Stored as text, so code comparing it must compare strings such as "2", not numbers.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isSpecialTopic() {
        return specialTopic;
    }

    public void setSpecialTopic(boolean specialTopic) {
        this.specialTopic = specialTopic;
    }

    public long getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp(long publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(String visitCount) {
        this.visitCount = visitCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentNeedConfirm() {
        return commentNeedConfirm;
    }

    public void setCommentNeedConfirm(int commentNeedConfirm) {
        this.commentNeedConfirm = commentNeedConfirm;
    }

    public int getCommentState() {
        return commentState;
    }

    public void setCommentState(int commentState) {
        this.commentState = commentState;
    }

    public String getIconUrls() {
        return iconUrls;
    }

    public void setIconUrls(String iconUrls) {
        this.iconUrls = iconUrls;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    /**
     * Returns the live list, which starts empty. Nothing in this class fills it from iconUrls, so
     * it stays empty until a caller adds to it or calls setIconUrlList.
     */
    public List<String> getIconUrlList() {
        return iconUrlList;
    }

    /**
     * Stores the list it is given; passing null makes getIconUrlList return null.
     */
    public void setIconUrlList(List<String> iconUrlList) {
        this.iconUrlList = iconUrlList;
    }
}
