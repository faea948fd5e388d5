/*
 * Builds and shows the advanced settings screen as a list of MyItem rows rendered by MyAdapter,
 * with each row included or left out according to the static build flags in Urls compared against
 * ConfigConstant. onCreate recomputes the shared static MainActivity.isLogin flag, sets up the
 * custom action bar, fills the items list and only then hands that list to the adapter. Row clicks
 * go to listener fields; several of them send a logged-out user to the login screen for a result,
 * which onActivityResult uses to refresh isLogin. Cache clearing, the index-rows picker and
 * error-log submission change rows in place, finding each row by its title string, and then call
 * notifyDataSetChanged.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.SelectTypeSharePopupWindow;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.kbeanie.imagechooser.api.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.adapters.my.MyAdapter;
import com.minonix.iportal.componment.ComponmentConfigActivity;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.lock.LockSettingActivity;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.MyUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeniorSettingActivity extends SudyActivity {

	/**
	 * Recreated on every cache-clear click by passing the previous instance to
	 * CommonProgressDialog, and dismissed at the end of that same click.
	 */
	private ProgressDialog progressDialog = null;
	private ListView mListView;
	/**
	 * Backing list shared by reference with mAdapter, so in-place edits followed by
	 * notifyDataSetChanged are enough to refresh the screen. Rows are looked up by title, so when
	 * two rows share a title only the first is updated.
	 */
	private List<MyItem> items = new ArrayList<>();
	private MyAdapter mAdapter;


	/**
	 * Only assigned for the shtvu target in initItems and afterwards by the submit callback; for
	 * any other target it stays false.
	 */
	private boolean ishasErrorLog = false; //是否存在错误日志，存在则可以提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		mListView =(ListView)findViewById(R.id.my_id_listview);
		// isLogin is a static field read by the click listeners here, so it is recomputed from the
		// current user each time the screen is created.
		MainActivity.isLogin = SeuMobileUtil.getCurrentUser()!=null;
		initActionBar();
		// The list has to be filled before the adapter is built from it at the next step.
		initItems();

		mAdapter = new MyAdapter(this,items);
		mListView.setAdapter(mAdapter);
	}


	/** 初始化菜单项（viewType：1 为分隔项，2 为普通项） */
	private void initItems() {
		// Clearing keeps a repeated call from appending a second copy of every row.
		items.clear();
		MyItem item;

		item = new MyItem();
		item.setViewType(MyItem.Type_Sep);
		items.add(item);

		//首页卡片
		if(Urls.IndexCardType == ConfigConstant.IndexCardType_Need){

			MyItem itemCard = new MyItem();
			itemCard.setViewType(MyItem.Type_Normal);
			itemCard.setTitle(getString(R.string.my_hp_setting));
			itemCard.setmItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent =  new Intent(SeniorSettingActivity.this,ComponmentConfigActivity.class);
					startActivity(intent);
				}
			});
			items.add(itemCard);
		}

		//showIndexAppRows
		if(Urls.AppStyle == ConfigConstant.AppStyle_seu && Urls.IndexCardType == ConfigConstant.IndexCardType_Need && Urls.TargetType!=ConfigConstant.ClientType_shtvu){
			// Shown only for the seu app style with index cards enabled and a target other than
			// shtvu. The subtitle stores the current row count as text, for example "3", and that
			// same text is sent as "linesSelect" so the picker can show the current value.
			MyItem itemIndexRows = new MyItem();
			itemIndexRows.setViewType(MyItem.Type_Normal);
			itemIndexRows.setTitle(getString(R.string.index_rows_setting));
			itemIndexRows.setSubTitle(""+ SeuMobileUtil.getIndexAppRows(getApplicationContext()));
			itemIndexRows.setmItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), SelectTypeSharePopupWindow.class);
					intent.putExtra("option", 4);
					intent.putExtra("linesSelect", itemIndexRows.getSubTitle());
					// Request code 3040 is matched in onActivityResult, which re-reads the stored
					// row count into this row's subtitle.
					startActivityForResult(intent, 3040);

				}
			});
			items.add(itemIndexRows);
		}

		// 消息提醒设置
		MyItem itemSep = new MyItem();
		// This one separator object is added to the list several times (before the message row,
		// after it and before the cache row), so any change to it affects every place it appears.
		itemSep.setViewType(MyItem.Type_Sep);
		itemSep.setShowBottomSep(false);

		// The message-reminder row needs both the index bar and the send-message flag, and is left
		// out for the wtc, shtvu, zju, hhu and qjxy targets.
		if (Urls.IndexBarType == ConfigConstant.IndexBarType_Need && Urls.TargetType != ConfigConstant.ClientType_wtc && Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_zju && Urls.SendMsg == ConfigConstant.SendMsg_Need && Urls.TargetType!=ConfigConstant.ClientType_hhu && Urls.TargetType != ConfigConstant.ClientType_qjxy) {
			items.add(itemSep);
			MyItem itemMsg = new MyItem();
			itemMsg.setViewType(MyItem.Type_Normal);
			itemMsg.setmItemClickListener(settingListener);
			itemMsg.setTitle(getString(R.string.my_msg_setting));
			items.add(itemMsg);

		}

		// Every target except wtc gets this separator, whether or not the message row was added
		// above it.
		if(Urls.TargetType!=ConfigConstant.ClientType_wtc){
			items.add(itemSep);
		}
		// 多设备绑定
		String supportDevice = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("supportMutiDevice");
		// The device-management row appears only when the persisted system string equals "1";
		// clicking it sends a logged-out user to login instead of opening the screen.
		if (supportDevice.equals("1")) {
			MyItem itemBind = new MyItem();
			itemBind.setViewType(MyItem.Type_Normal);
			itemBind.setmItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SeniorSettingActivity.this, UserDeviceManageActivity.class);
					if (!MainActivity.isLogin) {
						SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
					} else {
						startActivity(intent);
					}
				}
			});
			itemBind.setTitle(getString(R.string.my_device_manage));
			items.add(itemBind);
		}

		// 手势设置
		MyItem itemGesture = new MyItem();
		// The gesture-lock row is added for every target; its listener picks the registration or
		// the settings screen.
		itemGesture.setViewType(MyItem.Type_Normal);
		itemGesture.setmItemClickListener(gestureLockSettingListener);
		itemGesture.setTitle(getString(R.string.gesture_lock_tip));
		items.add(itemGesture);

		items.add(itemSep);
		//清理缓存
		MyItem itemCache= new MyItem();
		itemCache.setViewType(MyItem.Type_Normal);
		itemCache.setmItemClickListener(clearlistener);
		itemCache.setTitle(getString(R.string.my_clear));

		// These four directories must match the ones clearlistener empties, because the subtitle
		// is their combined size.
		File cacheFile = StorageUtils.getCacheDirectory(this);
		String cropFilePath = FileUtils.getDirectory(SeuUtil.SUDY_TAG);
		File cropFile = new File(cropFilePath);
		File tempFile = getCacheDir();
		File downFile = new File(FileUtil.EXTERNALS_STORAGE + "/"+ "com.minonix.iportal"+"/");

		// The size is measured only when external storage is mounted; otherwise the user gets a
		// toast and the subtitle reads "0KB".
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			String size = SeuUtil.getFileSizeStr(cacheFile, cropFile, tempFile,downFile);
			itemCache.setSubTitle(size);
		}else{
			toast("内存卡不可用！");
			itemCache.setSubTitle("0KB");
		}
		items.add(itemCache);

		//更换皮肤
		if ( Urls.ChangeSkin == ConfigConstant.ChangeSkin_Need) {
			MyItem itemActionBar = new MyItem();
			itemActionBar.setViewType(MyItem.Type_Normal);
			itemActionBar.setTitle(getString(R.string.ThemeChange));
			itemActionBar.setmItemClickListener(actionBarlistener);
			items.add(itemActionBar);

		}

		// The error-log row is shtvu-only, has no arrow, and shows a tip marker while an error log
		// exists.
		if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			// 提交错误日志
			MyItem itemLog = new MyItem();
			itemLog.setViewType(MyItem.Type_Normal);
			itemLog.setmItemClickListener(sendLogListener);
			itemLog.setShowArrow(false);
			itemLog.setTitle(getString(R.string.submit_error_log));
			ishasErrorLog = SeuLogUtil.checkHasErrorLog();
			itemLog.setShowTip(ishasErrorLog);
			items.add(itemLog);
		}

	}
	/**
	 * These action-bar views are assigned in initActionBar and restyled by initBar on every
	 * resume, so initActionBar must run first.
	 */
	private RelativeLayout action_common_two;
	private LinearLayout leftActionBar;
	private LinearLayout rightActionBar;
	private TextView centerText;
	private ImageView leftImage;
	/**
	 * Prefix for the per-user preference key that holds the gesture lock JSON; user 42 gives the
	 * key "gestureLock42".
	 */
	private static final String GESTURELOCK="gestureLock";

	/**
	 * 实现通用actionBar
	 */
	private void initActionBar() {
		// Home, logo and title display are all switched off so that only the custom layout
		// actionbar_common_two shows.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		// 显示自定义layout
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		action_common_two=(RelativeLayout)view.findViewById(R.id.action_common_two);
		// The bar background and the back button are registered with dynamicAddSkinEnableView
		// under the "background" attribute, each with a default resource.
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		leftActionBar = (LinearLayout)view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		centerText = (TextView)view.findViewById(R.id.title_actionbar_base);
		rightActionBar = (LinearLayout)view.findViewById(R.id.right_actionbar_base);
		centerText.setText("高级设置");
		leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);

	}

	/**
	 * A bar setting of 0 gives fixed suda_bg backgrounds, a red back arrow and actionbar-coloured
	 * title text. Any other value gives a white arrow and white title, and hands the backgrounds
	 * back to the skin registration. Because this runs from onResume, a change made on another
	 * screen is applied when the user comes back.
	 */
	private void initBar() {
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftImage.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		} else {
			leftImage.setImageResource(R.drawable.nav_back_white);
			centerText.setTextColor(getResources().getColor(R.color.white_bg));
			dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
			dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
		}
	}





	/** 更换皮肤 */
	private View.OnClickListener itemChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SeniorSettingActivity.this, ChangeSkinActivity.class);
			startActivity(intent);
		}
	};
	/** 更新通讯录 */
	private View.OnClickListener updateContactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A logged-out user is sent to login for a result, and a successful return refreshes
			// isLogin in onActivityResult.
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
			} else {
				ContactUtilNew.initContactFomeNet(SeniorSettingActivity.this, true);
			}
		}
	};
	/** 消息提醒设置 */
	private View.OnClickListener settingListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
			} else {
				Intent intent = new Intent(SeniorSettingActivity.this, MsgSettingManagerActivity.class);
				startActivity(intent);
			}

		}
	};


	/** 手势锁设置 */
	private View.OnClickListener gestureLockSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Gesture settings need a logged-in user, because the stored lock is keyed by user ID.
			if(!MainActivity.isLogin){
				SeuMobileUtil.startLoginActivityForResult(SeniorSettingActivity.this);
			}else{
				// 检测用户是否设置了手势密码
				String lockPD = null;
				long userID = SeuMobileUtil.getCurrentUserId();
				// A user ID of 0 skips the lookup, so lockPD stays null and the registration
				// screen opens.
				if (userID != 0) {
					String lockJson = PreferenceUtil.getInstance(SeniorSettingActivity.this.getApplicationContext()).queryPersistSysString(GESTURELOCK + userID);
					// A null value or one of fewer than two characters counts as no lock. A stored
					// object with a "password" field makes lockPD non-null, which opens
					// LockSettingActivity.
					if (lockJson != null && lockJson.length() > 1) {
						try {
							JSONObject jo = new JSONObject(lockJson);
							lockPD = jo.get("password").toString();
						} catch (JSONException e) {
							e.printStackTrace();
							SeuLogUtil.error(e);
						}
					}
				}
				if (lockPD == null) {// 未设置密码才去注册。
					Intent intent = new Intent(SeniorSettingActivity.this, LockRegisterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SeniorSettingActivity.this, LockSettingActivity.class);
					startActivity(intent);
				}
			}


		}
	};

	/** 清理缓存 */
	private View.OnClickListener clearlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// All the clearing below runs synchronously inside this click, between showing this
			// dialog and dismissing it.
			progressDialog = CommonProgressDialog.createCommonProgressDialog(SeniorSettingActivity.this, progressDialog, "正在清理缓存。。。");

			// The same four directories initItems measured are emptied here and measured again
			// afterwards.
			File cacheFile = StorageUtils.getCacheDirectory(SeniorSettingActivity.this);
			String cropFilePath = FileUtils.getDirectory(SeuUtil.SUDY_TAG);
			File cropFile = new File(cropFilePath);
			File tempFile = (SeniorSettingActivity.this.getApplicationContext()).getCacheDir();
			File downFile = new File(FileUtil.EXTERNALS_STORAGE + "/"+ "com.minonix.iportal"+"/");

			// 清空通用文件目录
			SeuUtil.clearFiles(cacheFile,cropFile,tempFile,downFile);


			// 清除指定图片
			long userId = SeuMobileUtil.getCurrentUserId();
			// The user's normal header image URL, built with the userId query parameter, is
			// removed from both the disk and memory caches of ImageLoader before both caches are
			// cleared in full.
			String url_nomal = Urls.ShowNormalHeader_Url + "?userId=" + userId;
			File cahceFile = ImageLoader.getInstance().getDiskCache().get(url_nomal);
			// The disk cache returns a File for the URL, which is deleted only if it exists on
			// disk.
			if (cahceFile.exists()) {
				cahceFile.delete();
			}

			MemoryCacheUtils.removeFromCache(url_nomal, ImageLoader.getInstance().getMemoryCache());

			String url = ShowHeadUtil.getMyHeadUrl();
			File cahceFile2 = ImageLoader.getInstance().getDiskCache().get(url);
			if (cahceFile2.exists()) {
				cahceFile2.delete();
			}
			MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();

			// Both the system and user groups of cached preferences are cleared.
			PreferenceUtil.getInstance(SeniorSettingActivity.this.getApplicationContext()).clearCacheSys();
			PreferenceUtil.getInstance(SeniorSettingActivity.this.getApplicationContext()).clearCacheUser();


			progressDialog.dismiss();

			// The size is measured again after clearing, without the storage-mounted check used in
			// initItems, and written into the cache row found by its title.
			String size = SeuUtil.getFileSizeStr(cacheFile, cropFile, tempFile, downFile);
			for (MyItem item : items) {
				if(item.getTitle()!= null && item.getTitle().equals(getString(R.string.my_clear))){
					item.setSubTitle(size);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
			SeuUtil.clearWebviewCache(activity);
			ToastUtil.show("缓存清理成功");
		}
	};

	/** 返回键监听器 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};






	/** 主题更换 */
	private View.OnClickListener actionBarlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SeniorSettingActivity.this, ActionBarActivity.class);
			startActivity(intent);
		}
	};



	/**
	 * Stops a second submission from starting while one is in progress; the callback resets it
	 * whatever the result.
	 */
	private boolean submiting = false;
	/** 提交错误日志按钮 */
	private View.OnClickListener sendLogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no error log on record, only a toast is shown and nothing is submitted.
			if (!ishasErrorLog) {
				toast("暂无日志可以提交");
			} else {
				if (!submiting) {
					submiting = true;
					// In the callback a non-null msg is shown as a toast, and a non-null data must
					// be a Boolean telling whether error logs remain. setLogChange then updates
					// the row's tip.
					MyUtil.getInstance().submitErrorLog(SeniorSettingActivity.this, new MyUtil.MyCallback() {
						@Override
						public void callback(boolean result, String msg, Object data) {
							submiting = false;
							if (msg != null) {
								toast(msg);
							}
							if (data != null) {
								ishasErrorLog = (boolean) data;
							}
							setLogChange();
						}
					});
				}
			}
		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled login leaves isLogin unchanged.
		if (resultCode == RESULT_OK) {

				if(requestCode == SettingManager.LoginActivity_ForResult){
					// The flag is recomputed from the current user rather than taken from the
					// result Intent.
					MainActivity.isLogin = SeuMobileUtil.getCurrentUser()!=null;
				}

				// The new row count is read back from stored settings, not from the returned
				// Intent, and shown in the row titled with index_rows_setting.
				if (requestCode == 3040) {

					for (MyItem item : items) {
						if (item.getTitle() != null && item.getTitle().equals(getString(R.string.index_rows_setting))) {
							item.setSubTitle("" + SeuMobileUtil.getIndexAppRows(getApplicationContext()));
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					return;
				}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The static login flag is saved here and written back in onRestoreInstanceState, so the
		// shared flag returns to the value it had at save time.
		outState.putBoolean("isLogin",MainActivity.isLogin);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// ImageLoader is resumed here and paused in onPause, so image loading runs only while this
		// screen is in the foreground.
		ImageLoader.getInstance().resume();
		// Runs on every resume so that skin or bar changes made on other screens are shown.
		initBar();
	}
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
	}


	// -------刷新界面-----------
	private void setLogChange(){
		// Copies the current ishasErrorLog into the tip of the error-log row. That row exists only
		// for shtvu, so for other targets this call only refreshes the adapter.
		for (MyItem item : items) {
			if (item.getTitle() != null && item.getTitle().equals(getString(R.string.submit_error_log))) {
				item.setShowTip(ishasErrorLog);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
