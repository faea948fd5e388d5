/*
 * Measures children one after another, starting a new line whenever the next child's width plus
 * its margins would pass the available width. onLayout repeats the same wrapping so its lines
 * match the measure pass. With a line limit above 0, the height counts only the allowed lines and
 * children on later lines are laid out at zero size. mLineCount, set during measure, is what
 * isOverFlow reads, so it reflects the last measure pass.
 */
package com.minonix.iportal.view.historyView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.R;

/**
 * Lays its children out left to right and starts a new line when a child no longer fits.
 * With the limitLineCount attribute set, only that many lines are shown.
 */
public class FlowLayout extends ViewGroup {

	/**
	 * 0, the default, means there is no limit.
	 */
	private final int mLimitLineCount;
	/**
	 * This is the total number of lines needed, counting those beyond the limit.
	 */
	private int mLineCount;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HistoryFlowLayout);
		mLimitLineCount = a.getInt(R.styleable.HistoryFlowLayout_limitLineCount, 0);
		a.recycle();
	}

	/** True when a line limit is set. */
	public boolean isLimit() {
		return mLimitLineCount > 0;
	}

	/** True when the children need more lines than the limit allows. */
	public boolean isOverFlow() {
		return isLimit() && mLineCount > mLimitLineCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// When the width is unspecified there is no bound, so every child fits on a single line.
		int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, width = 0, height = 0, lines = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lines == 0 || lineWidth + cw > available) {
				// A finished line's height is added only while its number is within the limit.
				// With a limit of 2 and three lines each 40 px tall, the height comes to 80.
				if (lines > 0 && (mLimitLineCount <= 0 || lines <= mLimitLineCount)) {
					height += lineHeight;
				}
				lines++;
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth += cw;
				lineHeight = Math.max(lineHeight, ch);
			}
			width = Math.max(width, lineWidth);
		}
		// The last line is not closed inside the loop, so its height is added here under the same
		// limit rule.
		if (lines > 0 && (mLimitLineCount <= 0 || lines <= mLimitLineCount)) {
			height += lineHeight;
		}
		mLineCount = lines;
		// An exact width is used as given; otherwise the widest line plus padding is offered,
		// within the spec.
		setMeasuredDimension(
				widthMode == MeasureSpec.EXACTLY ? widthSize : resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, lines = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same break test as in onMeasure, with x measured from the left padding.
			if (lines == 0 || x - getPaddingLeft() + cw > available) {
				if (lines > 0) {
					y += lineHeight;
				}
				lines++;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			// Children past the limit get a zero-size box at the origin, which hides them while
			// keeping them as children.
			if (mLimitLineCount > 0 && lines > mLimitLineCount) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			int left = x + lp.leftMargin, top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// The margin reads in onMeasure and onLayout cast to MarginLayoutParams; this check,
		// together with the generate methods, makes sure every child has that type.
		return p instanceof MarginLayoutParams;
	}
}
