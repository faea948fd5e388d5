package com.minonix.iportal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.lang.ref.SoftReference;

public class BitmapUtil {

    /**
     * Turns a local image url "drawable://<resource id>" into a bitmap. The reference holds null
     * when the url names no drawable.
     */
    public static SoftReference<Bitmap> returnBitmap(Context context, String url) {
        Bitmap bitmap = null;
        try {
            int resId = Integer.parseInt(url.substring(url.indexOf("://") + 3));
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable != null) {
                // Drawables with no intrinsic size, such as colours, report -1, so each side is
                // raised to at least 1 because createBitmap rejects sizes of zero or less.
                int w = Math.max(drawable.getIntrinsicWidth(), 1);
                int h = Math.max(drawable.getIntrinsicHeight(), 1);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        // On any exception the bitmap stays null, and the null is still wrapped, so callers must
        // check get().
        return new SoftReference<Bitmap>(bitmap);
    }
}
