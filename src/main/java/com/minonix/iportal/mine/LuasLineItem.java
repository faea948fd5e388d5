/*
 * Plain holder for one line item of the "mine" page. Its three string fields start null and are
 * read and written only through the getters and setters.
 */
package com.minonix.iportal.mine;

/**
 * "我的"页面中的一条线路: 标题, 图标地址, 内容
 */
public class LuasLineItem {

    private String title;
    private String icon;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
