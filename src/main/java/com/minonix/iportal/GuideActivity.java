/*
 * Full-screen guide that pages through a list of image resource ids with a ViewPager. A page
 * listener tracks the current page and the highest scroll state seen during a gesture. When a drag
 * on the last page ends without settling, it asks InitUtil to upgrade the advert and sets
 * hasScroll. While resumed, the activity listens on the event bus for client configuration events
 * and repeats the upgrade if hasScroll is set.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.InitClientConfigEvent;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends SudyActivity {
	private List<String> ids = new ArrayList<String>();
	private ViewPager mPager;
	private GuideViewPageApapter mAdapter;
	public static boolean hasScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView, so the window is built without the status
		// bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_imageindicator);

		initData();

		mAdapter = new GuideViewPageApapter(this, ids);
		mPager = (ViewPager) findViewById(R.id.guide_view_pager_index);
		if (mPager != null) {
			mPager.setAdapter(mAdapter);
		}

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int oldTemp;
			private int currentPageIndex = 0;

			@Override
			public void onPageScrollStateChanged(int index) {
				// oldTemp keeps the highest scroll state of the gesture, where 1 is dragging and 2
				// is settling. A drag that changes page passes through 2, so 1 at idle means the
				// page did not change, as when pulling past the last page.
				if (index >= oldTemp) {
					oldTemp = index;
				}
				if (index == 0) {
					// leaving the last page by a drag finishes the guide
					if (currentPageIndex == (ids.size() - 1) && oldTemp == 1) {
						(new InitUtil(GuideActivity.this)).upgradeAdvert();
						hasScroll = true;
					}
					if (currentPageIndex == 0 && oldTemp == 1) {
					}
					// Reset at idle so the next gesture starts from zero.
					oldTemp = 0;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				currentPageIndex = pos;

			}
		});

	}

	private void initData() {
	    // drawable resource ids of the guide images
	    ids.add("2130837897");
        ids.add("2130837898");
		// Added only when all four checks pass, so the guide has three or four pages, and
		// ids.size() - 1 always names the last one.
		if (Urls.IndexBarType == ConfigConstant.IndexBarType_Need && Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Not && Urls.TargetType != ConfigConstant.ClientType_gench && Urls.TargetType != ConfigConstant.ClientType_fvti) {
		    ids.add("2130837899");
		}
		ids.add("2130837900");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so events arrive only while the activity is in
		// the foreground.
		BusProvider.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	@Subscribe
	public void onReciveChat(final InitClientConfigEvent event) {
		// The upgrade is handed to the UI thread whichever thread posted the event.
		GuideActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasScroll) {
					(new InitUtil(GuideActivity.this)).upgradeAdvert();
				}
			}
		});
	}
}
