/*
 * Applies a single tint colour or a ColorStateList to a drawable through DrawableCompat and
 * returns the wrapped drawable.
 */
package com.minonix.iportal.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

public class SkxDrawableHelper {
    /**
     * 为drawable修饰Tint
     * @param drawable 需要着色的Drawable
     * @param color 颜色
     * @return 色彩Drawable。
     */
    public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        // mutate gives the wrapper its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable mutate = wrapDrawable.mutate();
        DrawableCompat.setTint(mutate, color);
        return mutate;
    }

    public static Drawable tintListDrawable(@NonNull Drawable drawable, ColorStateList colorStateList) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);
        return wrapDrawable;
    }
}
