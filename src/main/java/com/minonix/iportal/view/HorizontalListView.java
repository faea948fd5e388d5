/*
 * Keeps one child per adapter item, laid out left to right, and scrolls the whole row with scrollX
 * instead of recycling views. An adapter change only sets mDataChanged; the next measure or layout
 * rebuilds every child in populate, handing old views back by index. A GestureDetector fed from
 * dispatchTouchEvent handles drags, flings (through a Scroller that computeScroll advances) and
 * item clicks. Every scroll position is clamped to 0 through mContentWidth minus the width, and
 * each layout updates mContentWidth. setSelection records a position that the next layout scrolls
 * just into view.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list for short adapters (breadcrumbs, tag rows). Every item view is
 * built and laid out in one row; setSelection scrolls the given item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true, so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * Child index, which equals the adapter position because every item has a child.
	 */
	private int mSelection = INVALID_POSITION;
	private boolean mScrollToSelection;
	/**
	 * Laid-out content width including both paddings; it is 0 before the first layout, so
	 * maxScroll is 0 then.
	 */
	private int mContentWidth;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidation is handled like a change: a full rebuild.
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Once a horizontal drag starts, the parent may no longer take the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, and adding it moves the
				// content left.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because content moves against the finger; the fling stays
				// within 0 and maxScroll.
				mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding scrollX turns the touch into content coordinates, where the child hit
				// rects are; y needs no shift because scrollY stays 0.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						// The child index serves as both the adapter position and the id lookup.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Forces a rebuild even for a null adapter, which removes all children.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		// Null for an unset or out-of-range selection.
		return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
	}

	@Override
	public void setSelection(int position) {
		mSelection = position;
		mScrollToSelection = true;
		requestLayout();
	}

	private void populate() {
		mDataChanged = false;
		// Old children are kept so populate can pass them back as convertView at the same index.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		// The InLayout methods change children without requesting another layout during measure or
		// layout.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Old view i is offered for position i, whatever view type it was built for.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Views without layout params default to wrap content.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			populate();
		}
		// With an exact height, children get that height minus padding. Otherwise it is
		// unspecified, and the tallest child sets the row height.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unspecified width lets each child take its natural width, so the row can be wider
			// than the view.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		// The view's own width comes from the parent spec, not from its content.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Handles a data change that arrives between measure and layout by measuring again at the
		// current size.
		if (mDataChanged) {
			populate();
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit end to end at the top padding, with no gaps.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		if (mScrollToSelection && mSelection >= 0 && mSelection < getChildCount()) {
			View child = getChildAt(mSelection);
			int target = getScrollX();
			// With width 300 and scrollX 0, a child spanning 250 to 400 scrolls to 100; a child
			// left of the visible area aligns its left edge. A fully visible child leaves the
			// scroll unchanged.
			if (child.getRight() - target > getWidth()) {
				target = child.getRight() - getWidth();
			} else if (child.getLeft() < target) {
				target = child.getLeft();
			}
			scrollTo(clamp(target), 0);
		} else {
			// Clamps again, in case the content got narrower.
			scrollTo(clamp(getScrollX()), 0);
		}
		// The selection scroll is one-shot, so later layouts do not jump back to it.
		mScrollToSelection = false;
	}

	private int maxScroll() {
		return Math.max(0, mContentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		// True while a fling is still moving; postInvalidate schedules the next step.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, even ones children consume. The event is still dispatched
		// normally and counts as handled if either side handled it.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
