/*
 * Draws one grey dot per page and a blue rounded bar over the current page's dot. As the pager
 * scrolls, the bar's right edge first stretches toward the next dot and its left edge then
 * follows. setViewPager must be called before anything is drawn: it sets the page count and makes
 * this view the pager's page listener.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page dots under a pager; the current page's dot stretches toward the next one while swiping.
 */
public class SpringIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private ViewPager mViewPager;
	private int mPageCount;
	private int mPosition;
	/**
	 * This is the fraction of the way to the next page, from 0 to 1. It is kept at 0 on the last
	 * page.
	 */
	private float mOffset;
	private final float mRadius;
	private final float mGap;

	public SpringIndicator(Context context) {
		this(context, null);
	}

	public SpringIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// The dot radius is 3 dp and the spacing between dot centres is 10 dp.
		mRadius = 3 * density;
		mGap = 10 * density;
	}

	public void setViewPager(ViewPager viewPager, int pageCount) {
		// The listener is removed from any earlier pager, so only one pager drives the dots at a
		// time.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mPageCount = pageCount;
		mPosition = viewPager.getCurrentItem();
		mOffset = 0;
		viewPager.addOnPageChangeListener(this);
		// requestLayout is needed because the measured width depends on the page count.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width allows one gap per page. With 4 pages at density 2, that is 4 * 20 = 80 px
		// plus padding.
		int w = (int) (mPageCount * mGap) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 2 + 1) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before setViewPager is called or when there are no pages.
		if (mPageCount < 1) {
			return;
		}
		// This centres the row of dots: in an 80 px view with a 20 px gap, the first centre is (80
		// - 60) / 2 = 10.
		float start = (getWidth() - (mPageCount - 1) * mGap) / 2f;
		float cy = getHeight() / 2f;
		mPaint.setColor(0xffdddddd);
		for (int i = 0; i < mPageCount; i++) {
			canvas.drawCircle(start + i * mGap, cy, mRadius, mPaint);
		}
		float from = start + mPosition * mGap;
		// For offsets up to 0.5, the left edge stays put while the right edge moves: at 0.25 the
		// right edge is half a gap further right. Beyond 0.5 the left edge catches up; at 1 both
		// edges sit exactly one gap further on, over the next dot.
		float left = from - mRadius + Math.max(0, mOffset - 0.5f) * 2 * mGap;
		float right = from + mRadius + Math.min(mOffset * 2, 1f) * mGap;
		mRect.set(left, cy - mRadius, right, cy + mRadius);
		mPaint.setColor(0xff3a9bfc);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		// On the last page the offset is forced to 0 so the bar never stretches past the last dot.
		mOffset = position < mPageCount - 1 ? positionOffset : 0;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		mOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
