/*
 * Base for drawable items that turns raw touch events into click, double-click and long-press
 * callbacks and can ask its host view to redraw. The host calls onAttachView, then forwards events
 * to onTouchEvent. A down posts a LongPress runnable for 1500 ms later. An up without movement
 * either starts a Click runnable that fires after 400 ms or bumps the pending one. A move, up or
 * cancel marks the pending long press as cancelled. Subclasses override onClick, onDblClick and
 * onLongPress.
 */
package com.minonix.iportal.db.msg.content.mix;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BasicItem implements Item{
	
	/**
	 * Held weakly so an item in a message model does not keep its view alive; invalidate quietly
	 * does nothing once the view is gone.
	 */
	private WeakReference<View> container;
	
	/**
	 * When false, onTouchEvent returns false for every event, so the host falls back to its own
	 * handling.
	 */
	private boolean acceptEvent;
	
	
	
	public BasicItem() {
		this(false);
	}



	public BasicItem(boolean acceptEvent) {
		super();
		this.acceptEvent = acceptEvent;
	}

	
	
	public void onAttachView(View container) {
		this.container = new WeakReference<View>(container);
	}
	
	
	
	
	protected void invalidate(){
		if(container == null){
			return;
		}
		View view = container.get();
		if(view != null){
			view.invalidate();
		}
	}
	
	
	public ItemDialogMixLayout getContainer(){
		// The cast is unchecked: the attached view must be an ItemDialogMixLayout, and
		// onAttachView must have run before this is called.
		return (ItemDialogMixLayout) container.get();
	}
	
	
	
	private boolean start;
	
	private float startX;
	
	private float startY;
	
	
	private LongPress longPress;
	
	
	private Click click;
	
	public boolean onTouchEvent(MotionEvent event){
		if(!acceptEvent){
			return false;
		}
	
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			this.start = true;
			startX = event.getX();
			startY = event.getY();
			longPress = new LongPress();
			// The handler is created on the thread receiving the event, so the long press runs
			// there after 1.5 seconds unless its cancle flag is set first.
			new Handler().postDelayed(longPress, 1500);
			return true;
		}
		
		 
		if(!start){
			return false;
		}
		
		// 抬手之前可能会有一系列的move事件，告知有没有移动距离，达到预期移动距离则不触发事件
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Moves of under one pixel on both axes count as jitter and leave the tap intact.
			if(Math.abs(event.getX() - startX) < 1 && Math.abs(event.getY() - startY) < 1){
				return false;
			}
			startX = 0;
			startY = 0;
			if(longPress != null){
				longPress.cancle = true;
			}
			
			
			
			return false;
		}
		
		// 单击和双击无法区分，只能监听单击事件(ACTION_UP)，但是单击事件只能在400毫秒判断，如果400毫秒内该事件未被捕获，则证明不是双击,只能
		// 利用定时器
		if(event.getAction()==MotionEvent.ACTION_UP){
			start = false;
			if(longPress != null){
				longPress.cancle = true;
			}
			
			if(Math.abs(event.getX() - startX) < 1 && Math.abs(event.getY() - startY) < 1){
				startX = 0;
				startY = 0;
				// A second up while the first Click is still pending only raises its count, so two
				// taps within 400 ms become one double-click.
				if(click != null){
					click.count ++;
				}else{
					click = new Click();
					click.count = 1;
					new Handler().postDelayed(click, 400);
				}
			}else{
				startX = 0;
				startY = 0;
				return true;
			}
			
		}
		
		if(event.getAction()==MotionEvent.ACTION_CANCEL){
			start = false;
			startX = 0;
			startY = 0;
			
			if(longPress != null){
				longPress.cancle = true;
			}
			
		}
		
		
		return true;
	}
	
	class Click implements Runnable{

		int count;
		
		boolean cancle;
		
		@Override
		public void run() {
			// A Click that is no longer the current one does nothing; clearing the field lets the
			// next tap start a fresh timer. Counts above 2 fire neither callback.
			if(click != this){
				return;
			}
			click = null;
			if(count == 1){
				onClick();
			}
			if(count == 2){
				onDblClick();
			}
		}
		
	}
	

	protected void onClick(){
		System.out.println("--onClick---");
	}
	
	protected void onDblClick(){
		System.out.println("--onDblClick---");
	}
	
	protected void onLongPress(){
		System.out.println("--onLongPress---");
	}
	
	
	class LongPress implements Runnable {

		boolean cancle;
		
		@Override
		public void run() {
			if(cancle){
				return;
			}
			// Clearing start makes the following up return early, so a long press is not also
			// reported as a tap.
			start = false;
			startX = 0;
			startY = 0;
			onLongPress();
		}
	}
	

	
	public void onShow(){
		
	}
	

}
