/*
 * Shows the current user's micro apps in a list and lets the user remove all of them. initData
 * rebuilds the list from AppOperationUtil.queryUserMicroApp, both at creation and when a
 * CleanUserMicroAppEvent of type 1 arrives on the bus while the screen is resumed. Edit mode lives
 * in the static SeuMobileAppliaction.cleanMircroApp flag. The choose and cancel buttons set it,
 * initEditView swaps the action bar buttons to match, and onDestroy clears it. The delete button
 * removes each user micro app record, uninstalls the matching MicroApp and reloads the list after
 * every removal.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.CleanUserMicroAppEvent;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.ArrayList;
import java.util.List;

public class SeniorCleanActivity extends SudyActivity {
	private ListView microappList;
	/**
	 * Backing list handed to the adapter; initData clears and refills this same instance rather
	 * than replacing it.
	 */
	private List<UserMicroApp> listData = new ArrayList<UserMicroApp>();
	private MicroAppListAdapter microAppListAdapter;
	
	private DBHelper dbHelper = null;
	/**
	 * Static, so the DAO assigned in the delete loop is shared by every instance of this activity.
	 */
	private static Dao<MicroApp, Long> appDao;
	private Dao<MicroApp, Long> micappDao;
	
	private TextView choose;
	private LinearLayout leftBack;
	private TextView delete;
	private TextView cancle;
	
	/**
	 * Creates the DBHelper on first use and returns the cached instance afterward.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(SeniorCleanActivity.this);
		}
		return dbHelper;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_senior_clean);
		initActionBar();
		
		// Must be looked up before initData, which sets the adapter on this view.
		microappList=(ListView)findViewById(R.id.micro_app_list);
		initData();
		
		leftBack = (LinearLayout) findViewById(R.id.left_actionbar_base_2);
		leftBack.setOnClickListener(backListener);
		
		choose = (TextView) findViewById(R.id.choose);
		choose.setOnClickListener(chooseListener);
		
		delete = (TextView) findViewById(R.id.app_clean);
		delete.setOnClickListener(deleteAllAppListener);
		
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(cancleListener);
		
		LinearLayout action_app_clean = (LinearLayout)findViewById(R.id.action_app_clean);
		dynamicAddSkinEnableView(action_app_clean, "background",
				R.color.actionbar_bg_normal);
		LinearLayout right_actionbar_app = (LinearLayout)findViewById(R.id.right_actionbar_app);
		dynamicAddSkinEnableView(right_actionbar_app, "background",
				R.drawable.app_bg);
		
		// 个性化定制
		if (SettingManager.getInitBarNum(activity) == 0) {
			// When the bar setting is 0, both bars take the suda_bg color, and the back icon, the
			// title and the three right-hand labels switch to the red or actionbar_bg_normal
			// styling.
			ImageView leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base_2);
			TextView centerTextView = (TextView) findViewById(R.id.app_default_title);
			action_app_clean.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			right_actionbar_app.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftImage.setImageResource(R.drawable.red_back);
			centerTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			TextView rightTextView = (TextView) findViewById(R.id.choose);
			TextView rightTextView2 = (TextView) findViewById(R.id.app_clean);
			TextView rightTextView3 = (TextView) findViewById(R.id.cancle);
			rightTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTextView2.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTextView3.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		}
	}

	@Subscribe
	public void onReciveChat(CleanUserMicroAppEvent event) {
		// Only type 1 triggers a reload; other event types are ignored. Events arrive only between
		// onResume and onPause, while this activity is registered.
		if (event.type == 1) {
			initData();
			microAppListAdapter.notifyDataSetChanged();
		}
	}
	
	/** 初始化ActionBar */
	private void initActionBar() {
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_app_clean);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
	}
	
	/**
	 * Clears listData, refills it from the user micro app query, then builds a new adapter over it
	 * and attaches that adapter to the list. If the query throws, the error is logged and the list
	 * shows whatever was added before the failure, possibly nothing.
	 */
	private void initData() {
		try {
			listData.clear();
			micappDao = getHelper().getMicroAppDao();
			
			List<UserMicroApp> queryListApp = AppOperationUtil.queryUserMicroApp();
	    	for(UserMicroApp userApp : queryListApp) {
	    		listData.add(userApp);
	    	}
			
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		
		microAppListAdapter = new MicroAppListAdapter(activity, listData);
		microappList.setAdapter(microAppListAdapter);
		microAppListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();
		// Paired with the unregister in onPause, so events reach this screen only while it is in
		// the foreground.
		BusProvider.getInstance().register(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	public void onDestroy() {
		// Clears the shared edit flag so edit mode does not carry over once this screen closes.
		SeuMobileAppliaction.cleanMircroApp = false;
		super.onDestroy();
	}
	
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener chooseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SeuMobileAppliaction.cleanMircroApp = true;
			initEditView();
		}
	};
	
	private OnClickListener cancleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SeuMobileAppliaction.cleanMircroApp = false;
			initEditView();
		}
	};
	private OnClickListener deleteAllAppListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The records are read once before the loop, so the loop does not re-query records as
			// they are deleted inside it.
			List<UserMicroApp> queryListApp = AppOperationUtil.queryUserMicroApp();
	    	for(UserMicroApp userApp : queryListApp) {
	    		AppOperationUtil.deleteUserMicroApp(userApp.getAppVersionId());

	    		try {
		    		// Looks up the installed MicroApp whose appId equals the user record's version
		    		// id. A failure here or in uninstallApp is logged, and the loop continues with
		    		// the next record.
		    		appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
		    		MicroApp microApp = appDao
						.queryBuilder()
						.where()
						.eq("appId", userApp.getAppVersionId())
						.queryForFirst();
					AppOperationUtil.uninstallApp(microApp, activity);
				} catch (Exception e) {
					SeuLogUtil.error(e);
				}
	    		// Reloading after each removal keeps the displayed list in step with the records
	    		// that remain.
	    		initData();
	    		microAppListAdapter.notifyDataSetChanged();
	    	}
		}
	};
	
	private void initEditView() {
		// In edit mode only cancel and delete are shown; otherwise only choose is shown. Both
		// branches notify the adapter so the rows redraw after the flag changes.
		if (SeuMobileAppliaction.cleanMircroApp) {
			microAppListAdapter.notifyDataSetChanged();
			choose.setVisibility(View.GONE);
			cancle.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		} else {
			microAppListAdapter.notifyDataSetChanged();
			choose.setVisibility(View.VISIBLE);
			cancle.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
	}
	
}
