/*
 * A ViewPager for use inside a scrolling parent: on touch down it records x and the current page
 * and stops the parent from intercepting. A drag past the first or last page hands the gesture
 * back, and up or cancel always release the parent.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NewsViewPager extends ViewPager {
	private float firstPos;
	private float secondPos;
	private int currentIndex;

	public NewsViewPager(Context context) {
		super(context);
	}

	public NewsViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}


	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstPos = event.getX();
			currentIndex = this.getCurrentItem();
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			secondPos = event.getX();
			// Compares with the previous move, e.g. x 300 then 340 is +40, a rightward drag; on
			// page 0 the parent may take it.
			if((secondPos - firstPos) > 0 && currentIndex == 0){//从左向右滑
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			if((secondPos - firstPos) < 0 && (currentIndex + 1) == this.getAdapter().getCount()){// 从右向左滑
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			firstPos = secondPos;
			break;
		case MotionEvent.ACTION_UP:
			this.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
