/*
 * Turns grid gestures into DragReorderListener callbacks. A long click starts a platform drag
 * carrying the item position, and the drag listener maps the drop point back to a target position.
 * onTouchEvent treats a release with little movement as a tap. The flags set by the long press are
 * shared with the touch handler. They keep the release that ends a long press from counting as a
 * click, and in editing state they send taps on the action view to onEditAction. Every touch is
 * still passed on to GridView afterwards.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * App grid of a category page. A long press reports onItemLongClicked and starts dragging the
 * item; dropping it on another item reports onReorder(from, to). A tap reports onItemClicked,
 * or onEditAction when it lands on the item's action view (e.g. the delete badge).
 */
public class DragReorderGridView extends GridView {

	/**
	 * Consulted only on ACTION_DOWN outside every item, so the position passed is always
	 * INVALID_POSITION.
	 */
	public interface OnTouchInvalidPositionListener {
		/** A touch outside every item; true consumes it. */
		boolean onTouchInvalidPosition(int position);
	}

	private DragReorderListener mDragReorderListener;
	/**
	 * Id looked up inside the tapped item view to find its action view.
	 */
	private int mActionViewId;
	private OnTouchInvalidPositionListener mInvalidPositionListener;
	/**
	 * Editing state. Every long press sets it to true, and it is cleared only through
	 * setDoubleClickState.
	 */
	private boolean mDoubleClickState;
	/**
	 * Set by a long press and reset on every ACTION_DOWN, so only the release that ends a long
	 * press is kept from counting as a tap.
	 */
	private boolean mLongPressed;
	private float mDownX;
	private float mDownY;

	public DragReorderGridView(Context context) {
		this(context, null);
	}

	public DragReorderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener((parent, view, position, id) -> {
			mLongPressed = true;
			mDoubleClickState = true;
			if (mDragReorderListener != null) {
				mDragReorderListener.onItemLongClicked(position);
			}
			// The position is the drag's local state, which the drop handler reads back as the
			// source index.
			view.startDrag(null, new DragShadowBuilder(view), position, 0);
			return true;
		});
		setOnDragListener((v, event) -> {
			switch (event.getAction()) {
			case DragEvent.ACTION_DROP:
				// Drop coordinates are in this grid's coordinates. Dropping on a gap or back on
				// the source cell reports nothing.
				int to = pointToPosition((int) event.getX(), (int) event.getY());
				// This cast relies on every drag reaching this grid having been started by the
				// long-click listener above.
				int from = (Integer) event.getLocalState();
				if (to != INVALID_POSITION && to != from && mDragReorderListener != null) {
					mDragReorderListener.onReorder(from, to);
				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				if (mDragReorderListener != null) {
					mDragReorderListener.onDragEnded();
				}
				break;
			default:
				break;
			}
			// Returning true for every action, ACTION_DRAG_STARTED included, keeps this view
			// receiving the drag's later events.
			return true;
		});
	}

	public void setDragReorderListener(int actionViewId, DragReorderListener listener) {
		mActionViewId = actionViewId;
		mDragReorderListener = listener;
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mInvalidPositionListener = listener;
	}

	/** Ends (false) or starts (true) the editing state entered by a long press. */
	public void setDoubleClickState(boolean state) {
		mDoubleClickState = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLongPressed = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Returns before GridView's handling only when the listener consumes the touch.
			if (position == INVALID_POSITION && mInvalidPositionListener != null
					&& mInvalidPositionListener.onTouchInvalidPosition(position)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a release whose total x and y movement from the down point is under 10px.
			// Moving 6 and 3 (total 9) is a tap; moving 6 and 5 (total 11) is not.
			boolean tap = Math.abs(ev.getX() - mDownX) + Math.abs(ev.getY() - mDownY) < 10;
			if (tap && !mLongPressed && position != INVALID_POSITION && mDragReorderListener != null) {
				// getChildAt covers only visible views, so the adapter position is shifted by the
				// first visible position.
				View child = getChildAt(position - getFirstVisiblePosition());
				View action = child == null ? null : child.findViewById(mActionViewId);
				// The action view counts only in editing state, when it is visible and under the
				// finger. Any other tap is a plain item click.
				if (mDoubleClickState && action != null && action.getVisibility() == VISIBLE && hits(action, ev)) {
					mDragReorderListener.onEditAction(position);
				} else {
					mDragReorderListener.onItemClicked(position);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Converts the action view's drawing rect into grid coordinates so it can be compared with the
	 * event's coordinates.
	 */
	private boolean hits(View view, MotionEvent ev) {
		Rect rect = new Rect();
		view.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(view, rect);
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}
}
