/*
 * Records one member of a message box in table t_m_cluster_member, keyed by a composite string,
 * with name, pinyin, remark, level and uxId. Three more fields, boxName, count and select, hold
 * search-result and selection state only in memory.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 群成员
 */
@DatabaseTable(tableName = "t_m_cluster_member")
public class ClusterMember implements Serializable {

    private static final long serialVersionUID = 1L;

    /** boxId_userId */
    @DatabaseField(id = true, columnName = "boxId_userId")
    private String id;
    /**
     * Stored beside the composite key, so boxId and userId must be set to match it; nothing here
     * builds or checks the key.
     */
    @DatabaseField
    private String boxId;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String pinyin;
    @DatabaseField
    private String remark;
    /** 2 群主, 1 管理员, 0 普通成员 */
    @DatabaseField
    private int userLevel;
    @DatabaseField
    private String uxId;
    /** 搜索结果中的群名称 */
    private String boxName;
    /** 搜索结果中的群人数 */
    private int count;
    private boolean select;

    /**
     * The column is named boxId_userId while the field and accessors use id, so raw SQL must use
     * the column name.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getUserLevel() {
        return userLevel;
    }

    /**
     * Any int is accepted; only 0, 1 and 2 are named in the field comment.
     */
    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getUxId() {
        return uxId;
    }

    public void setUxId(String uxId) {
        this.uxId = uxId;
    }

    /**
     * boxName is not annotated, and neither are count and select, so after a load these come back
     * as null, 0 and false.
     */
    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
