/*
 * Holds a document message's content: display name, optional thumbnail and file descriptor.
 * showImage draws its preview by trying the inline base64 thumbnail, then the thumbnail src via
 * Glide, then the thumbnail resId resolved by analyzeThumbUrl. Failing all three it shows an icon
 * picked by file format; with no thumbnail it shows that icon, or nothing if the file is also
 * missing.
 */
package com.minonix.iportal.db.msg.content;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.Serializable;

public class ChatDocument implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private ChatThumb thumb;
    private ChatFile file;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }

    public ChatFile getFile() {
        return file;
    }

    public void setFile(ChatFile file) {
        this.file = file;
    }

    /**
     * @param imageView
     * @param context
     * @param serviceUrl
     */
    public void showImage(ImageView imageView, Context context, RequestOptions options, String serviceUrl) {
        // Writes an error-level log entry on every call, and a second one further down when a
        // thumbnail exists.
        Log.e("jyang", "文件图片缩略图展示1");
        if (getThumb() == null) {
            if (getFile() == null) {
                return;
            }
            ImageUtil.showFileImage(imageView, getFile().getFormat(), context);
            return;
        }
        Log.e("jyang", "文件图片缩略图展示2");
        // Both values are read up front, but embed is tested first, so inline data wins over the
        // src path.
        String path = getThumb().getSrc();
        String embed = getThumb().getEmbed();
        if (embed != null && !embed.equals("")) {
            imageView.setImageBitmap(ImageUtil.base64ToBitmap(embed, "", ""));
        } else if (path != null && !path.equals("")) {
            Glide.with(context).load(path).apply(options).into(imageView);
        } else {
            String resId = getThumb().getResId();
            if (resId != null && !resId.equals("")) {
                resId = SeuUtil.analyzeThumbUrl(resId, serviceUrl);
                Glide.with(context).load(resId).apply(options).into(imageView);
            } else {
                // Uses the three-argument showFileImage overload and needs file to be set when a
                // thumbnail has no usable source.
                ImageUtil.showFileImage(imageView, getFile().getFormat(), context);
            }
        }
    }

}
