package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.minonix.iportal.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * ImageView that tints its drawable with a skin-resolved colour and tints again on every skin
 * change.
 */
@SuppressLint("AppCompatCustomView")
public class SkinTintImageView extends ImageView implements SkinCompatSupportable {

    private final int DEFAULT_COLOR = R.color.primaryColor;
    private int tintColor = DEFAULT_COLOR;

    public SkinTintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public SkinTintImageView(Context context) {
        this(context, null);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SkinTintImageView);
            // tintColor holds a colour resource id. It falls back to primaryColor when the
            // attribute is absent. Without attrs it stays primaryColor.
            tintColor = typedArray.getResourceId(0, DEFAULT_COLOR);
            typedArray.recycle();
        }
    }

    private void init(){
        // The drawable is tinted only when an image is already set at construction.
        if (getDrawable() != null) {
            getDrawable().setTint(SkinCompatResources.getColor(getContext(), tintColor));
        }
    }

    @Override
    public void applySkin() {
        // The colour is resolved again against the active skin.
        getDrawable().setTint(SkinCompatResources.getColor(getContext(), tintColor));
    }
}
