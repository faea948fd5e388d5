/*
 * Handles vertical moves while scrolled to the top by growing the zoom view's layout height by 40%
 * of the finger's downward travel. On release or cancel it restores the height captured when the
 * pull began. mStartY at -1 means no pull is in progress; the first MOVE at the top records the
 * start Y and the header's current height. Scroll changes are forwarded unchanged to the listener.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose header (the zoom view) stretches when pulled down at the top and springs
 * back on release; scroll positions are reported to an OnScrollListener.
 */
public class HeadZoomScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}

	/**
	 * A 100px pull makes the header 40px taller.
	 */
	private static final float PULL_RATIO = 0.4f;

	private View mZoomView;
	private int mZoomViewHeight;
	private float mStartY = -1;
	private OnScrollListener mOnScrollListener;

	public HeadZoomScrollView(Context context) {
		super(context);
	}

	public HeadZoomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoomView(View zoomView) {
		mZoomView = zoomView;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mZoomView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Only applies at the very top; further down, moves scroll normally.
				if (getScrollY() == 0) {
					if (mStartY < 0) {
						mStartY = ev.getY();
						mZoomViewHeight = mZoomView.getHeight();
					}
					int pulled = (int) ((ev.getY() - mStartY) * PULL_RATIO);
					// Moving back above the start gives 0 or less, which scrolls normally and
					// leaves the last stretched height until release.
					if (pulled > 0) {
						setZoomHeight(mZoomViewHeight + pulled);
						// Consumed, so ScrollView does not also scroll.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Restores only when a pull recorded a start height.
				if (mStartY >= 0) {
					setZoomHeight(mZoomViewHeight);
					mStartY = -1;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setZoomHeight(int height) {
		ViewGroup.LayoutParams lp = mZoomView.getLayoutParams();
		// Skips views without layout params, and heights of zero or less.
		if (lp != null && height > 0) {
			lp.height = height;
			mZoomView.setLayoutParams(lp);
		}
	}
}
