/*
 * Holds one carousel entry in table t_m_recommendapp: its name, image and target URL, a state, a
 * sort order, the category it belongs to, and two flags for pinning on the main page or a category
 * page. Accessors pass values straight through, and the caller sets the primary key.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 置顶推荐(轮播)的应用
 */
@DatabaseTable(tableName = "t_m_recommendapp")
public class RecommendApp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Caller-assigned primary key; it stays 0 until setId runs.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
    /** 轮播图片 */
    @DatabaseField
    private String pushShowUrl;
    @DatabaseField
    private String mainUrl;
    @DatabaseField
    private int state;
    /**
     * Plain int order key; ties between entries are not broken here.
     */
    @DatabaseField
    private int sort;
    /**
     * Category link by id only; no foreign-key check is made here.
     */
    @DatabaseField
    private long appCategoryId;
    /** 应用中心首页置顶 */
    @DatabaseField
    private boolean isGlobalTop;
    /** 分类页置顶 */
    @DatabaseField
    private boolean isRecommendTop;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPushShowUrl() {
        return pushShowUrl;
    }

    public void setPushShowUrl(String pushShowUrl) {
        this.pushShowUrl = pushShowUrl;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getAppCategoryId() {
        return appCategoryId;
    }

    public void setAppCategoryId(long appCategoryId) {
        this.appCategoryId = appCategoryId;
    }

    public boolean isGlobalTop() {
        return isGlobalTop;
    }

    /**
     * Bean introspection sees these accessors as property globalTop, while ORMLite names the
     * column after the field, isGlobalTop, so code mapping by property name and code mapping by
     * column name see different names.
     */
    public void setGlobalTop(boolean isGlobalTop) {
        this.isGlobalTop = isGlobalTop;
    }

    public boolean isRecommendTop() {
        return isRecommendTop;
    }

    public void setRecommendTop(boolean isRecommendTop) {
        this.isRecommendTop = isRecommendTop;
    }
}
