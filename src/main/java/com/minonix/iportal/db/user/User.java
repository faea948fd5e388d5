/*
 * Maps one directory user to the t_m_user table with ORMLite; per the class comment, the same type
 * also represents the signed-in user. Most profile fields are stored columns. identity, groups and
 * operator have no @DatabaseField and live only in memory, so a user read back from the table has
 * them at 0 or null. Department membership is kept two ways, as a single orgId and as the
 * comma-separated orgIds text, and nothing here keeps the two in agreement.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 通讯录用户, 也用作当前登录用户
 */
@DatabaseTable(tableName = "t_m_user")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key supplied by the caller; because one table serves both uses, two User objects
     * with the same id address the same row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String userName;
    @DatabaseField
    private String loginName;
    @DatabaseField
    private String pinyin;
    /** 1 男, 2 女 */
    @DatabaseField
    private String sex;
    /**
     * Stored independently of iconUrl.
     */
    @DatabaseField
    private boolean hasPhoto;
    /**
     * The accessors are isActivated and setActivated, so bean tools see a property called
     * activated.
     */
    @DatabaseField
    private boolean isActivated;
    @DatabaseField
    private String iconUrl;
    @DatabaseField
    private String mobilePhone;
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String email;
    @DatabaseField
    private String remark;
    /** 所属部门 */
    @DatabaseField
    private long orgId;
    /** 所属部门, 逗号分隔 */
    @DatabaseField
    private String orgIds;
    /**
     * Holds a single order value per user; DepartmentUser keeps a separate sort for each
     * department.
     */
    @DatabaseField
    private int sort;
    @DatabaseField
    private String mtc;
    @DatabaseField
    private String mtn;
    @DatabaseField
    private String station;
    @DatabaseField
    private String dormitoryAddr;
    @DatabaseField
    private String dormitoryTel;
    @DatabaseField
    private String selefIntroduce;
    @DatabaseField
    private String field4;
    @DatabaseField
    private String uxid;
    /** 登录设备序列号 */
    @DatabaseField
    private String device;
    /**
     * Held in memory only and never saved to the table.
     */
    private int identity;
    /**
     * In-memory text, not saved, so a reloaded user has it null.
     */
    private String groups;
    /** 通讯录增量同步时的操作码 */
    private int operator;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Returns the stored text, so callers compare it with "1" or "2" as strings, not ints.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /**
     * Returns the raw comma-separated text, for example "3,8"; callers split it themselves.
     */
    public String getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(String orgIds) {
        this.orgIds = orgIds;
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

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getDormitoryAddr() {
        return dormitoryAddr;
    }

    public void setDormitoryAddr(String dormitoryAddr) {
        this.dormitoryAddr = dormitoryAddr;
    }

    public String getDormitoryTel() {
        return dormitoryTel;
    }

    public void setDormitoryTel(String dormitoryTel) {
        this.dormitoryTel = dormitoryTel;
    }

    public String getSelefIntroduce() {
        return selefIntroduce;
    }

    public void setSelefIntroduce(String selefIntroduce) {
        this.selefIntroduce = selefIntroduce;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getUxid() {
        return uxid;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    /**
     * In memory only, set during incremental directory sync according to the field's comment; a
     * user reloaded from the table reads 0.
     */
    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }
}
