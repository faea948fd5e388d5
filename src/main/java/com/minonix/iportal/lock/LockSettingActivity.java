/*
 * Lets the current user switch the gesture lock on or off and open the screen that registers a new
 * gesture. onCreate reads the per-user JSON record stored under "gestureLock" plus the user id. It
 * sets the toggle and shows the change-gesture row only when that record's openClose is 1. Each
 * toggle rewrites openClose through setLockConfig and shows or hides the row to match.
 * initActionBar builds a custom bar with a title and a back area that finishes the activity.
 */
package com.minonix.iportal.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LockSettingActivity extends SudyActivity{

	/**
	 * Row that opens LockRegisterActivity; it is visible only while the lock is on.
	 */
	private LinearLayout changeGestureLockLayout;
	private ToggleButton myBtn;
	/**
	 * Id of the current user, which forms the preference key "gestureLock"+userID so each user
	 * keeps separate lock settings; it must be set before setLockConfig runs.
	 */
	private long userID;

	/**
	 * Values stored in openClose: 1 means on and 0 means off.
	 */
	private final int TYPE_ON = 1;
	private final int TYPE_OFF = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_locksetting_manage);

		changeGestureLockLayout = (LinearLayout) findViewById(R.id.change_gesture_lock);
		changeGestureLockLayout.setOnClickListener(changeGestureLockListener);
		
		this.initActionBar();

		myBtn = (ToggleButton) findViewById(R.id.slipBtn_lock); // 初始化ToggleButton
		
		// This listener is attached before the stored state is applied below, so the setChecked
		// calls there can fire it when they change the state, and it then writes back the same
		// openClose value.
		myBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				myBtn.setChecked(isChecked);
				int type;
				if(isChecked){
					type =TYPE_ON;
					changeGestureLockLayout.setVisibility(View.VISIBLE);
				}
				else{
					type = TYPE_OFF;
					changeGestureLockLayout.setVisibility(View.GONE);
				}
				setLockConfig(type);
			}
		});

		// 需要得到当前用户的ID，以查询当前用户是否设置了屏幕锁定
		long receiveConfig = 0;

		userID = 0;
		userID = SeuMobileUtil.getCurrentUserId();
		
		// For user id 42 the key is "gestureLock42"; a null or one-character value counts as no
		// settings and leaves receiveConfig at 0.
		String lockJson = PreferenceUtil.getInstance(this).queryPersistSysString("gestureLock" + userID);
		if (lockJson != null && lockJson.length() > 1) {
			try {
				JSONObject obj = new JSONObject(lockJson);
				// An empty openClose string is read as "0"; a record like {"openClose":1} yields
				// 1.
				receiveConfig = Long.parseLong(obj.get("openClose").toString().length()>0?obj.get("openClose").toString():"0");

			} catch (JSONException e) {

				e.printStackTrace();
				SeuLogUtil.error(e);

			}
		}
		// A value other than 0 or 1 matches neither branch, leaving the toggle and row as the
		// layout defines them.
		if (receiveConfig == 0) {
			this.myBtn.setChecked(false);

			changeGestureLockLayout.setVisibility(View.GONE);
		} else if (receiveConfig == 1) {
			this.myBtn.setChecked(true);

			changeGestureLockLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		RelativeLayout action_common_two = (RelativeLayout) view
				.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background",
				R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("手势密码锁定");
		// 红色风格下的actionbar配色
		if (SettingManager.getInitBarNum(activity) == 0) {
			// When the bar style number is 0, fixed red-style colors are set directly on the bar,
			// back area, title and right area, and the back icon is swapped.
			action_common_two.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			// The back icon is looked up through the activity's own findViewById rather than
			// through the custom bar view.
			ImageView leftIcon = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftIcon.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view
					.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));

		}
	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens the gesture registration screen sliding in from the bottom; the transition override
	 * comes right after startActivity so that it applies to this launch.
	 */
	private View.OnClickListener changeGestureLockListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(LockSettingActivity.this,
					LockRegisterActivity.class);
			LockSettingActivity.this.startActivity(intent);
			LockSettingActivity.this.overridePendingTransition(R.anim.push_bottom_in,R.anim.hold);
		}
	};

	// 用于设置手势密码锁屏的
	private void setLockConfig(int type) {
		// Only an existing record is updated: if nothing is stored for this user, toggling changes
		// the row's visibility but saves nothing. Other keys in the record survive because the
		// parsed object is changed and written back whole.
		String lockJson = PreferenceUtil.getInstance(this).queryPersistSysString("gestureLock" + userID);
		if (lockJson != null && lockJson.length() > 1) {
			try {
				JSONObject obj = new JSONObject(lockJson);
				obj.put("openClose", type);
				PreferenceUtil.getInstance(this).savePersistSys("gestureLock" + userID, obj.toString());

			} catch (JSONException e) {

				e.printStackTrace();
				SeuLogUtil.error(e);

			}
		}

	}

}
