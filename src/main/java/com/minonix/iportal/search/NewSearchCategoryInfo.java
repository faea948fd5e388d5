/*
 * Plain holder for a search category's display name and value, filled through setters; both fields
 * are null until set.
 */
package com.minonix.iportal.search;

/**
 * 服务器下发的搜索类别: 名称与类别值
 */
public class NewSearchCategoryInfo {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
