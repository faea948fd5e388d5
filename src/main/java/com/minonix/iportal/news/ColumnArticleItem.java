/*
 * Wraps one row of a site's news list as a sub-column, an article, or the JSON text of the
 * column's carousel articles, and type tells which field is set. The constructor used fixes the
 * type, and the other fields stay null.
 */
package com.minonix.iportal.news;

import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.news.Column;

/**
 * 站点新闻列表中的一行: 子栏目 (type 0), 文章 (type 1) 或栏目的轮播图 (type 2, 轮播文章的 json)
 */
public class ColumnArticleItem {

    public static final int TYPE_COLUMN = 0;
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_TOP_ARTICLES = 2;

    private int type;
    private Column column;
    private Article article;
    private String topArticles;

    public ColumnArticleItem(Column column) {
        this.type = TYPE_COLUMN;
        this.column = column;
    }

    public ColumnArticleItem(Article article) {
        this.type = TYPE_ARTICLE;
        this.article = article;
    }

    public ColumnArticleItem(String topArticles) {
        this.type = TYPE_TOP_ARTICLES;
        this.topArticles = topArticles;
    }

    public int getType() {
        return type;
    }

    /**
     * Column rows use the column's id and name. Every other type reads the article, which is null
     * for a TYPE_TOP_ARTICLES row.
     */
    public long getId() {
        return type == TYPE_COLUMN ? column.getId() : article.getId();
    }

    public String getName() {
        return type == TYPE_COLUMN ? column.getColumnName() : article.getTitle();
    }

    /**
     * The article getters from here on are meant for TYPE_ARTICLE rows only, because article is
     * null on other rows.
     */
    public long getRowId() {
        return article.getRowId();
    }

    public String getArticleUrl() {
        return article.getArticleUrl();
    }

    public int getCommentNeedConfirm() {
        return article.getCommentNeedConfirm();
    }

    public int getCommentState() {
        return article.getCommentState();
    }

    public Article getArticle() {
        return article;
    }

    public String getTopArticles() {
        return topArticles;
    }
}
