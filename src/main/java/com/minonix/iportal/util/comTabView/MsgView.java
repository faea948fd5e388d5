/*
 * Small centred white 10sp text on a solid red background whose rounding is fixed in dp at
 * construction.
 */
package com.minonix.iportal.util.comTabView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round red unread badge.
 */
public class MsgView extends TextView {

	public MsgView(Context context) {
		this(context, null);
	}

	public MsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// 100dp corners are far larger than the badge, so the ends render fully round.
		bg.setCornerRadius(100 * getResources().getDisplayMetrics().density);
		setBackground(bg);
	}
}
