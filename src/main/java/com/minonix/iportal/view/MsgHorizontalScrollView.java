/*
 * A list row that slides sideways to reveal delete controls: a front view as wide as the screen
 * sits beside a back panel inside a horizontal scroll. Each release snaps the row closed at
 * scrollX 0 or open by the full back width. halfX2 is static, so the first measured row sets half
 * the back width for every row. Touch down calls MsgUtil.recoverViews, and the delete button runs
 * the caller's back listener before MsgUtil removes the row. setCanOperate turns swiping and the
 * delete button on or off.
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
import com.minonix.iportal.util.MsgUtil;
import com.minonix.iportal.util.SeuMobileUtil;

@SuppressLint("ClickableViewAccessibility") public class MsgHorizontalScrollView extends HorizontalScrollView{
	//初始为true,能执行删除操作
	private boolean canOperate = true;
	//当前的视图状态，默认为FRONT，显示正面
	private MsgSwipState state = MsgSwipState.FRONT;
	//滚动停止后的scrollX坐标
	private float secondX;
	//背面一半的宽度
	public static int halfX2;
	//正面
	private View front;
	//背面
	private View back;
	//侧滑Item上的删除按钮
	private TextView deleteView;
	//侧滑Item上背后的保留按钮
	private TextView retainView;
	private OnClickListener backListener;

	public MsgHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MsgHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MsgHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**侧滑的正面和背面
	 **/
	public void init(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vIndex = 	  mInflater.inflate(R.layout.horizontal_scrollview_msg, this, true);
		setHorizontalScrollBarEnabled(false);
		front = 			vIndex.findViewById(R.id.front);
		back = 			  	vIndex.findViewById(R.id.back);
		// With the front at full screen width, the back panel lies off the right edge until the
		// row is scrolled.
		front.getLayoutParams().width = SeuMobileUtil.getScreenWidth(getContext());
		deleteView = 		(TextView) vIndex.findViewById(R.id.index_delete_button);
		retainView = 		(TextView) vIndex.findViewById(R.id.index_delete_button_no);
		deleteView.setOnClickListener(v -> {
			if(backListener != null) {
				backListener.onClick(v);
			}
			MsgUtil.removeView(MsgHorizontalScrollView.this);
		});
	}

	public void setCanOperate(boolean canOperate){
		this.canOperate = canOperate;
		if(canOperate){
			deleteView.setVisibility(View.VISIBLE);
			retainView.setVisibility(View.GONE);
		}else{
			deleteView.setVisibility(View.GONE);
			retainView.setVisibility(View.GONE);
		}
		
		// Measured once with unspecified specs, so the back's natural width is used; e.g. a 240 px
		// back gives halfX2 120 and an open offset of 240.
		if(halfX2 == 0){
        	int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            back.measure(w, h);
			halfX2 = back.getMeasuredWidth()/2;
		}
	}

	/**
	 * 拦截HorizontalScrollView事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!canOperate){
			return false;
		}
		
		//点击屏幕位置的x坐标值大于正面的宽度，则点击位置处于背面
		boolean isOnBack = false;
		float x = ev.getX();
		// The back begins at front width minus the full back width, e.g. 1080 - 240 = 840, so
		// while the row is open a tap right of 840 reaches the buttons.
		if(state == MsgSwipState.BACK&& x > (front.getLayoutParams().width-halfX2*2)){
			isOnBack = true;
		}
		// Otherwise, while MsgUtil reports an open row, a down press is taken here so it reaches
		// onTouchEvent instead of the children.
		if(MsgUtil.hasOpen(this)&& ev.getAction() == MotionEvent.ACTION_DOWN && !isOnBack){
			return true;
		}else {
			return super.onInterceptTouchEvent(ev);//交于HorizontalScrollView处理该事件
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MsgUtil.recoverViews(this);//只允许有一个测滑Item处于打开状态
			break;
		case MotionEvent.ACTION_UP:
				/*判断当前状态，再决定滑动的位置*/
				if(state == MsgSwipState.BACK){
					state = MsgSwipState.FRONT;
					this.smoothScrollTo(0, this.getScrollY());
					return true;
				}

				secondX = getScrollX();
				int length = 0;
				// Snap rule with halfX2 120: scrollX 100 snaps back to 0 and scrollX 150 opens to
				// 240; with swiping off, length stays 0.
				if(canOperate&&(secondX >= 0 && secondX <= halfX2)){
					state = MsgSwipState.FRONT;
				}else if(canOperate&& secondX > halfX2){
					length = halfX2*2;
					state = MsgSwipState.BACK;
				}else if(!canOperate){
					state = MsgSwipState.FRONT;
				}
				this.smoothScrollTo(length, this.getScrollY());
				return true;
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 点击屏幕后，自动滚动到状态FRONT
	 */
	public void coverClick() {
		state = MsgSwipState.FRONT;
		this.smoothScrollTo(0, this.getScrollY());
	}

	//分发触摸事件，决定那个子view来处理该事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public MsgSwipState getStatus(){
		return state;
	}

	//当侧滑的listview滑动时，改变状态
	public void setStatus(MsgSwipState state){
		this.state = state;
	}
	
	public void setOnBackListener(OnClickListener listener){
		this.backListener = listener;
	}

	public enum MsgSwipState {
		FRONT, SWIPING, BACK
	}

	public void setBackWidth(int width) {
	}
}
