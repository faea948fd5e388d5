/*
 * Subclass of XListView with only the two standard constructors, so it can be declared in layout
 * XML; it adds no behaviour of its own.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.minonix.iportal.view.xlistview.XListView;

/**
 * Pull-to-refresh list of the app and article search screens.
 */
public class NewsListView extends XListView {

	public NewsListView(Context context) {
		super(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
