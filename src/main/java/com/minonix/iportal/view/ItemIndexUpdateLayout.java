/*
 * Update banner with two panels, a not-on-Wi-Fi prompt and an in-progress panel with a progress
 * bar, and setState switches between them. Callers supply the update and cancel click handlers and
 * push progress values; the view starts no work itself.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonix.iportal.R;

public class ItemIndexUpdateLayout extends LinearLayout{
	private ProgressBar progressBar;
	private TextView upadteView;
	private TextView cancelView;
	private LinearLayout updatingLayout;
	private LinearLayout wifiTipLayout;
	private int STATE = 0;//0显示非wifi提示，其他值显示更新中
	/**
	 * No panel is switched here, so both keep their layout visibility until setState is first
	 * called.
	 */
	public ItemIndexUpdateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_index_update, this, true);
		progressBar = (ProgressBar) view.findViewById(R.id.item_view_index_progress);
		updatingLayout = (LinearLayout) view.findViewById(R.id.layout_updating);
		wifiTipLayout = (LinearLayout) view.findViewById(R.id.layout_not_wifi);
		upadteView = (TextView) view.findViewById(R.id.item_view_index_update);
		cancelView = (TextView) view.findViewById(R.id.item_view_index_cancel);
	}
	
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(int progress){
		// Passed straight to the ProgressBar, which clamps it to its 0..max range.
		progressBar.setProgress(progress);
	}
	
	/**
	 * 设置更新按钮点击监听
	 * @param listener
	 */
	public void setUpdateListener(OnClickListener listener){
		upadteView.setOnClickListener(listener);
	}
	
	/**
	 * 设置取消按钮点击监听
	 * @param listener
	 */
	public void setCancelListener(OnClickListener listener){
		cancelView.setOnClickListener(listener);
	}
	
	public void setState(int STATE){
		this.STATE = STATE;
		initView();
	}
	
	private void initView(){
		// Only exactly 0 shows the prompt; any other value, negative included, shows the updating
		// panel.
		if(STATE==0){
			wifiTipLayout.setVisibility(View.VISIBLE);
			updatingLayout.setVisibility(View.GONE);
		}else{
			wifiTipLayout.setVisibility(View.GONE);
			updatingLayout.setVisibility(View.VISIBLE);
		}
	}
}
