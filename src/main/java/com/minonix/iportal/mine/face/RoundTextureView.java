/*
 * Clips the camera preview to a rounded rectangle over its measured size; a radius of half the
 * side turns a square view into a circle. The clipping uses the view outline, so a new radius from
 * setRadius takes effect only once turnRound invalidates that outline.
 */
package com.minonix.iportal.mine.face;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 圆角(圆形)的相机预览: setRadius 设半径, turnRound 按半径裁剪
 */
public class RoundTextureView extends TextureView {

    private int radius = 0;

    public RoundTextureView(Context context) {
        this(context, null);
    }

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                // A radius of 0 leaves square corners.
                outline.setRoundRect(rect, radius);
            }
        });
        setClipToOutline(true);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void turnRound() {
        invalidateOutline();
    }
}
