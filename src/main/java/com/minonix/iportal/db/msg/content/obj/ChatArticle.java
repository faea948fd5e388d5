/*
 * Holds one article from a news push and can show its thumbnail. showImage picks a single source
 * from the ChatThumb and either decodes it in place or hands a URL to Glide.
 */
package com.minonix.iportal.db.msg.content.obj;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 资讯推送中的一篇文章
 */
public class ChatArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String summary;
    private String from;
    /**
     * Kept as a Date object; nothing here formats it.
     */
    private Date pubDate;
    private String url;
    private ChatThumb thumb;
    /** 0 图片在左 */
    private int thumbPosition;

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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }

    public int getThumbPosition() {
        return thumbPosition;
    }

    public void setThumbPosition(int thumbPosition) {
        this.thumbPosition = thumbPosition;
    }

    /**
     * Shows the thumb: embedded base64 first, then its src, then its resId resolved for the chat.
     * Without a thumb the view is left unchanged.
     */
    public void showImage(ImageView imageView, Context context, RequestOptions options, String chatId) {
        if (thumb == null) {
            return;
        }
        String embed = thumb.getEmbed();
        String src = thumb.getSrc();
        // Empty strings count as absent, so a thumb whose embed is empty falls through to src. The
        // first non-empty source wins even if later ones are set: with both embed and src present,
        // only the embedded image is shown.
        if (embed != null && !embed.equals("")) {
            // Decodes the base64 text with ImageUtil.base64ToBitmap and sets the bitmap on the
            // view directly, without a Glide request.
            imageView.setImageBitmap(ImageUtil.base64ToBitmap(embed, "", ""));
        } else if (src != null && !src.equals("")) {
            // Glide loads the URL into the view using the caller's RequestOptions, and
            // Glide.with(context) ties the request to that context.
            Glide.with(context).load(src).apply(options).into(imageView);
        } else if (thumb.getResId() != null && !thumb.getResId().equals("")) {
            // Builds the URL from resId and chatId through SeuUtil.analyzeThumbUrl. When all three
            // sources are empty, no branch runs and the view keeps whatever it showed before.
            Glide.with(context).load(SeuUtil.analyzeThumbUrl(thumb.getResId(), chatId)).apply(options).into(imageView);
        }
    }
}
