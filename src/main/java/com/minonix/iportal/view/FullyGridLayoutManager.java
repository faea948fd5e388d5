/*
 * GridLayoutManager that passes its constructor arguments straight through and refuses vertical
 * scrolling.
 */
package com.minonix.iportal.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager for a RecyclerView inside a scroll view: it takes its full content height
 * and leaves vertical scrolling to the parent.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
	public boolean canScrollVertically() {
		// Returning false keeps the RecyclerView from scrolling vertically itself, so vertical
		// drags reach the enclosing scroller.
		return false;
	}
}
