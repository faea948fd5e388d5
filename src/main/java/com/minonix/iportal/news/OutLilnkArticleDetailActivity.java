/*
 * Shows an external article, whose address arrives in the launching intent's extras under
 * "articleUrl", inside a web view under a custom action bar. onCreate stores the address and wires
 * the views, but the page is loaded later from onResume through initData and render, and only
 * while the web view has no URL yet. The back area of the action bar walks the web view's page
 * history before it closes the screen. finish blanks the web view before the activity closes.
 */
package com.minonix.iportal.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.view.SeuWebView;

public class OutLilnkArticleDetailActivity extends SudyActivity{
	private SeuWebView webView;
	
	private LinearLayout shareLayout;
	
	private PopupWindow popupWindow;
	
	private String articleUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Kept in a field because render loads this address and the share action sends it.
		articleUrl = bundle.getString("articleUrl");
		setContentView(R.layout.activity_outlink_articledetail);
		
		webView = (SeuWebView) findViewById(R.id.detail_webview_article);
		initActionBar();
	}

	/**
	 * Undoes links followed inside the article one page at a time; the screen closes only when the
	 * web view has no earlier page.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				exitActivity();
			}
		}
	};
	
	/**
	 * Swaps the standard bar for a custom layout and turns off the home, logo and title display so
	 * that only the layout shows.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		this.dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		// The title stays empty; the bar carries only the back control.
		centerText.setText("");
		
		// When the stored bar setting is 0, the bar and its left and right areas are painted
		// suda_bg and the back icon becomes red_back.
		if(SettingManager.getInitBarNum(this)==0){
			RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView imageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			imageView.setImageResource(R.drawable.red_back);
			
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	private void exitActivity() {
		this.finish();
	}

	/**
	 * Replacing the article page with about:blank before closing keeps it from loading or running
	 * scripts after the screen has gone.
	 */
	@Override
	public void finish() {
		webView.loadUrl("about:blank");
		super.finish();
	}
	@Override
	public void onResume() {
		// The article is loaded only while the web view has no page yet, so coming back to this
		// screen keeps the current page and its in-page navigation.
		if (webView.getUrl() == null) {
			initData();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reached only from onResume while the web view has no URL, so a screen instance normally
	 * loads its article once.
	 */
	private void initData() {
		render();
	}
	
	private void showPopupWindow(View parent) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, -UICommonUtil.dp2px(this, 55), UICommonUtil.dp2px(this, 0));
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(articleUrl);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void render() {
		webView.loadUrl(articleUrl);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptEnabled(true);
	}
	
	/**
	 * Hands the address as plain text to whatever activity handles ACTION_SEND; no chooser is
	 * built here.
	 */
	private void doShare(String shareUrl) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
	}

}
