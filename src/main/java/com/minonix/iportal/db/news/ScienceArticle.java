/*
 * Stores the same persisted fields as Article, but in its own table, t_m_science_article, via
 * ORMLite.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 文理资讯栏目下的文章, 与 Article 同结构, 存于自己的表
 */
@DatabaseTable(tableName = "t_m_science_article")
public class ScienceArticle extends Article {
    private static final long serialVersionUID = 1L;
}
