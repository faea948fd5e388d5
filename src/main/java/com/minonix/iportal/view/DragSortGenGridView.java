/*
 * A GridView whose children can be dragged with the platform drag-and-drop API to change their
 * order, with a separate tap path that reports item clicks. When the static newsColumnEdit flag is
 * set, onTouchEvent starts a drag on ACTION_DOWN and passes the touched position as the drag's
 * local state. dragListener then builds an IntegerArray mapping from slot to original position
 * and, on each location event, calls reorderViews and then IntegerArray.reorder. Drop and drag-end
 * events report the final move through OnReorderingListener. The adapter is never touched here,
 * only child layouts are moved.
 */
package com.minonix.iportal.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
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

/**
 * 用于订阅功能的拖拽GridView, 响应拖拽,实现位置交换
 * 
 * 新闻栏目的长按拖拽修改叠加控件。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DragSortGenGridView extends GridView {

	private static final String TAG = "drag-sort-gridview";
	private static final boolean DEBUG_LOG = false;

	/*外移*/
	@SuppressWarnings("unused")
	private boolean outGridviewSide = false;
	/**
	 * Current slot of the dragged item, updated as it moves; ACTION_DRAG_ENDED reports it as the
	 * target when the shadow is released outside the grid.
	 */
	private int outOldPoint = 0;

	/*用于区分点击和长按事件*/
	private long touchTime = 0l;
	/**
	 * Milliseconds from ACTION_DOWN to ACTION_CANCEL; ACTION_DRAG_ENDED counts a drag shorter than
	 * 200 as a tap.
	 */
	private long timedGone = 0l;
	/**
	 * Cleared whenever a reorder happens during the drag, so a drag that moved something is never
	 * also reported as a click.
	 */
	private boolean clickMyself = true;
	private double touchDownX = 0;
	private double touchDownY = 0;
	/**
	 * Set when ACTION_DOWN lands on no item; a long press released in place then reports the last
	 * child as clicked.
	 */
	private boolean clickLastCell = false;
	/**
	 * Slot where the drag began. ACTION_DRAG_ENDED compares it with clickNewCell to detect a drop
	 * back onto the starting slot.
	 */
	private int clickOldCell = -1;
	private int clickNewCell = -1;

	/**
	 * Loaded once on the first drag and reused to fade the dragged item.
	 */
	private Animation fadeOutAnimation;

	/**位置对应关系 */
	protected IntegerArray reorderingPositions;
	/**重新排序监听器*/
	protected OnReorderingListener onReorderingListener;

	/*上一次拖动到的位置*/
	protected int lastDraggingPosition;
	/**移动动画期间不允许ACTION_DRAG_LOCATION检测*/
	protected boolean movingChildViews = false;

	/**拖拽监听器*/
	private DragReorderListener mDragReorderListener ;

	/** 拖拽监听器 */
	private OnDragListener dragListener = new OnDragListener() {

		// Returns true for every event so this view keeps receiving the rest of the drag's events.
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onDrag(View v, DragEvent event) {

			int action = event.getAction();
			int touchX = Math.round(event.getX());
			int touchY = Math.round(event.getY());

			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				clickMyself = true;
				
				outGridviewSide = true;
				// Identity mapping sized to the adapter: before any move, slot i holds original
				// position i.
				reorderingPositions = new IntegerArray(getAdapter().getCount());
				// The Integer passed as local state to startDrag in onTouchEvent.
				lastDraggingPosition = (Integer) event.getLocalState();
				/*动画*/
				if (fadeOutAnimation == null) {	//渐变动画
					fadeOutAnimation = AnimationUtils.loadAnimation(
							getContext(), R.anim.fade_out);
				}
				if (lastDraggingPosition != getChildCount()) {
					outOldPoint = lastDraggingPosition;
				}
				clickOldCell = lastDraggingPosition;
				
				if (outOldPoint != -1 && lastDraggingPosition != getChildCount()) {
					getView(lastDraggingPosition).startAnimation(fadeOutAnimation);
				}
				
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				Log.e("ACTION_DRAG_LOCATION","ACTION_DRAG_LOCATION" + pointToPosition(touchX, touchY) + ":" + (Integer) event.getLocalState());
				// While moveView animations run, location events are ignored so slots don't shift
				// twice. MoveViewAnimationListener clears this flag.
				if (movingChildViews) {
					return true;
				}
				Log.e("ACTION_DRAG_LOCATION","A");
				//正常情况下，没有拖动到，那么param值应该为-1
				int position = pointToPosition(touchX, touchY);
				
				//当param值为-1时，从reorderingPositions中值的索引出来的弄个index也为-1，position=reorderingPositions.get(index)，结果就位置错乱了
				int index = position == -1 ? -1 : reorderingPositions.getValueIndex(position);
				// Only moves made while the finger is strictly inside the grid's bounds are
				// handled.
				if (touchX > 0 && touchY > 0 && touchX < getWidth()&& touchY < getHeight()) {

					if (position != -1 && index != -1) {

						//保证outOldPoint位置在前面的item中
						if (index != getChildCount()) {
							outOldPoint = index;
						}

						// Example with four items: dragging from slot 0 over the item now in slot
						// 2 moves the views first, because getView still needs the old mapping.
						// The mapping then becomes [1,2,0,3] and lastDraggingPosition becomes 2.
						if (-1!=index&&lastDraggingPosition != index) {
							reorderViews(lastDraggingPosition, index);
							reorderingPositions.reorder(lastDraggingPosition,index);
							lastDraggingPosition = index;
							clickMyself = false;
							movingChildViews = true;
						}
					}
				}
				break;

			case DragEvent.ACTION_DROP:
				Log.e("ACTION_DROP","ACTION_DROP" + pointToPosition(touchX, touchY) + ":" + (Integer) event.getLocalState());
				outGridviewSide = false;
				// pointToPosition returns -1 between cells. If the item has moved, the original
				// position held in its current slot is used instead, and getValueIndex below maps
				// that back to lastDraggingPosition.
				int position_drop = pointToPosition(touchX, touchY);
				if (position_drop == -1 && lastDraggingPosition != (Integer) event.getLocalState()) {
					position_drop = reorderingPositions.get(lastDraggingPosition);
				}
				// Reset here because a drop can arrive while the last move animation is still
				// running.
				movingChildViews = false;
				if (touchX > 0 && touchY > 0 && touchX < getWidth() && touchY < getHeight()) {
					if (position_drop != -1) {
						int index_drop = position_drop == -1 ? -1 : reorderingPositions.getValueIndex(position_drop);
						if (index_drop!=-1) {
							if (index_drop != getChildCount()) {
								outOldPoint = index_drop;
							}
							//恢复动画
							getView(lastDraggingPosition).clearAnimation();
							Log.e("ACTION_DROP","lastDraggingPosition1"+lastDraggingPosition);
							if (onReorderingListener != null) {
								int fromPosition = (Integer) event.getLocalState();
								//长按位置序号与down异同
								if (index_drop == fromPosition) {
									clickNewCell = outOldPoint;
								}
								// Reports slot indices, not original positions: from the drag's
								// start slot to the drop slot.
								if(index_drop!=-1&&index_drop!=fromPosition&& index_drop!=getChildCount()) {
									clickMyself = false;
									onReorderingListener.onReordering(fromPosition, index_drop);
								}
							}
						}
					} 
				}
				break;

			case DragEvent.ACTION_DRAG_ENDED:  //拖拽结束，包括手指将drag shadow拖拽出父gridview的边界后抬起
				Log.e("ACTION_DRAG_ENDED","ACTION_DRAG_ENDED" + pointToPosition(touchX, touchY) + ":" +(Integer) event.getLocalState());
				if(outOldPoint==-1) {
					return true;
				}else{
					//新闻长按操作区别点击
					if( ( (clickNewCell == clickOldCell&&clickMyself&&timedGone<200)&&SeuMobileAppliaction.newsColumnEdit || clickOldCell==getChildCount() )
							&& mDragReorderListener != null ) {		
						mDragReorderListener.onItemClicked(clickOldCell);
					}
					//从item页面直接拖拽到bottom界面
					if (touchX > 0 && touchY > 0 && touchX < getWidth() && touchY < getHeight()) {
						//父gridview边界内区域不需要处理
					}else{	//把shadow移动到父gridview边界外
						// outGridviewSide is set true at drag start and false only by ACTION_DROP,
						// so here it means this view never got a drop. The move to outOldPoint is
						// then reported.
						if(outGridviewSide){
							Log.e("ACTION_DROP","lastDraggingPosition2"+lastDraggingPosition);
							getView(outOldPoint).clearAnimation();// 清除宿主透明动画
							if (onReorderingListener != null) {
								int fromPosition = (Integer) event.getLocalState();
								if(outOldPoint!=-1&&outOldPoint!=fromPosition&& fromPosition!=getChildCount()&&outOldPoint != getChildCount()) {
									onReorderingListener.onReordering(fromPosition, outOldPoint);
								}
							}
						}
						
					}
					//拖拽到父gridview左侧或上方边界外时
					if (!outGridviewSide && (touchX <= 0 || touchY <= 0)) {
						getView(outOldPoint).clearAnimation();// 清除宿主透明动画
					}
				}
				break;
			}

			return true;
		}

	};

	/**
	 * Only the listener is stored.
	 */
	public void setDragReorderListener(int requestCode,DragReorderListener mDragReorderListener) {
		this.mDragReorderListener = mDragReorderListener;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DragSortGenGridView(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		// The one- and two-argument constructors both chain here, so every instance gets the drag
		// listener.
		setOnDragListener(dragListener);
	}

	public DragSortGenGridView(Context context) {
		this(context, null);
	}

	public DragSortGenGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height this large lets the grid measure tall enough for all its rows instead
		// of being capped by its parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST));
	}

	/**
	 * 设置重新排序监听器
	 * @param onReorderingListener  重新排序监听器
	 */
	public void setOnReorderingListener(OnReorderingListener onReorderingListener) {
		this.onReorderingListener = onReorderingListener;
	}

	/**
	 * 交换位置
	 */
	protected void reorderViews(int fromValueIndex, int toValueIndex) {
		// Example moving slot 1 to slot 3: slot 3's frame is recorded first. moveView(3,2) and
		// moveView(2,1) then animate those items back one slot, and the dragged view is laid out
		// at the recorded frame at once.
		if (fromValueIndex == toValueIndex) {
			return;
		}
		View fromView = getView(fromValueIndex);
		View toView = getView(toValueIndex);
		Rect to = new Rect();

		//交换位置
		if (toValueIndex < fromValueIndex) {
			getLayout(toView, to);	//记录下目标区域
			for (int i = toValueIndex; i < fromValueIndex; i++) {
				moveView(i, i + 1);	//循环移动视图
			}
			//完成最后一个view的移动
			fromView.layout(to.left, to.top, to.right, to.bottom);

		} else {	//toValueIndex > fromValueIndex
			getLayout(toView, to);
			for (int i = toValueIndex; i > fromValueIndex; i--) {
				moveView(i, i - 1);
			}
			fromView.layout(to.left, to.top, to.right, to.bottom);
		}

	}

	/**
	 * 移动指定索引的视图位置
	 * @param from	起始位置
	 * @param to	结束位置
	 */
	private void moveView(int from, int to) {
		// Animates the view in slot from to slot to. Frames are read before any relayout, so both
		// rects reflect the current positions.
		View fromView = getView(from);
		View toView = getView(to);

		Rect fromRect = new Rect();
		getLayout(fromView, fromRect);

		Rect toRect = new Rect();
		getLayout(toView, toRect);

		//平移动画
		TranslateAnimation anim = new TranslateAnimation(0, toRect.left
				- fromRect.left, 0, toRect.top - fromRect.top);
		anim.setDuration(150);
		anim.setFillEnabled(true);
		anim.setFillBefore(true);
		// Fill-after keeps the view drawn at the target until onAnimationEnd lays it out there.
		anim.setFillAfter(true);
		// The target's left and top are captured now, before the loop in reorderViews moves that
		// view too.
		anim.setAnimationListener(new MoveViewAnimationListener(fromView,
				toView.getLeft(), toView.getTop()));

		fromView.startAnimation(anim);

	}

	private class MoveViewAnimationListener implements Animation.AnimationListener {
		private View target;
		private int newX;
		private int newY;

		public MoveViewAnimationListener(View target, int newX, int newY) {
			this.target = target;
			this.newX = newX;
			this.newY = newY;
		}

		public void onAnimationEnd(Animation arg0) {
			//在动画完成,重新布局
			target.layout(newX, newY, newX + target.getWidth(), newY + target.getHeight());
			// The animation is cleared right after the relayout so the translation is not added on
			// top of the new frame.
			target.clearAnimation();
			// Cleared by the first move to finish, so location handling resumes then.
			movingChildViews = false;
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
		}

	}

	private void getLayout(View view, Rect rect) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/**
	 * 返回对应位置下的视图
	 */
	private View getView(int position) {
		// Maps a slot to an original position, then to a child index. Child views are never
		// reordered, only relaid out, so child index still follows original position.
		return getChildAt(
				reorderingPositions.get(position) - getFirstVisiblePosition());
	}
	
	/**
	 * 区分点击与长按拖拽
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int act = event.getAction();
		switch (act) {
		case MotionEvent.ACTION_DOWN:
			touchTime = System.currentTimeMillis();
			//新闻长按操作区别点击
			touchDownX = event.getX();
			touchDownY = event.getY();
			clickLastCell=false; //清除点击到底的标记
			//作为点击位置的判断依据
			clickOldCell = pointToPosition((int) event.getX(),(int) event.getY());
			//拖拽的响应判断:若点击区域包含在item区域内，则进入拖拽。
			if (SeuMobileAppliaction.newsColumnEdit) {
				int position1 = pointToPosition((int) event.getX(),(int) event.getY());
				if (position1 == GridView.INVALID_POSITION) {	//代表bottom
					clickLastCell = true;
				} else {               			
					// The touched position is the drag's local state. dragListener reads it back
					// as the start slot and as fromIndex.
					getChildAt(position1).startDrag(null,new DragShadowBuilder(getChildAt(position1)), position1, 0);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (SeuMobileAppliaction.newsColumnEdit) {
				// Any movement in edit mode zeroes touchTime, so the elapsed time on ACTION_UP
				// becomes huge and the press cannot count as a tap.
				touchTime = 0;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			timedGone = System.currentTimeMillis() - touchTime;
			break;
		case MotionEvent.ACTION_UP:
			double upDownX = Math.abs(touchDownX - event.getX());
			double upDownY = Math.abs(touchDownY - event.getY());
			// Counts as stationary when the x plus y distance between down and up is under 10
			// pixels.
			if (upDownX + upDownY < 10) {
				//时间短以内则为点击
				if ((SeuMobileAppliaction.newsColumnEdit == false&& System.currentTimeMillis() - touchTime < 200) || (SeuMobileAppliaction.newsColumnEdit == true&& System.currentTimeMillis() - touchTime < 500)) {
					int position1 = pointToPosition((int)event.getX(), (int) event.getY());
					if (position1 != GridView.INVALID_POSITION) {  //防抖动，不点到网格线上
						if(mDragReorderListener != null ) {
							mDragReorderListener.onItemClicked(position1);
						}
					}
				} else {
					//点击最后一个位置
					if(clickLastCell) {
						if(mDragReorderListener != null ) {
							// Reports the index of the last child, getChildCount() - 1.
							mDragReorderListener.onItemClicked(getChildCount()-1);
						}
					}
				}
				
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 避免双击时，把双击看做2个单击操作
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consuming the down event drops the whole gesture, so a second tap within 500 ms reaches
		// neither onTouchEvent nor the children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 时间锁
	 */
	private static long lastClickTime;
	/**
	 * Static and shared by all instances. lastClickTime changes only on accepted taps: with taps
	 * at 0, 400 and 800 ms, the tap at 400 is rejected and the tap at 800 is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 <= timeD && timeD <= 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 整形数组
	 */
	private class IntegerArray {
		/**
		 * data[slot] holds the original position now shown in that slot, and each position appears
		 * exactly once.
		 */
		private int[] data;

		public IntegerArray(int size) {
			data = new int[size];
			for (int i = 0; i < size; i++) {
				data[i] = i;
			}
		}

		public int get(int index) {
			return data[index];
		}

		/**
		 * Moves element i to index j and shifts those in between by one. For example, reorder(0,2)
		 * on [0,1,2,3] gives [1,2,0,3].
		 */
		public void reorder(int i, int j) {
			if (i == j) {
				return;
			}
			int[] data = this.data;

			if (i < j) {
				int tmp = data[i];
				for (int x = i; x < j; x++) {
					data[x] = data[x + 1];
				}

				data[j] = tmp;
			} else {	//i>j
				int tmp = data[i];
				for (int x = i; x > j; x--) {
					data[x] = data[x - 1];
				}
				data[j] = tmp;
			}
		}

		/**
		 * Linear search for the slot holding original position j. Returns -1 when no slot holds
		 * it.
		 */
		public int getValueIndex(int j) {
			int[] data = this.data;
			for (int i = 0, len = data.length; i < len; i++) {
				if (j == data[i]) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			int[] data = this.data;
			for (int i = 0, len = data.length; i < len; i++) {

				sb.append(Integer.toString(data[i]));
				sb.append(",");
			}
			sb.append("]");
			return sb.toString();
		}

	}

	private static final SparseArray<String> DRAG_EVENT_ACTION = null;

	/**
	 * Receives slot indices: the drag's start slot and the slot where it ended.
	 */
	public static interface OnReorderingListener {
		/**
		 * 重新排序
		 * 
		 * @param fromIndex
		 *            开始索引
		 * @param toIndex
		 *            结束索引
		 */
		public void onReordering(int fromIndex, int toIndex);
	}


}
