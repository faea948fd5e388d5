/*
 * Holds one error entry in table t_m_errorlog: the user, baseline version, time as text, module,
 * message and app identifiers. The id is generated by the database and has no accessors, so
 * ORMLite fills it in on insert and callers never set it.
 */
package com.minonix.iportal.db.error;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 本地错误日志, 提交时写成文件
 */
@DatabaseTable(tableName = "t_m_errorlog")
public class ErrorLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private long id;
    /**
     * userId is a long here, while appId and appVersionId are strings.
     */
    @DatabaseField
    private long userId;
    @DatabaseField
    private String baselineVersion;
    /** 毫秒数的文本 */
    @DatabaseField
    private String timestamp;
    @DatabaseField
    private String module;
    @DatabaseField
    private String msg;
    /**
     * Stored as text and never parsed here.
     */
    @DatabaseField
    private String appId;
    @DatabaseField
    private String appVersionId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBaselineVersion() {
        return baselineVersion;
    }

    public void setBaselineVersion(String baselineVersion) {
        this.baselineVersion = baselineVersion;
    }

    /**
     * When compared as text, values with the same number of digits sort as numbers do, but "999"
     * sorts after "1000".
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }
}
