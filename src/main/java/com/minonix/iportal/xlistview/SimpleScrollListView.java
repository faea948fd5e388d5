/*
 * Measures a plain ListView to the full height of all its rows, so the outer scroller or list
 * scrolls it as one block.
 */
package com.minonix.iportal.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that shows all its rows, for use inside a ScrollView or another list.
 */
public class SimpleScrollListView extends ListView {

	public SimpleScrollListView(Context context) {
		super(context);
	}

	public SimpleScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, and with AT_MOST the
		// list adds up every row's height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
