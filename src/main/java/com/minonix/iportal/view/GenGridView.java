/*
 * Adds only constructors over SimpleScrollGridView, so measuring and scrolling come entirely from
 * that class.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.minonix.iportal.xlistview.SimpleScrollGridView;

/**
 * App grid inside a list row; shows all its rows.
 */
public class GenGridView extends SimpleScrollGridView {

	public GenGridView(Context context) {
		super(context);
	}

	public GenGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
