/*
 * Provides a clickable text span that passes each click to the OnUrlClickListener given at
 * construction, wrapping the call in NBS instrumentation enter and exit markers.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.util.OnUrlClickListener;

@NBSInstrumented
public class TextURLSpan extends ClickableSpan implements OnUrlClickListener{
	
	private CharSequence mUrl;
	private Context mCt;
	private OnUrlClickListener mTouchInvalidPosListener;

	// 要显示的网页 url和点击回调
	public TextURLSpan(CharSequence url, Context context,
			OnUrlClickListener onTouchInvalidPositionListener) {
		mUrl = url;
		mCt = context;
		mTouchInvalidPosListener = onTouchInvalidPositionListener;
	}

	@Override
	public void onClick(View widget) {
		NBSActionInstrumentation.onClickEventEnter(widget,this);
		// The listener is called without a check, so it must not be null.
		mTouchInvalidPosListener.onClickUrl();
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onClickUrl() {
		
	}

}
