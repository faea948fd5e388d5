/*
 * Declares only the two standard constructors, so it lays out its children exactly as LinearLayout
 * does.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bottom bar container; its measured height is recorded in DeviceInfo.footerHeight.
 */
public class FooterView extends LinearLayout {

	public FooterView(Context context) {
		super(context);
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
