/*
 * Holds a video message: optional thumbnail plus the video descriptor. showImage draws the preview
 * by trying the inline base64 thumbnail, then the thumbnail src, then the thumbnail resId resolved
 * via analyzeThumbUrl. Failing those, or when there is no thumbnail at all, it shows a generic
 * icon chosen by the video's format.
 */
package com.minonix.iportal.db.msg.content;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.content.obj.ChatVideoObj;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.Serializable;

public class ChatVideo implements Serializable {


    private static final long serialVersionUID = 1L;
    private ChatThumb thumb;
    private ChatVideoObj video;

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }

    public ChatVideoObj getVideo() {
        return video;
    }

    public void setVideo(ChatVideoObj video) {
        this.video = video;
    }

    /**
     * 展示缩略图
     *
     * @param imageView
     */
    public void showImage(ImageView imageView, Context context, RequestOptions options, String serviceUrl) {
        // This branch reads video directly, so video must be set whenever the thumbnail is absent.
        if (getThumb() == null) {
            ImageUtil.showFileImage(imageView, video.getFormat(), context);
            return;
        }
        String embed = getThumb().getEmbed();
        if (embed != null && !embed.equals("")) {
            imageView.setImageBitmap(ImageUtil.base64ToBitmap(embed, "", ""));
        } else {
            String path = getThumb().getSrc();
            if (path != null && !path.equals("")) {
                // src is loaded as given; only resId below needs serviceUrl to become a loadable
                // address.
                Glide.with(context).load(path).apply(options).into(imageView);
            } else {
                String resId = getThumb().getResId();
                if (resId != null && !resId.equals("")) {
                    resId = SeuUtil.analyzeThumbUrl(resId, serviceUrl);
                    Glide.with(context).load(resId).apply(options).into(imageView);
                } else {
                    // Here too video must be non-null, since the icon depends on its format.
                    ImageUtil.showFileImage(imageView, video.getFormat(), context);
                }
            }

        }
    }
}
