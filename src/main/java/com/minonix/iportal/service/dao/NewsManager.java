/*
 * Reads the newest articles from the local database and reports them through a UICallBack.
 */
package com.minonix.iportal.service.dao;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.service.ui.UICallBack;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.List;

/**
 * Articles kept in t_m_article.
 */
public class NewsManager {

    /**
     * The newest count articles (by publish time), handed to the callback on the calling thread.
     */
    public void getArticleList(int count, UICallBack<List<Article>> callBack) {
        try {
            // The query runs synchronously, newest first and capped at count rows. Any exception
            // from it, or from doSuccess itself, is caught and reported through doError with a
            // fixed message.
            List<Article> articles = DBHelper.getInstance(SeuMobileUtil.getContext()).getArticleDao()
                    .queryBuilder().orderBy("publishTimestamp", false).limit((long) count).query();
            callBack.doSuccess(articles);
        } catch (Exception e) {
            callBack.doError("读取文章失败", e);
        }
    }
}
