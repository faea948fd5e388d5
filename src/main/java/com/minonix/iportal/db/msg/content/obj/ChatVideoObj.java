package com.minonix.iportal.db.msg.content.obj;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 视频文件
 */
public class ChatVideoObj implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String resId;
    @DatabaseField
    private String path;
    @DatabaseField
    private String format;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
