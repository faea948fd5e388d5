/*
 * Measures a plain GridView to the full height of all its rows, so the enclosing scroller moves it
 * as one block.
 */
package com.minonix.iportal.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all its rows, for use inside a ScrollView or a list row.
 */
public class SimpleScrollGridView extends GridView {

	public SimpleScrollGridView(Context context) {
		super(context);
	}

	public SimpleScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The huge AT_MOST height lets GridView add up every row's height; the width spec passes
		// through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
