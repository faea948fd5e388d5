/*
 * Shows the page named by the launching intent's "url" extra in a SeuWebView. The custom action
 * bar is titled with the string HtmlUtil.grabTitle returns for that same URL. onCreate sets the
 * layout before looking up the web view and sets up the action bar last, once the title is known.
 */
package com.minonix.iportal.news;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.HtmlUtil;
import com.minonix.iportal.view.SeuWebView;

public class NewsOutsideActivity extends SudyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outside_site);
		String url = getIntent().getStringExtra("url");
		// HtmlUtil is built from the same URL the web view loads, and its grabTitle result becomes
		// the action bar title.
		HtmlUtil htmlUtil = new HtmlUtil(url);
		SeuWebView webview = (SeuWebView) findViewById(R.id.webview);
		webview.loadUrl(url);
		initActionBar(htmlUtil.grabTitle());

	}

	/**
	 * 初始化顶部ActionBar
	 */
	@SuppressWarnings("deprecation")
	private void initActionBar(String title) {
		
		// A null or empty title falls back to the fixed label.
		if(title==null || title.length()==0){
			title = "站点详情";
		}

		ActionBar actionBar = activity.getSupportActionBar();
		// The custom view takes the place of the standard home, logo and title elements, all
		// switched off below, so the centre TextView is the only title shown.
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
		// The left area acts as the back control through the inherited backListener and gets a
		// skinnable background.
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background",
				R.drawable.app_bg);

	

		// Center content Text
		TextView centerText = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		centerText.setText(title);
		
	}
}
