/*
 * Holds a photo message: title, optional thumbnail and full picture. showImage first sizes the
 * ImageView to fit a 100dp box at the thumbnail's aspect ratio. It then loads the first usable
 * source: thumbnail embed, thumbnail resId, thumbnail src, thumbnail local path, then the
 * picture's embed, resId and src. Unlike the other content classes it tries resId before src. It
 * uses analyzeThumbUrl for the thumbnail but analyzeFileUrl for the full picture.
 */
package com.minonix.iportal.db.msg.content;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;

public class ChatPhoto {

    private String title;
    private ChatThumb thumb;
    private ChatPic pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }

    public ChatPic getPic() {
        return pic;
    }

    public void setPic(ChatPic pic) {
        this.pic = pic;
    }

    /**
     * @param imageView
     * @param context
     * @param serviceUrl
     */
    public void showImage(ImageView imageView, Context context, String serviceUrl) {
        // The same drawable is shown while loading and when loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.imgload_news_big)
                .error(R.drawable.imgload_news_big);
        // Without a thumbnail nothing is resized or loaded, and the full picture is not tried
        // either.
        if (getThumb() == null) {
            return;
        }
        int height = getThumb().getHeight();
        int width = getThumb().getWidth();
        // The longer side becomes base and the other side scales with integer division. A 200
        // wide, 400 high thumbnail with base 300px gives width 200*300/400=150 and height 300.
        if (height != 0) {
            int base = UICommonUtil.dp2px(context, 100);
            if (height > width) {
                width = width * base / height;
                height = base;
            } else {
                height = height * base / width;
                width = base;
            }
            // Writes into the view's current LayoutParams object, so the view must already have
            // params, for example from being inflated into a parent.
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.height = height;
            para.width = width;
        } else {
            // When no height is known the view becomes a square of 100dp on each side.
            int base = UICommonUtil.dp2px(context, 100);
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.height = base;
            para.width = base;
        }
        String embed = getThumb().getEmbed();
        if (embed != null && !embed.equals("")) {
            imageView.setImageBitmap(ImageUtil.base64ToBitmap(embed, "", ""));
        } else {
            String resId = getThumb().getResId();
            if (resId != null && !resId.equals("")) {
                resId = SeuUtil.analyzeThumbUrl(resId, serviceUrl);
                Glide.with(context).load(resId).apply(options).into(imageView);
            } else {
                resId = getThumb().getSrc();
                if (resId != null && !resId.equals("")) {
                    Glide.with(context).load(resId).apply(options).into(imageView);
                } else {
                    resId = getThumb().getPath();
                    if (resId != null && resId.length() > 0) {
                        if (resId.startsWith("/")) {
                            File f = new File(resId);
                            if (!f.exists()) return;
                            resId = "file:///" + resId;
                        }
                        Glide.with(context).load(resId).apply(options).into(imageView);
                    } else {

                        // Reached only when every thumbnail source is empty; without a picture the
                        // view keeps its size but gets no image.
                        if (getPic() == null) {
                            return;
                        }

                        resId = getPic().getEmbed();
                        if (resId != null && !resId.equals("")) {
                            imageView.setImageBitmap(ImageUtil.base64ToBitmap(resId, "", ""));
                        } else {
                            resId = getPic().getResId();
                            if (resId != null && !resId.equals("")) {
                                resId = SeuUtil.analyzeFileUrl(resId, serviceUrl);
                                Glide.with(context).load(resId).apply(options).into(imageView);
                            } else {
                                resId = getPic().getSrc();
                                if (resId != null && !resId.equals("")) {
                                    Glide.with(context).load(resId).apply(options).into(imageView);
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
