/*
 * Thin subclass of DragSortShtvuGridIndexView that adds only constructors and a listener type, so
 * its behaviour comes from that superclass.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Collected-apps grid of the app-add screen: in app edit mode a touch drags an item, and the
 * last cell (the add button) stays fixed.
 */
public class DragSortShtvuGridView extends DragSortShtvuGridIndexView {

	/**
	 * Adds no methods: any implementation is also a DragSortGridView.OnReorderingListener.
	 */
	public interface OnReorderingListener extends DragSortGridView.OnReorderingListener {
	}

	public DragSortShtvuGridView(Context context) {
		super(context);
	}

	public DragSortShtvuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortShtvuGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
