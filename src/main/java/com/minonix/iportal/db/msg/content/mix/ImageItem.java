/*
 * Image item that opens a full-screen preview of its src on a click and fetches its own bitmap
 * lazily. Its width and height setters also record the thumbnail size, so the thumbnail dimensions
 * are what the layout uses. On a draw with no bitmap it picks a URL and asks Glide to load it. The
 * order is src first, then thumbSrc, then a URL built from thumbResId and the host's message id.
 * When the bitmap arrives, setBitmap stores it and triggers a redraw that paints it.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minonix.iportal.PreViewPhotoActivity;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.StringUtil;

public class ImageItem extends BitmapItem implements Item {

    private String src;

    private String resId;

    private String format;

    private int srcWidth;

    private int srcHeight;

    private String thumbSrc;

    private String thumbResId;


    private int thumbWidth;

    private int thumbHeight;


    public ImageItem() {
        super(true);
        // Accepts touch events and sits on a line of its own.
        setLineItem(true);
    }

    @Override
    protected void onClick() {
        if (src != null && src.length() > 0) {
            // Needs the item to be attached to a host view, which supplies the Context used to
            // start the preview.
            Intent intent = new Intent(getContainer().getContext(), PreViewPhotoActivity.class);
            intent.putExtra("url", src);
            getContainer().getContext().startActivity(intent);
        }

        super.onClick();
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getSrcWidth() {
        return srcWidth;
    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    public String getThumbSrc() {
        return thumbSrc;
    }

    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }

    public String getThumbResId() {
        return thumbResId;
    }

    public void setThumbResId(String thumbResId) {
        this.thumbResId = thumbResId;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        // Routes through the overridden setWidth so thumbWidth and the drawn width stay equal.
        setWidth(thumbWidth);
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        setHeight(thumbHeight);
    }

    @Override
    public void setHeight(int height) {
        this.thumbHeight = height;
        super.setHeight(height);
    }

    @Override
    public void setWidth(int width) {
        this.thumbWidth = width;
        super.setWidth(width);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getBitmap() == null) {
            // With no source of any kind there is nothing to load and the item stays blank.
            if (StringUtil.isEmpty(thumbSrc) && StringUtil.isEmpty(thumbResId) && StringUtil.isEmpty(src)) {
                return;
            }
            String thumbResUrl = null;

            if (!StringUtil.isEmpty(thumbResId)) {
                // Uses the message id set on the host layout through setMsgId.
                thumbResUrl = SeuUtil.analyzeThumbUrl(thumbResId, getContainer().getMsgId());

            }
            String thumbImg = StringUtil.isEmpty(thumbSrc) ? thumbResUrl : thumbSrc;
            // Preference order is src, then thumbSrc, then the thumbResId URL; e.g. with only
            // thumbResId set, both fallbacks lead to thumbResUrl.
            String img = StringUtil.isEmpty(src) ? thumbImg : src;

            Glide.with(SeuMobileUtil.getContext())
                    .asBitmap()
                    .load(img).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // setBitmap resets the paint and invalidates the host, so the next draw paints
                    // the loaded image instead of starting another load.
                    setBitmap(resource);
                }
            });

        }
    }
}
