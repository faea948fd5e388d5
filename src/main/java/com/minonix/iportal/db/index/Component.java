/*
 * Describes one home-page card in table tbl_Component: its owning app, name, type, display state,
 * order, fixed flag, height, URLs and a touch-handling flag. comId is the primary key, and getId
 * and setId are aliases for it, so code written against either name reads and writes the same
 * column.
 */
package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 首页组件(卡片)
 */
@DatabaseTable(tableName = "tbl_Component")
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Widget types sent by the server; type 1 is a built-in card (seeded by Initializer). */
    public static final int Component_LocalHtmlType = 2;
    /**
     * Integer values of the type column; nothing here checks that type is one of them.
     */
    public static final int Component_nativeType = 3;
    public static final int Component_UrlType = 4;

    /** 组件id */
    @DatabaseField(id = true)
    private long comId;
    /** 所属应用的原始id, 0 为本地卡片 */
    @DatabaseField
    private long appId;
    /**
     * Stored beside appId; nothing here keeps it in step with the app's own name.
     */
    @DatabaseField
    private String appName;
    @DatabaseField
    private String name;
    /**
     * Plain int compared against the constants above; any other value is stored as is.
     */
    @DatabaseField
    private int type;
    /** 1 显示在首页 */
    @DatabaseField
    private int state;
    /**
     * Plain int order key; ties are not broken here.
     */
    @DatabaseField
    private int sort;
    /** 1 固定在首页 */
    @DatabaseField
    private int fixed;
    /**
     * Stored as an int, with no unit given in this class.
     */
    @DatabaseField
    private int height;
    @DatabaseField
    private String mainUrl;
    @DatabaseField
    private String iconUrl;
    /**
     * Boolean column, false unless set.
     */
    @DatabaseField
    private boolean verticalToutchEvent;

    public long getComId() {
        return comId;
    }

    public void setComId(long comId) {
        this.comId = comId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getFixed() {
        return fixed;
    }

    public void setFixed(int fixed) {
        this.fixed = fixed;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isVerticalToutchEvent() {
        return verticalToutchEvent;
    }

    public void setVerticalToutchEvent(boolean verticalToutchEvent) {
        this.verticalToutchEvent = verticalToutchEvent;
    }

    /** Same as getComId: a component is keyed by its server id. */
    public long getId() {
        return comId;
    }

    /**
     * Writes comId, the same field setComId writes, so whichever of the two runs last wins; bean
     * tools also see both id and comId as properties over one column.
     */
    public void setId(long id) {
        this.comId = id;
    }
}
