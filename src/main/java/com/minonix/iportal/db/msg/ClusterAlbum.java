/*
 * Groups album pictures under one date string; it is neither Serializable nor a table, and only
 * holds a list in memory.
 */
package com.minonix.iportal.db.msg;

import com.minonix.iportal.db.msg.group.AlbumPicture;

import java.util.List;

/**
 * 群相册中同一天上传的照片
 */
public class ClusterAlbum {

    private String date;
    private List<AlbumPicture> list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<AlbumPicture> getList() {
        return list;
    }

    public void setList(List<AlbumPicture> list) {
        this.list = list;
    }
}
