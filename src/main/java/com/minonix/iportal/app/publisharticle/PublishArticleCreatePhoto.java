/*
 * Holds one picture for an article being written: a thumbnail address, the original file address,
 * and the address once uploaded. All addresses start null, and id stays 0 because nothing here
 * assigns it.
 */
package com.minonix.iportal.app.publisharticle;

/**
 * 待上传的图片: 缩略图, 原图与上传后的地址
 */
public class PublishArticleCreatePhoto {

    private long id;
    private String thumbUrl;
    private String oriUrl;
    private String realUrl;

    public long getId() {
        return id;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getOriUrl() {
        return oriUrl;
    }

    public void setOriUrl(String oriUrl) {
        this.oriUrl = oriUrl;
    }

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }
}
