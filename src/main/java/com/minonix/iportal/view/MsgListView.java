/*
 * Plain ListView subclass with only the two standard constructors, so it can be declared in layout
 * XML; it adds no behaviour of its own.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Conversation list.
 */
public class MsgListView extends ListView {

	public MsgListView(Context context) {
		super(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
