/*
 * Shows a TextView with a rounded GradientDrawable background, a fill colour, a stroke, and a text
 * colour taken from a colour resource. The constructor reads the layout attributes first. Then
 * init swaps any zero resource IDs for defaults and builds the drawable, so these two steps must
 * stay in that order. Every colour is kept as a resource ID and looked up through
 * SkinCompatResources, so applySkin can look up the same IDs again when the skin changes. The
 * setters update both the stored ID and the shared drawable.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.minonix.iportal.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * 支持换肤的圆角TextView
 */

@SuppressLint("AppCompatCustomView")
public class SkinCornerTextView extends TextView implements SkinCompatSupportable {
    private final int DEFAULT_COLOR  = R.color.spec_background_color;
    private static final float DEFAULT_CORNER = 0F;
    private static final float DEFAULT_STROKE_WIDTH = 0F;
    private final int DEFAULT_STROKE_COLOR  = R.color.black_bg;


    /**
     * Colours are kept as resource IDs, not resolved values, so applySkin can look them up again
     * for the current skin; 0 means unset.
     */
    private int normalColorResId = 0;
    private float corner;
    private float strokeWidth;
    private int strokeColorResId = 0;
    private int textColorResId;

    /**
     * One drawable shared by init, the setters and applySkin, all of which change it in place.
     */
    private GradientDrawable normalDrawable;

    public SkinCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(attrs);
        init();
    }

    public SkinCornerTextView(Context context) {
        // With null attrs, initAttrs reads nothing, so every resource ID stays 0 and corner and
        // stroke width stay 0 until init supplies defaults.
        this(context, null);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SkinCornerTextView);

            normalColorResId = a.getResourceId(R.styleable.SkinCornerTextView_harden_bg_normal_color,DEFAULT_COLOR);
            corner = a.getDimension(R.styleable.SkinCornerTextView_harden_bg_corner_radius,DEFAULT_CORNER);
            strokeWidth = a.getDimension(R.styleable.SkinCornerTextView_harden_bg_stroke_width,DEFAULT_STROKE_WIDTH);
            strokeColorResId = a.getResourceId(R.styleable.SkinCornerTextView_harden_bg_stroke_color,DEFAULT_STROKE_COLOR);
            textColorResId = a.getResourceId(R.styleable.SkinCornerTextView_harden_text, R.color.new_edit_text);
            a.recycle();
        }

    }

    private void init() {
        normalDrawable = new GradientDrawable();

        // Zero IDs come from the one-argument constructor, where no attributes are read.
        if (normalColorResId == 0) {
            normalColorResId = R.color.spec_background_color;
        }
        if (strokeColorResId == 0) {
            strokeColorResId = DEFAULT_STROKE_COLOR;
        }
        if (textColorResId == 0) {
            textColorResId = R.color.new_edit_text;
        }

        setTxtColor(textColorResId);
        normalDrawable.setColor(SkinCompatResources.getColor(getContext(), normalColorResId));
        normalDrawable.setCornerRadius(corner);
        // The stroke width is cut to whole pixels, so 1.5 px becomes 1.
        normalDrawable.setStroke((int) strokeWidth, SkinCompatResources.getColor(getContext(), strokeColorResId));

        StateListDrawable sld = new StateListDrawable();
        // An empty state set matches every view state, so the rounded drawable shows in all
        // states.
        sld.addState(new int[]{}, normalDrawable);


        setBackgroundDrawable(sld);
    }

    public void setNormalColor(int normalColorResId) {
        // A zero ID is ignored and the previous colour stays.
        if (normalColorResId == 0) {
            return;
        }
        this.normalColorResId = normalColorResId;
        normalDrawable.setColor(SkinCompatResources.getColor(getContext(), normalColorResId));
    }

    public void setCorner(float corner) {
        this.corner = corner;
        normalDrawable.setCornerRadius(corner);
    }

    public void setStrokeColor(int strokeColorResId) {
        // A zero ID is ignored, as in setNormalColor.
        if (strokeColorResId == 0) {
            return;
        }
        this.strokeColorResId = strokeColorResId;
        normalDrawable.setStroke((int) strokeWidth, SkinCompatResources.getColor(getContext(), strokeColorResId));
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Reuses the stored stroke colour because GradientDrawable sets stroke width and colour in
        // one call.
        normalDrawable.setStroke((int) strokeWidth, SkinCompatResources.getColor(getContext(), strokeColorResId));
    }

    /**
     * 重写当前textview设置文本颜色
     */
    public void setTxtColor(int textColorResId) {
        this.textColorResId = textColorResId;
        setTextColor(SkinCompatResources.getColor(getContext(), this.textColorResId));
    }

    @Override
    public void applySkin() {
        // The corner radius is not set again here; it is not a skin resource and stays on the
        // drawable.
        normalDrawable.setColor(SkinCompatResources.getColor(getContext(), this.normalColorResId));
        normalDrawable.setStroke((int) strokeWidth, SkinCompatResources.getColor(getContext(), strokeColorResId));
        setTextColor(SkinCompatResources.getColor(getContext(), this.textColorResId));
    }

}
