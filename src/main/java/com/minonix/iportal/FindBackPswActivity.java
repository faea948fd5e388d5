/*
 * Password-recovery screen that shows a web page under a custom action bar whose left area closes
 * the screen. Two client types load a separate forget-password URL, and every other target loads
 * the default recovery URL.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

/**
 * 找回密码界面
 */
public class FindBackPswActivity extends SudyActivity {
	private SeuWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbackpwd_layout);
		initActionBar();
		webView = (SeuWebView) findViewById(R.id.activity_finbackpwd_webview);
		// The choice depends only on Urls.TargetType. A ClientType_Inner46 build, for example,
		// loads Zyful_Forget_Password_Url.
		if (Urls.TargetType == ConfigConstant.ClientType_zyful || Urls.TargetType == ConfigConstant.ClientType_Inner46) {
			webView.loadUrl(Urls.Zyful_Forget_Password_Url);
		} else {
			webView.loadUrl(Urls.FindBackPwd_URL);
		}

	}

	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		// The custom view must be set before getCustomView is read below. The home, logo and title
		// are all switched off so only the custom layout shows.
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		LinearLayout left = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		left.setOnClickListener(backListener);
		// Passes "background", the same name AttrFactory maps to BackgroundAttr, with app_bg as
		// the resource.
		dynamicAddSkinEnableView(left, "background", R.drawable.app_bg);
		TextView titletextview = (TextView) view.findViewById(R.id.title_actionbar_base);
		titletextview.setText(R.string.forget_pwd);
	}

	/**
	 * A field initializer, so the listener already exists when onCreate calls initActionBar.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	private void exitActivity() {
		finish();
	}
}
