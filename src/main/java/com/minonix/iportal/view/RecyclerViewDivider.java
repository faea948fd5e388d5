/*
 * Gives every item except the last a bottom offset as thick as the divider, then paints a filled
 * rectangle into that gap under each visible child. Both passes use the same rule: an item whose
 * adapter position is unknown, or is the last one, gets no divider. The colour and thickness are
 * set through chained setters.
 */
package com.minonix.iportal.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal divider under every row of a vertical RecyclerView but the last.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

	private final Paint mPaint = new Paint();
	/**
	 * The thickness defaults to 1 px.
	 */
	private int mDividerWidth = 1;

	public RecyclerViewDivider() {
		mPaint.setStyle(Paint.Style.FILL);
	}

	public RecyclerViewDivider setDividerColor(int color) {
		mPaint.setColor(color);
		return this;
	}

	/** Divider thickness in pixels. */
	public RecyclerViewDivider setDividerWith(int width) {
		mDividerWidth = width;
		return this;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int count = state.getItemCount();
		// With five items, positions 0 to 3 get a bottom offset and position 4 gets none. An item
		// with NO_POSITION, such as one being removed, also gets none.
		outRect.set(0, 0, 0, position != RecyclerView.NO_POSITION && position < count - 1 ? mDividerWidth : 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Dividers span the list's width minus its left and right padding.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int count = state.getItemCount();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || position >= count - 1) {
				continue;
			}
			// The rectangle starts below the child's bottom margin, so it fills the space that
			// getItemOffsets reserved.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawRect(left, top, right, top + mDividerWidth, mPaint);
		}
	}
}
