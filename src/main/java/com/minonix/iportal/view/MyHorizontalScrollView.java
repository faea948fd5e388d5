/*
 * Builds a swipe-to-reveal row by inflating a front panel as wide as the screen plus a back panel
 * with delete and retain buttons into a horizontal scroll view. On release, the row snaps either
 * to the front or to the full back width, depending on whether it was dragged past half the back
 * width. The state field remembers which side is shown, and onInterceptTouchEvent uses it with
 * Util.hasOpen to take a press away from the children while a row is open. halfX is static, so all
 * rows share one measured back width, taken the first time setCanOperate runs.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Util;

@SuppressLint("ClickableViewAccessibility")
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * FRONT and BACK are set on release or by coverClick; SWIPING is never assigned in this class.
	 */
	private SwipState state = SwipState.FRONT;// 默认背景位于底部
	private View front;
	private View back;
	private TextView deleteView;// 删除按钮
	private TextView retainView;// 保留按钮
	private float secondX;
	/**
	 * Stays 0 until setCanOperate measures the back panel, so the snap threshold depends on that
	 * call.
	 */
	public static int halfX = 0;// 后背景的宽度/2
	private boolean canOperate = true;
	private OnClickListener backListener;

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.horizontal_scrollview_swipe,
				this, true);
		setHorizontalScrollBarEnabled(false);
		front = view.findViewById(R.id.front);
		back = view.findViewById(R.id.back);
		// Sizing the front panel to the screen width makes the back panel start fully off screen.
		front.getLayoutParams().width = SeuMobileUtil
				.getScreenWidth(getContext());

		deleteView = (TextView) view.findViewById(R.id.index_delete_button);
		retainView = (TextView) view.findViewById(R.id.index_delete_button_no);

		// 删除按钮的响应
		deleteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backListener != null)
					backListener.onClick(v);
				// Notifies backListener before Util.removeView is given this row.
				Util.removeView(MyHorizontalScrollView.this);
			}
		});
	}

	public void setBackWidth(int width) {

	}

	// 设置是否能够滑动
	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
		// Controls button visibility only; canOperate also gates interception and snapping below.
		if (canOperate){// 可以编辑
			deleteView.setVisibility(View.VISIBLE);
			retainView.setVisibility(View.GONE);
		}else{// 不可编辑
			deleteView.setVisibility(View.GONE);
			retainView.setVisibility(View.GONE);
		}
		// Measures the back panel unconstrained to get its natural width; for a width of 160 px,
		// halfX becomes 80.
		if (halfX == 0) {
			// 后面的背景的宽度
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			back.measure(widthMeasureSpec, heightMeasureSpec);
			halfX = back.getMeasuredWidth() / 2;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isLeft = false;
		if (!canOperate)
			return false;
		else{
			float x = ev.getX();
			// isLeft is true when the row is open and the touch x lies on the revealed back strip,
			// the last halfX*2 px of the front width.
			if (state == SwipState.BACK
					&& x > (front.getLayoutParams().width - halfX * 2))
				isLeft = true;
			else
				isLeft = false;
			// While Util.hasOpen reports true, a press outside the back strip is intercepted, so
			// children such as the buttons do not get it.
			if (Util.hasOpen(this) && ev.getAction() == MotionEvent.ACTION_DOWN
					&& !isLeft) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN : {
				Util.recoverViews(this);
				return super.onTouchEvent(event);
			}
			case MotionEvent.ACTION_MOVE : {
				return super.onTouchEvent(event);
			}
			case MotionEvent.ACTION_UP : {

				// Any release while open closes the row, even after a drag.
				if (this.state == SwipState.BACK) {
					this.state = SwipState.FRONT;

					this.smoothScrollTo(0, this.getScrollY());
					return true;
				}

				secondX = this.getScrollX();
				int x = 0;
				// Snaps by scroll position; with halfX 80, releasing at scrollX 60 returns to 0,
				// and at 100 opens to 160. When canOperate is false, the row always returns to the
				// front.
				if (!canOperate || (secondX >= 0 && secondX <= halfX)) {
					// 重置状态
					x = 0;
					this.state = SwipState.FRONT;
				} else if (secondX > halfX) {// 切换状态 切换成后背景
					x = halfX * 2;
					this.state = SwipState.BACK;
				}
				this.smoothScrollTo(x, this.getScrollY());
				return true;
			}
			default :
				return super.onTouchEvent(event);
		}
	}

	/**
	 * Closes the row programmatically without any touch.
	 */
	public void coverClick() {
		this.state = SwipState.FRONT;
		this.smoothScrollTo(0, this.getScrollY());
	}

	// 触摸事件
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public SwipState getStatus() {
		return state;
	}

	public void setStatus(SwipState state) {
		this.state = state;
	}

	public enum SwipState {
		FRONT, SWIPING, BACK
	}

	public void setOnBackListener(OnClickListener listener) {
		backListener = listener;
	}
}
