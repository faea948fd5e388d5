/*
 * Final screen of the password-change flow. It sets up a custom action bar and a "complete" button
 * that returns to login. Pressing the button opens LoginActivity, clears the stacked password
 * activities through ActivityUtil, and finishes this one.
 */
package com.minonix.iportal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.util.ActivityUtil;
import com.minonix.iportal.util.SettingManager;

public class SudaCompleteChangePasswordActivity extends SudyActivity {
	private TextView complete;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_complete_password);
		initActionBar();
		complete = (TextView) findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SudaCompleteChangePasswordActivity.this,
						LoginActivity.class);
				// Login is started before the password screens are cleared and this one finishes,
				// so there is always an activity to show.
				startActivity(intent);
				ActivityUtil.clearPswActivity();
				finish();
			}
		});

	}

	private void initActionBar() {
		// Uses the inherited activity reference's Sherlock action bar. The custom layout must
		// contain the left, title, background and right views looked up below.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View customView = actionBar.getCustomView();
		LinearLayout leftActionBar = (LinearLayout) customView.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		// Registers the left area's background with the skin system, so a skin change replaces it
		// with the skin's app_bg.
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) customView.findViewById(R.id.title_actionbar_base);
		textView.setText("输入密码");
		
		// Bar scheme 0 replaces the default colours: the suda_bg background on the bar and both
		// side areas, a red back arrow, and the normal action-bar colour for the title text.
		if(SettingManager.getInitBarNum(activity)==0)
		{
			RelativeLayout action_common_two=(RelativeLayout)customView.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			

			// 左边背景颜色
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			// The back arrow is looked up in the activity's view hierarchy, not in customView like
			// the other action-bar views.
			ImageView backTag=(ImageView)findViewById(R.id.leftFun_actionbar_base);
			backTag.setImageResource(R.drawable.red_back);
			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			
			// 右边按钮背景颜色
			LinearLayout right2 = (LinearLayout) customView
					.findViewById(R.id.right_actionbar_base);
			right2.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			
		}
	}

}
