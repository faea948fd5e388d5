/*
 * Holds a link message: title, summary, optional thumbnail and target href. showImage loads the
 * thumbnail from the inline base64 data, then from src, then from resId resolved against
 * serviceUrl. No RequestOptions are applied, so Glide shows no placeholder or error image.
 */
package com.minonix.iportal.db.msg.content;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.Serializable;

public class ChatLink implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private String summary;
    private ChatThumb thumb;
    private String href;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }

    /**
     * @param imageView
     * @param context
     * @param serviceUrl
     */
    public void showImage(ImageView imageView, Context context, String serviceUrl) {
        // The thumbnail is read without a null check, so callers must only invoke this when the
        // link has one.
        String embed = getThumb().getEmbed();
        if (embed != null && !embed.equals("")) {
            imageView.setImageBitmap(ImageUtil.base64ToBitmap(embed, "", ""));
        } else {
            String resId = getThumb().getSrc();
            if (resId != null && !resId.equals("")) {
                Glide.with(context).load(resId).into(imageView);
            } else {
                resId = getThumb().getResId();
                // When all three sources are empty the view is not touched and keeps whatever
                // image it showed before; there is no format icon fallback here.
                if (resId != null && !resId.equals("")) {
                    resId = SeuUtil.analyzeThumbUrl(resId, serviceUrl);
                    Glide.with(context).load(resId).into(imageView);
                }

            }

        }
    }
}
