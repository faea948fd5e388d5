/*
 * Draws a row of five-pointed stars as paths, filling the first mValue stars in amber and the rest
 * in grey. Both setData overloads store their values, then request a new layout and a redraw.
 * onMeasure and onDraw use the same 1.2-star-width pitch and the same shown() count, so the
 * measured size and the drawing agree.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 星级评分：a row of stars, the first `value` of `max` filled.
 */
public class EvaluateView extends View {

	/**
	 * ARGB colours for filled and empty stars.
	 */
	private static final int FILLED = 0xffffb400;
	private static final int EMPTY = 0xffdddddd;
	private static final int DEFAULT_STAR_DP = 10;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	private int mMax = 5;
	private int mValue;
	private boolean mOnlyFilled;
	/**
	 * Star diameter in px: 10dp from the constructor unless the second setData overload replaces
	 * it.
	 */
	private float mStarSize;

	public EvaluateView(Context context) {
		this(context, null);
	}

	public EvaluateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStarSize = DEFAULT_STAR_DP * getResources().getDisplayMetrics().density;
	}

	/** Shows value of max stars; with onlyFilled the empty ones are left out (rating breakdown rows). */
	public void setData(int max, int value, boolean onlyFilled) {
		mMax = max;
		mValue = value;
		mOnlyFilled = onlyFilled;
		requestLayout();
		invalidate();
	}

	/** Shows value of max stars, each starSizeDp dp wide. */
	public void setData(int max, int value, int starSizeDp) {
		mStarSize = starSizeDp * getResources().getDisplayMetrics().density;
		setData(max, value, false);
	}

	private int shown() {
		// In onlyFilled mode the count is capped at max: value 7 of max 5 shows 5 stars. Otherwise
		// max stars are shown, and a value above max simply fills them all.
		return mOnlyFilled ? Math.min(mValue, mMax) : mMax;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each star takes 1.2 diameters, which leaves a 0.2 gap. Five 20px stars need 120px plus
		// padding, including the trailing gap.
		int w = (int) (shown() * mStarSize * 1.2f) + getPaddingLeft() + getPaddingRight();
		int h = (int) mStarSize + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the size within an exact or at-most constraint from the parent.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = mStarSize / 2;
		for (int i = 0; i < shown(); i++) {
			float cx = getPaddingLeft() + i * mStarSize * 1.2f + r;
			float cy = getPaddingTop() + r;
			mStar.reset();
			// Ten vertices 36 degrees apart, starting straight up at -90 degrees and alternating
			// between radius r and 0.45r, outline the star.
			for (int k = 0; k < 10; k++) {
				double angle = Math.PI / 5 * k - Math.PI / 2;
				float radius = k % 2 == 0 ? r : r * 0.45f;
				float x = cx + (float) (radius * Math.cos(angle));
				float y = cy + (float) (radius * Math.sin(angle));
				if (k == 0) {
					mStar.moveTo(x, y);
				} else {
					mStar.lineTo(x, y);
				}
			}
			mStar.close();
			// In onlyFilled mode every shown star is below mValue, so all of them are filled.
			mPaint.setColor(i < mValue ? FILLED : EMPTY);
			canvas.drawPath(mStar, mPaint);
		}
	}
}
