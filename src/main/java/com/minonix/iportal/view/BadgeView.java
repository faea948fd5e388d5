/*
 * Styles a TextView as a count badge in its constructor: a red rounded background, small centred
 * white text, and an 18dp minimum square, so one digit shows as a circle.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数角标：白字红底的圆角小标签。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A 9dp corner radius is half the 18dp minimum height, so the ends are fully round: 18px
		// radius on a 36px badge at density 2.
		bg.setCornerRadius(9 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		// The 5dp side padding lets longer counts widen into a pill.
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
	}
}
