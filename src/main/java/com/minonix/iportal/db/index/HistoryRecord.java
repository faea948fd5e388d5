/*
 * Stores one search term per user in table t_m_history_record, with an order value.
 */
package com.minonix.iportal.db.index;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 搜索历史
 */
@DatabaseTable(tableName = "t_m_history_record")
public class HistoryRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 搜索词_用户id */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String userId;
    @DatabaseField
    private String record;
    @DatabaseField
    private int sort;

    public String getId() {
        return id;
    }

    /**
     * Following the key format above, the term "abc" for user "u1" gives "abc_u1", so repeating a
     * search maps to the same row.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Any int is accepted; no ordering rule is applied here.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }
}
