/*
 * Adds only constructors over FlowLayout, so the wrapping of child chips onto new lines comes
 * entirely from that class.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.minonix.iportal.view.historyView.FlowLayout;

/**
 * Receiver chips that wrap onto new lines.
 */
public class FixGridLayout extends FlowLayout {

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
