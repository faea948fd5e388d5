/*
 * Adds only constructors over SimpleScrollGridView, so measuring and scrolling come entirely from
 * that class.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.minonix.iportal.xlistview.SimpleScrollGridView;

/**
 * Grid inside a RecyclerView item; shows all its rows.
 */
public class GridViewWithRecyclerView extends SimpleScrollGridView {

	public GridViewWithRecyclerView(Context context) {
		super(context);
	}

	public GridViewWithRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
