/*
 * Adds only constructors that pass straight to DragSortGenGridView, so all of its drag-and-drop
 * behaviour comes from that superclass.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Home-page app grid: an item whose drag the caller starts (long press, local state = position)
 * can be dropped on another slot, which reports OnReorderingListener.onReordering(from, to).
 */
public class DragSortGridView extends DragSortGenGridView {

	public DragSortGridView(Context context) {
		super(context);
	}

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lets a layout supply a default style attribute.
	 */
	public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
