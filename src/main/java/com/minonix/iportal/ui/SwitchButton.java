package com.minonix.iportal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch whose state can also be set without notifying the listener.
 */
public class SwitchButton extends Switch {

	private OnCheckedChangeListener mListener;

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/** Sets the state, e.g. from a server reply, without calling the change listener. */
	public void setCheckedNoEvent(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}
}
