/*
 * Turns a vertical scroll container into a header-stretch and fading-title view, assuming the
 * first child is a LinearLayout whose first child is a RelativeLayout header holding an ImageView.
 * Dragging down while the content sits at the top stretches the header. Releasing posts messages
 * to mHandler, which shrink it back step by step. Separately, every scroll change recomputes the
 * title bar's background alpha from the scroll offset and the header height, and reports the
 * result to a TitleChangeListener. The header height is captured on the first move gesture, so
 * fading and listener calls only start after the user has touched the view once.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.minonix.iportal.R;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.PreferenceUtil;

public class ImgScrollView extends ScrollView{

	/**
	 * Title bar whose background is faded; while null, onScrollChanged picks a color but applies
	 * nothing.
	 */
	private ViewGroup viewGroup;
	private int changeColor;
	private TitleChangeListener listener;
	/**
	 * Holds the text of the skin's color resource, re-read on every scroll change.
	 */
	CharSequence normal;// 普通状态时ActionBar的背景色
	/**
	 * True while the content's top edge sits at DeviceInfo.statusHeight in window coordinates, the
	 * only position in which pulling down stretches the header.
	 */
	boolean isTop = false;
	boolean hasGetHeight = false;
	/**
	 * Resting header height in pixels, read once from the header's layout params; 0 means not yet
	 * captured.
	 */
	float imageHeight = 0;
	float downY = 0;
	float moveY = 0;
	private Context context;
	public ImgScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Walks the same child chain as the stretch logic and only sets the image background when each
	 * level has children.
	 */
	public void setHeadImageResource(int resourceId)
	{
		if(this.getChildAt(0) instanceof LinearLayout)
		{
			LinearLayout vg = (LinearLayout) this.getChildAt(0);
			if(vg.getChildCount()>0)
			{
				RelativeLayout iv = (RelativeLayout) vg.getChildAt(0);
				if(iv.getChildCount()>0)
				{
					ImageView im = (ImageView) iv.getChildAt(0);
					im.setBackgroundResource(resourceId);
				}
			}			
		}
		this.invalidate();
	}
	
    // 松手后逐步把头部高度收回到原高度
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()  
    {  
         // Each message of type 1 shrinks the header by one step and posts itself again until the
         // header is back at imageHeight.
         public void handleMessage(Message msg)  
         {  
                switch (msg.what)
                {
                    case 1:  
                    	if(ImgScrollView.this.getChildAt(0) instanceof LinearLayout)
                		{
                			LinearLayout vg = (LinearLayout) ImgScrollView.this.getChildAt(0);
                			if(vg.getChildCount()>0)
                			{
                				RelativeLayout iv = (RelativeLayout) vg.getChildAt(0);
                				ViewGroup.LayoutParams lp = iv.getLayoutParams();
                				int nowHeight = lp.height;
                				int height =(int) (nowHeight - imageHeight);
                				if(height>0)
                				{
                					// Shrinks by imageHeight/6 per step, snapping to imageHeight
                					// when less than one step remains; with imageHeight 400 and
                					// height 600, the steps go 600, 533, 466, then 400, and the
                					// next message stops.
                					if((height-imageHeight/6.0F)<0)
                					{
                						lp.height = (int) imageHeight;
                					}
                					else
                					{
                						lp.height = (int) (nowHeight-imageHeight/6.0F);
                					}               				
                					iv.setLayoutParams(lp);
                					// Posting with no delay repeats the shrink on following looper
                					// turns, which animates the return.
                					mHandler.sendEmptyMessage(1);
                				}                				
                			}			
                		}
                        break;  
                 }  
                super.handleMessage(msg);  
         }     
    };  
	
	/**
	 * Moves grow the header by deltas between consecutive events; ACTION_UP starts the
	 * shrink-back, and the event is always passed on so normal scrolling still works.
	 */
	public boolean onTouchEvent( MotionEvent ev)
	{
		switch (ev.getAction()) 
		{ 
			case  MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case  MotionEvent.ACTION_MOVE: 
				
				if(this.getChildAt(0) instanceof LinearLayout)
				{
					int[] location1 = new int[2];
					LinearLayout  vg = (LinearLayout) this.getChildAt(0);//加载之前获取ImageView原高度
					vg.getLocationInWindow(location1);	
					if(location1[1] == DeviceInfo.statusHeight)
					{
					isTop = true;
					}
					else
					{
						isTop=false;
					}
					// Captured only once, on the first move, so later stretched heights never
					// replace the resting height.
					if(vg.getChildCount()>0&&!hasGetHeight)
					{
						RelativeLayout iv = (RelativeLayout) vg.getChildAt(0);
						ViewGroup.LayoutParams lp = iv.getLayoutParams();
						imageHeight = lp.height;
						hasGetHeight =true;
					}
				}
				moveY = ev.getY();
				// downY is 0 after ACTION_UP, so a move without a fresh down never stretches.
				if(moveY>downY&&isTop&&downY!=0)
				{
					if(this.getChildAt(0) instanceof LinearLayout)
					{
						LinearLayout vg = (LinearLayout) this.getChildAt(0);
						
						if(vg.getChildCount()>0)
						{
							RelativeLayout iv = (RelativeLayout) vg.getChildAt(0);
							ViewGroup.LayoutParams lp = iv.getLayoutParams();
							
							{
								if(lp.height< imageHeight*1.5)
								{
									// Grows by half the finger travel and is capped at 1.5 times
									// the resting height; with imageHeight 400, a 40 px pull adds
									// 20 px, up to 600.
									lp.height = (int) (lp.height+(moveY-downY)/2.0F);
									if(lp.height> imageHeight*1.5)
										lp.height =(int) ( imageHeight*1.5 );								
									iv.setLayoutParams(lp);
								}
								
							}
						}			
					}
				}
				// Makes the next move measure only its own step, not the whole travel since the
				// press.
				downY = moveY;
				break; 
			case  MotionEvent.ACTION_UP: 
				
				// Clearing downY blocks stretching until the next press.
				downY = 0;
				mHandler.sendEmptyMessage(1);
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
	/**
	 * 滚动时改变标题颜色
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		// 获得当前皮肤ID及设置不同皮肤的ActionBar背景色。
		String skin_color = PreferenceUtil.getInstance(getContext())
				.queryPersistSysString("skin_color");
		
		// Any skin value not listed falls to the default color at the end of the chain.
		if (skin_color.equals("blue")) { // 深蓝
			normal = this.getResources().getText(R.color.actionbar_bg_blue);
		} else if (skin_color.equals("red")) { // 红色
			normal = this.getResources().getText(R.color.actionbar_bg_red);

		} else if (skin_color.equals("green")) { // 绿色
			normal = this.getResources().getText(R.color.actionbar_bg_green);
		} else if (skin_color.equals("skyblue")) { // 天蓝(淡蓝)
			normal = this.getResources().getText(R.color.actionbar_bg_sky_blue);
		}
		else if (skin_color.equals("test1")) {
			normal = this.getResources().getText(R.color.actionbar_bg_defined_yellow);
		}
		else if (skin_color.equals("test2")) {
			normal = this.getResources().getText(R.color.actionbar_bg_defined_green);
		}
		else if (skin_color.equals("test3")) {
			normal = this.getResources().getText(R.color.actionbar_bg_defined_blue);
		}
		else if (skin_color.equals("test4")) {
			normal = this.getResources().getText(R.color.actionbar_bg_defined_violet);
		}
		else if (skin_color.equals("test5")) {
			normal = this.getResources().getText(R.color.actionbar_bg_defined_red);
		}
		
		else { // 默认
			normal = this.getResources().getText(R.color.actionbar_bg_normal);
		}
		String normalStr = normal.toString();
		// Drops the first three characters and prefixes alpha 00 or ff, giving fully transparent
		// and fully opaque versions of the same color.
		String startColor = "00" + normalStr.substring(3);
		String endColor = "ff" + normalStr.substring(3);
		if (viewGroup!= null)
			{
				// Before the header height is known, the bar stays transparent and the listener is
				// not called.
				if (imageHeight == 0){//此处要根据ActionBar的高度来设
					viewGroup.setBackgroundColor(Color.parseColor("#" + startColor));
				} else {
					int titleHeight = UICommonUtil.dp2px(getContext(), 50);
					// With titleHeight as H, fading runs from t = imageHeight/2 - H to t =
					// imageHeight - H; for imageHeight 400 and H 100, that is scroll 100 to 300.
					if (t < (imageHeight / 2.0F - titleHeight)) {//开始变化的位置
						viewGroup.setBackgroundColor(Color.parseColor("#" + startColor));
						listener.onTitleChange(false);
	
					} else if (t - imageHeight + titleHeight > 0) {//结束变化的位置 - 图片刚好到达activity_bar下面的时候
						viewGroup.setBackgroundColor(Color.parseColor("#" + endColor));
						listener.onTitleChange(true);
					} else {
						// Fraction of the fade range covered; with imageHeight 400, H 100 and t
						// 200, def = (200+100-200)/200 = 0.5, so alpha = 255*0.5 = 127, hex 7f.
						double def = (t + titleHeight - imageHeight / 2.0F) / (imageHeight / 2.0F) ;
						int currentColor = (int) (Integer.parseInt(startColor.substring(0,2),16) + (Integer.parseInt(endColor.substring(0,2),16) - Integer.parseInt(startColor.substring(0,2),16))*def);
						String alpha = Integer.toHexString(currentColor);
						// Pads single-digit hex so the string keeps 8 digits for Color.parseColor.
						if (alpha.length() == 1)
							alpha = '0' + alpha;
						viewGroup.setBackgroundColor(Color.parseColor("#" + alpha + endColor.substring(2)));
						listener.onTitleChange(false);
					}
					// Reported on each scroll once the header height is known, whichever branch
					// chose the color.
					listener.onScrollChanged(t,imageHeight);
				}
			}
	}
	
	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}
	
	public TitleChangeListener getTitleChangeListener() {
		return listener;
	}
	
	public void setTitleChangeListener(TitleChangeListener listener) {
		this.listener = listener;
		
	}
	
	public void setChangeColor(int changeColor) {
		this.changeColor = changeColor;
		this.invalidate();
	}
	
	public void setChangeColorResource(int changeColor) {
		this.changeColor = getResources().getColor(changeColor);
		this.invalidate();
	}

	/**
	 * onTitleChange gets true only once the bar is fully opaque.
	 */
	public interface TitleChangeListener {
		public void onTitleChange(boolean change);
		public void onScrollChanged(int scrollY,float headHeight);
	}
}
