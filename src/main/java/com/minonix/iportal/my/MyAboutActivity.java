/*
 * Builds and shows the about screen as a list of MyItem rows. initItems clears and refills the
 * items list, and MyAdapter draws it in mListView. Most rows are left out when Urls.TargetType
 * equals ConfigConstant.ClientType_shtvu. Three more rows are added only when
 * SeuLogUtil.isLogDebug is true. Each row carries a click listener field that starts another
 * activity or runs an action. The update check's callback goes back through setVersionShow to
 * switch the tip on the update row.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.adapters.my.MyAdapter;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.util.MyUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The("关于") Activity Of App
 */
public class MyAboutActivity extends SudyActivity{
	private ListView mListView;

	/**
	 * Kept as one list object for the life of the activity; initItems clears and refills it in
	 * place rather than replacing it, so the reference handed to MyAdapter in onCreate stays the
	 * same list.
	 */
	private List<MyItem> items = new ArrayList<MyItem>();

	private MyAdapter mAdapter;
	private String downloadUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my);
		mListView = (ListView) findViewById(R.id.my_id_listview);

		initActionBar();

		// Must run before the adapter is built so the adapter is created over the filled list.
		initItems();

		mAdapter = new MyAdapter(this, items);
		mListView.setAdapter(mAdapter);
	}

	private void initItems() {
		// Clearing first is what lets onResume call this again without doubling every row.
		items.clear();
		
		

		// Same TargetType check as the three blocks below; for ClientType_shtvu only the debug
		// rows, if any, remain.
		if(Urls.TargetType !=ConfigConstant.ClientType_shtvu){//该版本不显示意见反馈等条目
			MyItem item = new MyItem();
			item.setViewType(MyItem.Type_Sep);
			items.add(item);

			MyItem itemFeedBack = new MyItem();
			itemFeedBack.setViewType(MyItem.Type_Normal);
			itemFeedBack.setTitle(getString(R.string.my_msgtitle));
			itemFeedBack.setmItemClickListener(feedBacklistener);
			items.add(itemFeedBack);
		}
		
		MyItem itemSep = new MyItem();
		itemSep.setViewType(MyItem.Type_Sep);
		// One separator instance is added twice below (before the version row and before the share
		// row), so both places share its settings, including the hidden bottom separator.
		itemSep.setShowBottomSep(false);
		
		if(Urls.TargetType !=ConfigConstant.ClientType_shtvu){
			items.add(itemSep);
			String sudy_version = PreferenceUtil.getInstance(this).queryPersistSysString("sudy_version");

			MyItem itemVersion = new MyItem();
			itemVersion.setViewType(MyItem.Type_Normal);
			itemVersion.setTitle(getString(R.string.my_updateApp));
			itemVersion.setSubTitle("当前版本是 1.4.8");
			itemVersion.setmItemClickListener(updateAppListener);
			itemVersion.setShowArrow(false);
			// The tip shows only when the persisted "sudy_version" value is exactly "1"; null or
			// any other value, such as "0", hides it.
			if(sudy_version != null && sudy_version.equals("1")){
				itemVersion.setShowTip(true);
			}else{
				itemVersion.setShowTip(false);
			}
			items.add(itemVersion);
		}

		if(Urls.TargetType !=ConfigConstant.ClientType_shtvu){
		items.add(itemSep);
		//共享二维码
		MyItem itemShare = new MyItem();
		itemShare.setViewType(MyItem.Type_Normal);
		itemShare.setmItemClickListener(shareListener);
		itemShare.setTitle(getString(R.string.share_app_code));
		itemShare.setRightIcon(R.drawable.share_app_code);
		items.add(itemShare);
		
		
		MyItem itemAbout = new MyItem();
		itemAbout.setViewType(MyItem.Type_Normal);
		itemAbout.setmItemClickListener(aboutUslistener);
		itemAbout.setTitle(getString(R.string.about_us));
		items.add(itemAbout);
		}
		
		
		if(Urls.TargetType !=ConfigConstant.ClientType_shtvu){
		MyItem itemHelp = new MyItem();
		itemHelp.setViewType(MyItem.Type_Normal);
		itemHelp.setmItemClickListener(appHelpListener);
		itemHelp.setTitle(getString(R.string.assist_use));
		items.add(itemHelp);
		}
		if (SeuLogUtil.isLogDebug(getApplicationContext())) {
			
			MyItem itemNetTest = new MyItem();
			itemNetTest.setViewType(MyItem.Type_Normal);
			itemNetTest.setmItemClickListener(testNetlistener);
			itemNetTest.setTitle(getString(R.string.app_test_net));
			items.add(itemNetTest);
			
			MyItem itemHideUpdate = new MyItem();
			itemHideUpdate.setViewType(MyItem.Type_Normal);
			itemHideUpdate.setmItemClickListener(hideUpgradeListener);
			itemHideUpdate.setTitle("隐藏升级");
			items.add(itemHideUpdate);
			
			MyItem itemSeniorClean = new MyItem();
			itemSeniorClean.setViewType(MyItem.Type_Normal);
			itemSeniorClean.setmItemClickListener(SeniorCleanListener);
			itemSeniorClean.setTitle("高级清理");
			items.add(itemSeniorClean);
		}
	}
	
	/**
	 * Finds the update row by comparing each title with the localized my_updateApp string, changes
	 * only the first match and stops. If no row matches, as with ClientType_shtvu, nothing changes
	 * but the adapter is still notified.
	 */
	private void setVersionShow(boolean show){
		for(MyItem item:items){
			if(item.getTitle()!= null&&item.getTitle().equals(getString(R.string.my_updateApp))){
				item.setShowTip(show);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	/************************ActionBar的点击事件**************************/
	private void initActionBar() {
		// Uses a custom action bar layout with the built-in home, logo and title turned off, so
		// the back area and title come only from actionbar_common_two.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		// Registers the bar with the skin system using actionbar_bg_normal as its default
		// background.
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base); 
		centerText.setText("关于");
		// 自定义skin
		if(SettingManager.getInitBarNum(activity)==0){
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base); 
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	/*********************************监听器******************************/

	private View.OnClickListener appHelpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyAboutActivity.this, AppUseHelperActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener actionBarlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyAboutActivity.this, ActionBarActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener aboutUslistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyAboutActivity.this, AboutUsActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyAboutActivity.this, ShareAppActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener updateAppListener  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Passes the activity to MyUtil, which reports back through MyCallback.
			MyUtil.getInstance().checkVersionUpdate(activity, new MyUtil.MyCallback() {
				@Override
				public void callback(boolean result,String msg,Object data) {
					// result decides whether the update row's tip is shown; a non-null msg is also
					// shown as a toast.
					setVersionShow(result);
					if(msg != null){
						toast(msg);
					}
				}
			});
		}
	};
	private View.OnClickListener SeniorCleanListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyAboutActivity.this, SeniorCleanActivity.class);
			startActivity(intent);
		}
	};

	
	private View.OnClickListener hideUpgradeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stores a persistent flag and resets a cached value for a versioned key to 0L; the
			// toast tells the user the change takes effect only after leaving and reopening the
			// client.
			PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("DEBUG_SECRET_UPDATE", "1");
			PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("getDefaultDiteFromNet1.4.8",0L);
			toast("隐藏升级模式已开启,请退出重新进入客户端");
		}
	};

	private View.OnClickListener testNetlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyAboutActivity.this, MyTestNetActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener feedBacklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyAboutActivity.this, UserFeedBackActivity.class);
			// A user who is not logged in is sent to the login screen for a result; the intent is
			// started only when MainActivity.isLogin is already true.
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyAboutActivity.this);
			} else {
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilds the rows on every return to the screen, so the version tip and the rows chosen
		// by the debug setting are read again.
		initItems();
		mAdapter.notifyDataSetChanged();
	}

}
