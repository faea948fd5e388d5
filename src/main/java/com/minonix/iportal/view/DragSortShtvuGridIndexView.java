/*
 * A grid view that lets the user drag a cell to a new slot while the app-wide flag
 * SeuMobileAppliaction.genAppEdit is set, and reports taps and reorders to listeners. In edit mode
 * a touch-down starts a platform drag whose local state is the pressed position. The drag listener
 * then keeps a slot-to-position table, slides the cells between the old and new slot with short
 * translate animations, and lays them out again when each animation ends. The adapter is not
 * changed here: on a drop, or when a drag ends outside the grid, the old and new positions go to
 * the reordering listener. The last child is never dragged or used as a target.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;

public class DragSortShtvuGridIndexView extends GridView {

	private static final String TAG = "drag-sort-gridview";
	private static final boolean DEBUG_LOG = false;

	private static final SparseArray<String> DRAG_EVENT_ACTION = null;

	/**
	 * True while the drag counts as outside the grid. It is set at drag start, cleared by a drop
	 * inside the bounds, and set again when that drop lands on no cell.
	 */
	private boolean outGridviewSide = false;
	/**
	 * The last hovered or dropped slot other than the last child. It is the target reported when a
	 * drag finishes outside the grid.
	 */
	private int outOldPoint = 0;
	/**
	 * The current slot of the dragged cell, updated after each reorder step so the next step
	 * starts from where the cell now sits.
	 */
	private int lastDraggingPosition;
	/**
	 * Maps each current slot to the adapter position of the child view now shown there.
	 */
	private IntegerArray reorderingPositions;
	protected DragSortGridView.OnReorderingListener onReorderingListener;

	/**
	 * Time of the last touch-down. Any move in edit mode zeroes it, so the elapsed time at
	 * ACTION_UP becomes too large to count as a tap.
	 */
	private long touchTime = 0;

	/**
	 * Milliseconds from the last touch-down to ACTION_CANCEL. A drag end counts as a click only
	 * when this is under 200.
	 */
	private long timedGone = 0;

	/**
	 * Stays true for a drag that moved no cell; a reorder step or a reported drop clears it.
	 */
	private boolean clickMyself = true;
	private double touchDownX = 0;
	private double touchDownY = 0;
	/**
	 * Set when a touch-down in edit mode hit the last child or no cell, so ACTION_UP can still
	 * report the last cell as clicked.
	 */
	private boolean clickLastCell = false;
	private DragReorderListener mDragReorderListener;

	/**
	 * The position pressed at touch-down or dragged at drag start, compared with clickNewCell at
	 * drag end to find a drag that ended where it began.
	 */
	private int clickOldCell = -1;
	private int clickNewCell = -1;

	/**
	 * The other constructors chain into this one, so the drag listener is always registered.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DragSortShtvuGridIndexView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOnDragListener(dragListener);
	}

	public void setDragReorderListener(int actionViewId,
			DragReorderListener dragReorderListener) {
		mDragReorderListener = dragReorderListener;
	}

	public DragSortShtvuGridIndexView(Context context) {
		this(context, null);
	}

	public DragSortShtvuGridIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnReorderingListener(DragSortGridView.OnReorderingListener listener) {
		onReorderingListener = listener;
	}

	/**
	 * Moves the dragged cell from slot fromPosition to toPosition and slides every cell in between
	 * one slot toward the gap. For example, from 5 to 2, the cells in slots 2, 3 and 4 animate to
	 * 3, 4 and 5, and the dragged cell takes slot 2's old bounds.
	 */
	protected void reorderViews(int fromPosition, int toPosition) {// 移动view发生位置改变，toPosition目标移到的位置上
		if (fromPosition == toPosition) // 发生拖拽的view的position和目标position一样， 不做任何处理
			return;

		View fromChild = getView(fromPosition);
		View toChild = getView(toPosition);
		Rect from = new Rect();
		if (toPosition < fromPosition) {// 移到listview的上位
			// The target bounds are read before the loop, because the animations lay the target
			// cell out elsewhere once they end.
			getLayout(toChild, from);
			for (int i = toPosition; i < fromPosition; i++) {
				moveView(i, i + 1);

			}
			fromChild.layout(from.left, from.top, from.right, from.bottom);

		} else {// 移到listview的下位
			getLayout(toChild, from);
			// Example from 1 to 4: the cells in slots 4, 3 and 2 animate to 3, 2 and 1.
			for (int i = toPosition; i > fromPosition; i--) {
				moveView(i, i - 1);

			}
			fromChild.layout(from.left, from.top, from.right, from.bottom);
		}
	}

	private void moveView(int fromPosition, int toPosition) {
		View fromChild = getView(fromPosition);
		View toChild = getView(toPosition);
		Rect from = new Rect();
		getLayout(fromChild, from);
		Rect to = new Rect();
		getLayout(toChild, to);

		// The delta is the target cell's offset from this cell. Fill-after holds the cell at the
		// end point until the listener lays it out there.
		Animation anim = new TranslateAnimation(0, to.left - from.left, 0,
				to.top - from.top);
		anim.setDuration(150);
		anim.setFillEnabled(true);
		anim.setFillBefore(true);
		anim.setFillAfter(true);
		// The target's current left and top are captured here as the final layout origin.
		anim.setAnimationListener(new MoveViewAnimationListener(fromChild,
				toChild.getLeft(), toChild.getTop()));

		fromChild.startAnimation(anim);
		return;
	}

	private void getLayout(View view, Rect rect) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
	}

	/**
	 * Converts a slot to its child view through reorderingPositions, offset by the first visible
	 * position. A slot at or past the adapter count yields a new unattached view whose bounds are
	 * all zero.
	 */
	private View getView(int reorderingPosition) {
		View v;
		if (reorderingPosition >= getAdapter().getCount()) {
			v = new View(getContext());
		} else {
			int orgPosition = reorderingPositions.get(reorderingPosition);
			v = getChildAt(orgPosition - getFirstVisiblePosition());
		}
		return v;
	}

	/**
	 * Set after each reorder step. Location events are ignored until a move animation ends or the
	 * drop arrives, so steps do not overlap.
	 */
	protected boolean movingChildViews = false;
	private View.OnDragListener dragListener = new View.OnDragListener() {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onDrag(View v, DragEvent event) {

			final int action = event.getAction();
			final int x = Math.round(event.getX());
			final int y = Math.round(event.getY());

			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				clickMyself = true;
				outGridviewSide = true;
				// Identity table: slot i holds position i until the first reorder.
				reorderingPositions = new IntegerArray(getAdapter().getCount());
				// The local state is the boxed position passed to startDrag in onTouchEvent.
				lastDraggingPosition = (Integer) event.getLocalState();// item拖拽position
				// The fade-out animation is loaded once and reused across drags.
				if (fadeOutAnimation == null) {
					fadeOutAnimation = AnimationUtils.loadAnimation(
							getContext(), R.anim.fade_out);
				}
				if (lastDraggingPosition != getChildCount() - 1) {
					outOldPoint = lastDraggingPosition;
				}

				clickOldCell = lastDraggingPosition;

				if (outOldPoint != -1
						&& lastDraggingPosition != getChildCount() - 1) {
					getView(lastDraggingPosition).startAnimation(
							fadeOutAnimation);
				}
				break;

			case DragEvent.ACTION_DRAG_ENTERED:

				return true;

			case DragEvent.ACTION_DRAG_LOCATION:

				if (movingChildViews)
					break;
				final int pos = pointToPosition(x, y);
				// pointToPosition finds the child under the point, whose index is its original
				// position; getValueIndex turns that into the slot it now occupies.
				final int newPosition = pos == INVALID_POSITION ? -1
						: reorderingPositions.getValueIndex(pos);

				// Points on or past any edge, or over no cell, change nothing.
				if (x <= 0 || y <= 0 || x >= getWidth()
						|| y >= getHeight()) {
					break;
				} else if (pos == -1 || newPosition == -1) {
					break;
				}

				if (newPosition != getChildCount() - 1) {
					outOldPoint = newPosition;

				}
				// Example: with 6 children, dragging from slot 0 over slot 2 shifts slots 2 and 1
				// left. The table becomes [1,2,0,3,4,5], and slot 2 becomes the new drag position.
				if (INVALID_POSITION != newPosition
						&& lastDraggingPosition != newPosition
						&& newPosition != getChildCount() - 1) {
					reorderViews(lastDraggingPosition, newPosition);
					reorderingPositions.reorder(lastDraggingPosition,
							newPosition);
					lastDraggingPosition = newPosition;
					clickMyself = false;
					movingChildViews = true;
				}
				break;
			case DragEvent.ACTION_DROP:
				// A drop inside the bounds counts as inside unless it lands on no cell.
				outGridviewSide = false;
				final int pos2 = pointToPosition(x, y);
				movingChildViews = false;
				if (x > 0 && y > 0 && x < getWidth() && y < getHeight()) {
					if (pos2 == -1) {
						outGridviewSide = true;
						break;
					}
					int targetPosition = pos2 == INVALID_POSITION ? -1
							: reorderingPositions.getValueIndex(pos2);
					if (targetPosition != -1) {
						if (targetPosition != getChildCount() - 1) {
							outOldPoint = targetPosition;
						}

						getView(lastDraggingPosition).clearAnimation();
						if (onReorderingListener != null) {
							// Compares against the start position, not the current slot, so the
							// listener gets the whole move in one call.
							int oldPosition = (Integer) event.getLocalState();
							if (targetPosition == oldPosition) {
								// The cell was dropped back on its start position. Recording the
								// slot lets drag end treat this as a click.
								clickNewCell = outOldPoint;
							}
							if (targetPosition != -1
									&& targetPosition != oldPosition
									&& targetPosition != getChildCount() - 1) {
								clickMyself = false;
								onReorderingListener.onReordering(oldPosition,
										targetPosition);
							}
						}
					}

				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				if (outOldPoint != -1) {
					// && binds tighter than ||, so a drag that started on the last child counts as
					// a click whatever the other terms are. Otherwise a click needs an unmoved
					// drag back on its start cell, a cancel under 200 ms and edit mode.
					if (clickNewCell == clickOldCell && clickMyself
							&& timedGone < 200
							&& SeuMobileAppliaction.genAppEdit
							|| clickOldCell == getChildCount() - 1) {
						if (mDragReorderListener != null) {
							mDragReorderListener.onItemClicked(clickOldCell);
						}
					}
					// Inside the grid, or after a drop inside it, only the fade is cleared, and
					// only for an end point at or before the left or top edge. Otherwise the drag
					// left the grid, and the last hovered slot is reported as the target.
					if (x > 0 && y > 0 && x < getWidth() && y < getHeight()
							|| !outGridviewSide) {
						if (x <= 0 || y <= 0) {
							getView(outOldPoint).clearAnimation();
						}
					} else {
						getView(outOldPoint).clearAnimation();

						if (onReorderingListener != null) {
							int oldPosition = (Integer) event.getLocalState();
							if (outOldPoint != -1
									&& outOldPoint != oldPosition
									&& oldPosition != getChildCount() - 1
									&& outOldPoint != getChildCount() - 1) {
								onReorderingListener.onReordering(oldPosition,
										outOldPoint);
							}
						}
					}
				}
				break;

			}

			return true;
		}

	};

	/**
	 * Makes the move real once the translation ends: it lays the view out at the captured origin,
	 * drops the animation's hold, and lets location events run again.
	 */
	private class MoveViewAnimationListener implements
			Animation.AnimationListener {
		private View target;
		private int newX;
		private int newY;

		public MoveViewAnimationListener(View target, int newX, int newY) {
			this.target = target;
			this.newX = newX;
			this.newY = newY;
		}

		public void onAnimationEnd(Animation animation) {
			target.layout(newX, newY, newX + target.getWidth(), newY
					+ target.getHeight());

			target.clearAnimation();
			movingChildViews = false;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}

	}

	public interface OnReorderingListener {

		/**
		 * Indicates that the list item has been moved to a new position.
		 * 
		 * @param oldPosition
		 *            - old position
		 * @param newPosition
		 *            - new position
		 */
		public abstract void onReordering(int oldPosition, int newPosition);
	}

	/**
	 * A permutation of positions indexed by slot. reorder moves one entry and shifts the entries
	 * between by one.
	 */
	private class IntegerArray {

		private int[] data;

		/**
		 * Initialize the array
		 */
		public IntegerArray(int size) {
			int[] _data = new int[size];
			for (int i = 0; i < size; i++) {
				_data[i] = i;
			}

			this.data = _data;
		}

		/**
		 * Get value at position
		 */
		public int get(int position) {
			return data[position];
		}

		/**
		 * Reorder positions from, to
		 */
		public void reorder(int from, int to) {
			if (from == to)
				return;

			int[] array = this.data; // var for fast access
			// Example: [0,1,2,3] with reorder(0,2) becomes [1,2,0,3], and reorder(2,0) on that
			// restores [0,1,2,3].
			if (from < to) { // Forward
				int fromValue = array[from];
				for (int i = from; i < to; i++) {
					array[i] = array[i + 1];
				}
				array[to] = fromValue;

			} else { // Backward
				int fromValue = array[from];
				for (int i = from; i > to; i--) {
					array[i] = array[i - 1];
				}
				array[to] = fromValue;
			}
		}

		/**
		 * Get value index
		 */
		public int getValueIndex(int value) {
			// Linear search that returns the slot holding the value, or -1.
			int[] array = this.data;
			final int len = array.length;
			for (int i = 0; i < len; i++) {
				if (value == array[i])
					return i;
			}
			return -1;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (int i : data) {
				sb.append(Integer.toString(i)).append(",");
			}
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * Static, so every instance of this view shares one timestamp.
	 */
	private static long lastClickTime;
	private Animation fadeOutAnimation;

	/**
	 * True within 500 ms of the last call that returned false, since only a false result moves the
	 * stamp. With a stamp at 1000, calls at 1300 and 1500 return true, and one at 1600 returns
	 * false and becomes the new stamp.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD >= 0 && timeD <= 500) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchTime = System.currentTimeMillis();
			touchDownX = event.getX();
			touchDownY = event.getY();
			clickLastCell = false;
			clickOldCell = pointToPosition((int) event.getX(),
					(int) event.getY());

			if (SeuMobileAppliaction.genAppEdit) {
				int po = pointToPosition((int) event.getX(),
						(int) event.getY());
				// The last child and gaps start no drag; for any other cell the position becomes
				// the drag's local state.
				if (po != -1 && po != getChildCount() - 1) {
					getChildAt(po - getFirstVisiblePosition()).startDrag(null,
							new DragShadowBuilder(getChildAt(po
									- getFirstVisiblePosition())), po, 0);
				} else {
					clickLastCell = true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (SeuMobileAppliaction.genAppEdit) {
				touchTime = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Tap test: movement under 10 px summed over both axes, and elapsed time under 200 ms,
			// or under 500 ms in edit mode.
			if (Math.abs(touchDownX - event.getX())
					+ Math.abs(touchDownY - event.getY()) < 10) {
				if ((!SeuMobileAppliaction.genAppEdit && (System
						.currentTimeMillis() - touchTime) < 200)
						|| (SeuMobileAppliaction.genAppEdit && (System
								.currentTimeMillis() - touchTime) < 500)) {

					int po = pointToPosition((int) event.getX(),
							(int) event.getY());
					if (po != -1 && mDragReorderListener != null) {
						mDragReorderListener.onItemClicked(po);
					}
				} else if (clickLastCell && mDragReorderListener != null) {
					mDragReorderListener.onItemClicked(getChildCount() - 1);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Read at drag end by the click test.
			timedGone = System.currentTimeMillis() - touchTime;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A swallowed touch-down never reaches onTouchEvent, so it records no time or position and
		// starts no drag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isFastDoubleClick()) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
