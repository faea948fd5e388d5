/*
 * Keeps one message box per row in table t_m_cluster, with its group name, a notification toggle
 * and a user id.
 */
package com.minonix.iportal.db.app.cluster;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 群组(消息盒子)及其消息提醒设置
 */
@DatabaseTable(tableName = "t_m_cluster")
public class Cluster implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is boxId alone, so there is one row per box whatever userId holds.
     */
    @DatabaseField(id = true)
    private String boxId;
    @DatabaseField
    private String groupName;
    /** 1 开启群消息提醒 */
    @DatabaseField
    private int msgToggle;
    @DatabaseField
    private String userId;

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMsgToggle() {
        return msgToggle;
    }

    /**
     * Accepts any int; only the value 1 is given a meaning in the field comment.
     */
    public void setMsgToggle(int msgToggle) {
        this.msgToggle = msgToggle;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
