/*
 * SkinCornerTextView made clickable with centred text. The one-argument constructor passes a null
 * attribute set, so both constructors share this setup.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 支持换肤的圆角按钮 (same attributes as SkinCornerTextView).
 */
public class SkinCornerButton extends SkinCornerTextView {

	public SkinCornerButton(Context context) {
		this(context, null);
	}

	public SkinCornerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setGravity(Gravity.CENTER);
	}
}
