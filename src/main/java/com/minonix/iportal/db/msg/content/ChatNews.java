/*
 * Holds the articles of a news push together with two int display settings, topMode and bubble.
 */
package com.minonix.iportal.db.msg.content;

import com.minonix.iportal.db.msg.content.obj.ChatArticle;

import java.util.List;

/**
 * 资讯推送消息: 一组文章
 */
public class ChatNews {

    /**
     * Has no initial value, so it is null until setArticles is called; check it before iterating.
     */
    private List<ChatArticle> articles;
    private int topMode;
    /** 0 显示为气泡 */
    private int bubble;

    public List<ChatArticle> getArticles() {
        return articles;
    }

    public void setArticles(List<ChatArticle> articles) {
        this.articles = articles;
    }

    public int getTopMode() {
        return topMode;
    }

    public void setTopMode(int topMode) {
        this.topMode = topMode;
    }

    public int getBubble() {
        return bubble;
    }

    public void setBubble(int bubble) {
        this.bubble = bubble;
    }
}
