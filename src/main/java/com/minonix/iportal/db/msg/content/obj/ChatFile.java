package com.minonix.iportal.db.msg.content.obj;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 文件
 */
public class ChatFile implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String resId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String path;
    @DatabaseField
    private String src;
    @DatabaseField
    private String format;
    @DatabaseField
    private long size;
    @DatabaseField
    private String chatId;
    /** 0 本地文件, 1 网络文件 */
    @DatabaseField
    private int localNet;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getLocalNet() {
        return localNet;
    }

    public void setLocalNet(int localNet) {
        this.localNet = localNet;
    }
}
