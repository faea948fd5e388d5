/*
 * Records where each touch goes down, then checks every move against that point. A move that is
 * mostly horizontal asks the parent to stop intercepting the gesture; a mostly vertical move
 * leaves the parent free to scroll.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager inside the home list: a horizontal swipe keeps the list from taking the touch.
 */
public class IndexViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move of 30 px across and 10 px down counts as horizontal, so the parent is asked
			// to keep out.
			if (getParent() != null && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so paging itself is left to ViewPager.
		return super.dispatchTouchEvent(ev);
	}
}
