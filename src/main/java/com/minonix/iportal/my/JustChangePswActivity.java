/*
 * Shows the password change page inside a SeuWebView under the app's custom action bar. onCreate
 * sets the layout first so the web view can be found, then configures the action bar, then loads
 * the fixed page address. Leaving the screen goes through backListener, which comes from
 * SudyActivity.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.view.SeuWebView;

public class JustChangePswActivity extends SudyActivity
{
	private SeuWebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_just_change_psw);
		webView = (SeuWebView) findViewById(R.id.just_change_webview);
		// Fixed page address, loaded as is with no parameters added.
		String clientUrl = "https://portal.example/_ids_mobile/passUpdate";
		initActionBar();
		webView.loadUrl(clientUrl);
	}
	
	private void initActionBar()
	{
		// Hides the home, up, logo and title parts so only the shared custom layout shows, with
		// the title text set to the screen name below.
		ActionBar actionbar = this.activity.getSupportActionBar();
		actionbar.setCustomView(R.layout.actionbar_common_two);// 自定义布局
		actionbar.setDisplayShowCustomEnabled(true);// 自定义布局生效
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);// 把标题去掉
		
		View customView = actionbar.getCustomView();
		LinearLayout backLayout = (LinearLayout) customView.findViewById(R.id.left_actionbar_base);
		backLayout.setOnClickListener(backListener);
		this.dynamicAddSkinEnableView(backLayout, "background", R.drawable.app_bg);
		
		TextView titleTextView = (TextView) customView.findViewById(R.id.title_actionbar_base);
		titleTextView.setText("修改密码");
		
		// 默认导航栏配色
		if (SettingManager.getInitBarNum(this.activity) == 0)
		{
			// A bar setting of 0 means the default palette: suda_bg backgrounds for the bar and
			// both side areas, the red back arrow and the normal title colour. Any other value
			// keeps the skin's look.
			RelativeLayout common_bar = (RelativeLayout) customView.findViewById(R.id.action_common_two);
			common_bar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			backLayout.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView backImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			backImage.setImageResource(R.drawable.red_back);
			titleTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout llFun = (LinearLayout) customView.findViewById(R.id.right_actionbar_base);
			llFun.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
}
