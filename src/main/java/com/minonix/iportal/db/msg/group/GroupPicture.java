/*
 * Pairs a full-size ChatPic with its ChatThumb for one group album photo. Either may be null until
 * set, and both are Serializable like this class.
 */
package com.minonix.iportal.db.msg.group;

import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;

import java.io.Serializable;

/**
 * 群相册照片内容: 原图与缩略图
 */
public class GroupPicture implements Serializable {

    private static final long serialVersionUID = 1L;

    private ChatPic pic;
    private ChatThumb thumb;

    public ChatPic getPic() {
        return pic;
    }

    public void setPic(ChatPic pic) {
        this.pic = pic;
    }

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }
}
