/*
 * Base dialog that keeps a layout id from its constructor. On creation it sets that layout as its
 * content and then calls the subclass hook initViews.
 */
package com.minonix.iportal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Dialog showing the given layout; subclasses look up and bind its views in initViews().
 */
public abstract class CustomDialog extends Dialog {

	private final int layoutId;

	public CustomDialog(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		setCanceledOnTouchOutside(true);
		// initViews runs after setContentView, so findViewById in subclasses finds the layout's
		// views.
		initViews();
	}

	public abstract void initViews();

	public void closeDialog() {
		dismiss();
	}
}
