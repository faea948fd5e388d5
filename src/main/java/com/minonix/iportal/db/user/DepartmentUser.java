/*
 * Maps one membership of a user in a department to the t_m_dept_user table with ORMLite. The
 * primary key is a String the caller builds, documented as department id, underscore, user id, for
 * example "3_42". setId does not build it from deptId and userId, so callers must keep the key and
 * those two fields consistent. A user in two departments gets two rows, each with its own sort.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 部门与人员的关系
 */
@DatabaseTable(tableName = "t_m_dept_user")
public class DepartmentUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 部门id_用户id */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long userId;
    @DatabaseField
    private long deptId;
    @DatabaseField
    private int sort;
    @DatabaseField
    private String mtc;
    @DatabaseField
    private String mtn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getDeptId() {
        return deptId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getMtc() {
        return mtc;
    }

    public void setMtc(String mtc) {
        this.mtc = mtc;
    }

    public String getMtn() {
        return mtn;
    }

    public void setMtn(String mtn) {
        this.mtn = mtn;
    }
}
