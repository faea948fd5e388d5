/*
 * Builds and maintains a settings-style "me" screen as a list of MyItem rows. Which rows appear
 * depends on the build's client type and the feature flags in Urls, and most row listeners only
 * open their screen when MainActivity.isLogin is set, sending the user to login otherwise.
 * initItems rebuilds the whole list on create, on resume, on a successful child result and after
 * each network reply, and the fields code, sign_in_state, mobilePhone, isloading and
 * isloadingState carry the latest server values into the next rebuild. While resumed the activity
 * is registered on the event bus, and for the suda client it fires three POSTs whose handlers
 * update those fields and refresh the adapter.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.adapters.my.MyAdapter;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.msg.MsgMainActivity;
import com.minonix.iportal.msg.file.MsgFileSelectActivity;
import com.minonix.iportal.my.favorite.MyFavoriteActivity;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.MyUtil;
import com.minonix.iportal.util.MyUtil.MyCallback;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.zxing.client.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members of SudyActivity and its ancestors, namely activity, TAG, toast and
 * dynamicAddSkinEnableView, since none of them is declared here.
 */
public class MyMainActivity extends SudyActivity {

	/**
	 * Custom action bar views looked up by initActionBar and restyled by initBar on every resume,
	 * so initActionBar must have run before initBar touches them.
	 */
	private LinearLayout leftActionBar, centerActionBar, rightActionBar;
	private ImageView leftImage;
	private TextView textView;
	private GifMovieView gifMovieView;
	private RelativeLayout action_common_one;

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * The one backing list handed to MyAdapter; initItems clears and refills this same instance,
	 * so the adapter only sees a rebuild after notifyDataSetChanged.
	 */
	private List<MyItem> items = new ArrayList<MyItem>();
	/**
	 * isloadingState turns true once getSignInState has a reply and isloading once
	 * getPhoneBindState has one; while false, the matching suda row shows the loading drawable
	 * instead of its text.
	 */
	boolean isloadingState,isloading;
 /**
  * Latest points score from getIntegral, copied onto the points row at each rebuild; it shows "0"
  * until the first successful reply.
  */
 private String  code = "0" ;
	/**
	 * Sign-in text from the server, or the success text set by signIn; integralistener compares it
	 * with a literal string to decide whether a tap should sign in.
	 */
	private String sign_in_state = "";
	/**
	 * Bound phone number from the bind-state reply, shown on the binding row and passed on to
	 * CancelBindingPhoneActivity as the "mobilePhone" extra.
	 */
	private String mobilePhone = "";
	/**
	 * 是否有错误日志
	 */
	private boolean ishasErrorLog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		mListView = (ListView) findViewById(R.id.my_id_listview);
		// Both flags start false so the first build shows loading drawables on the suda rows until
		// the replies requested in onResume arrive.
		isloading = false;
		isloadingState = false;
		initActionBar();
		initItems();
		// The adapter is created after initItems has filled the list, so the first layout already
		// has every row.
		mAdapter = new MyAdapter(this, items);
		mListView.setAdapter(mAdapter);
		// Logs the day string in the same DateUtil format that signIn stores as the last sign-in
		// day.
		Log.e("test","时间："+DateUtil.getDateDayStr(System.currentTimeMillis()));
	}

	/**
	 * Clears and rebuilds every row, with the add order giving the on-screen order. itemSep is a
	 * single instance added at several positions, so any flag set on it applies at all of those
	 * places.
	 */
	private void initItems() {
		items.clear();
		
		MyItem item = new MyItem();
		item.setViewType(MyItem.Type_Sep);
		items.add(item);
		
		MyItem itemPhoto = new MyItem();
		itemPhoto.setViewType(MyItem.Type_Head);
		itemPhoto.setmItemClickListener(loginListener);
		items.add(itemPhoto);
		
		MyItem itemSep = new MyItem();
		itemSep.setViewType(MyItem.Type_Sep);
		itemSep.setShowBottomSep(false);
		items.add(itemSep);
		
		// NeedMsg == 0 turns the message row on. When logged in, each rebuild also stores userId
		// and starts a conversation query, whose answer comes back as an HttpQueryConvsEvent.
		if (Urls.NeedMsg == 0) {
			MyItem itemMsg = new MyItem();
			itemMsg.setViewType(MyItem.Type_Normal);
			itemMsg.setLeftIcon(R.drawable.setup_msg_icon);
			itemMsg.setmItemClickListener(myMsgListener);
			itemMsg.setTitle(getString(R.string.my_msg_part));
			items.add(itemMsg);
			if (MainActivity.isLogin) {
				userId = SeuMobileUtil.getCurrentUserId();
				getMsgFromNet();
			}
		}
		// Only the suda client with a current user gets the points row and the phone-binding row.
		if (Urls.TargetType == ConfigConstant.ClientType_suda) {
		if (SeuMobileUtil.getCurrentUser()!=null) {
				MyItem itemIntegral = new MyItem();
				itemIntegral.setViewType(MyItem.Type_Suda);
				itemIntegral.setSudaleftIcon(R.drawable.intergral);
				itemIntegral.setmItemClickListener(integralistener);
				itemIntegral.setSudatitle(getString(R.string.suda_integral));
				itemIntegral.setSudaintegral(getString(R.string.integral));
				PreferenceUtil.getInstance(activity).sudaQueryPersistUserString(SeuMobileUtil.isOncommDay);
				if (SeuMobileUtil.getCurrentUser()!=null) {
					// Before getSignInState replies the row shows the loading drawable; after it,
					// the row shows sign_in_state, and 0 passed as the loading resource means no
					// drawable.
					if (!isloadingState) {
						itemIntegral.setSudaloading(R.drawable.loading);
					}else {
						itemIntegral.setSudasubtitle(sign_in_state);
						itemIntegral.setSudaloading(0);
					}
				}else {
					isloadingState = false;
				}
				itemIntegral.setSudaCode(code);
				items.add(itemIntegral);
				
				MyItem itemBinding = new MyItem();
				itemBinding.setViewType(MyItem.Type_Suda);
				itemBinding.setSudaleftIcon(R.drawable.binding);
				itemBinding.setmItemClickListener(bindinglistener);
				itemBinding.setSudatitle(getString(R.string.suda_binding));
				if (SeuMobileUtil.getCurrentUser()!=null) {
					if (!isloading) {
						itemBinding.setSudaloading(R.drawable.loading);
					}else {
						itemBinding.setSudaloading(0);
					}
				}else {
					isloading = false;
				}
				
				// Reads the bind state persisted by getPhoneBindState. A stored 1 shows the phone
				// number with the unbind subtitle, and any other value shows the unbound subtitle.
				Long bind = PreferenceUtil.getInstance(activity).queryPersistUserLong(SeuMobileUtil.phoneBindState);
				if (SeuMobileUtil.getCurrentUser()!=null) {
					if (bind !=1) {
						itemBinding.setSudasubtitle("未绑定");
					}else {
						itemBinding.setSudaintegral(mobilePhone);
						itemBinding.setSudasubtitle("解绑绑定");
					}
				}else {
					itemBinding.setSudasubtitle("");
				}
				items.add(itemBinding);
			}
		}
		// Both client types get a change-password row, but suda opens SudaChangePswActivity
		// through changpswlistener while newsudy opens JustChangePswActivity through
		// justchangpswlistener.
		if (Urls.TargetType == ConfigConstant.ClientType_suda) {
		MyItem itemChange = new MyItem();
		itemChange.setViewType(MyItem.Type_Normal);
		itemChange.setLeftIcon(R.drawable.change_psw);
		itemChange.setmItemClickListener(changpswlistener);
		itemChange.setTitle(getString(R.string.change_psw));
		items.add(itemChange);	
		}
		
		if (  Urls.TargetType == ConfigConstant.ClientType_newsudy) {
		MyItem itemChange = new MyItem();
		itemChange.setViewType(MyItem.Type_Normal);
		itemChange.setLeftIcon(R.drawable.change_psw);
		itemChange.setmItemClickListener(justchangpswlistener);
		itemChange.setTitle(getString(R.string.change_psw));
		items.add(itemChange);	
		}
		
		
		// Favorites are offered to every client type except shtvu and bidcenter.
		if ( Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType !=ConfigConstant.ClientType_bidcenter ) {
		MyItem itemFav = new MyItem();
		itemFav.setViewType(MyItem.Type_Normal);
		itemFav.setLeftIcon(R.drawable.setup_fav);
		itemFav.setmItemClickListener(favlistener);
		itemFav.setTitle(getString(R.string.my_article_fav));
		items.add(itemFav);

		}

		// The file row needs contacts to be enabled, a client other than suda or shtvu, and
		// NanWaiTeacher not set to yes.
		if (Urls.NeedContact != ConfigConstant.NeedContact_NotNeed && Urls.TargetType != ConfigConstant.ClientType_suda && Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.NanWaiTeacher != ConfigConstant.NanWaiTeacher_Yes) {
			MyItem itemFile = new MyItem();
			itemFile.setViewType(MyItem.Type_Normal);
			itemFile.setLeftIcon(R.drawable.my_file_logo);
			itemFile.setmItemClickListener(fileListener);
			itemFile.setTitle(getString(R.string.msg_my_file));
			items.add(itemFile);
		}


		// The contact-update row gets a separator before it and no arrow, because a tap refreshes
		// contacts in place rather than opening a screen.
		if (Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_wtc && Urls.TargetType != ConfigConstant.ClientType_zju && Urls.TargetType != ConfigConstant.ClientType_suda && Urls.NeedContact != ConfigConstant.NeedContact_NotNeed) {
			items.add(itemSep);
			MyItem itemContact = new MyItem();
			itemContact.setViewType(MyItem.Type_Normal);
			itemContact.setLeftIcon(R.drawable.setup_update);
			itemContact.setmItemClickListener(updateContactListener);
			itemContact.setTitle(getString(R.string.my_updateContact));
			itemContact.setShowArrow(false);
			items.add(itemContact);
 

		}

		// shtvu skips these shared separators and the log and about rows, and gets its own
		// version, help, feedback and about-us rows further down.
		if (Urls.TargetType != ConfigConstant.ClientType_shtvu)
			items.add(itemSep);
		
		if (Urls.TargetType == ConfigConstant.ClientType_gench) {
			MyItem itemScan = new MyItem();
			itemScan.setViewType(MyItem.Type_Normal);
			itemScan.setLeftIcon(R.drawable.scan_gench);
			itemScan.setmItemClickListener(scanListener);
			itemScan.setTitle("扫一扫");
			items.add(itemScan);
		}

		// The advanced-settings row is added for every client type, whatever the flags.
		MyItem itemSenior = new MyItem();
		itemSenior.setViewType(MyItem.Type_Normal);
		itemSenior.setLeftIcon(R.drawable.setup_senior_setting);
		itemSenior.setmItemClickListener(seniorSettingListener);
		itemSenior.setTitle(getString(R.string.senior_setting));
		items.add(itemSenior);

		if (Urls.TargetType != ConfigConstant.ClientType_shtvu)
			items.add(itemSep);

		
		

 
		
		if (Urls.TargetType != ConfigConstant.ClientType_shtvu) {
			MyItem itemLog = new MyItem();
			itemLog.setViewType(MyItem.Type_Normal);
			itemLog.setLeftIcon(R.drawable.setup_log_send);
			itemLog.setmItemClickListener(sendLogListener);
			itemLog.setShowArrow(false);
			itemLog.setTitle(getString(R.string.submit_error_log));
			// The error-log check runs on each rebuild, and the result is also stored in
			// ishasErrorLog, which decides what sendLogListener does.
			ishasErrorLog = SeuLogUtil.checkHasErrorLog();
			itemLog.setShowTip(ishasErrorLog);
			items.add(itemLog);
		}
		
		if (Urls.TargetType != ConfigConstant.ClientType_shtvu) {
			MyItem itemAbout = new MyItem();
			itemAbout.setViewType(MyItem.Type_Normal);
			itemAbout.setLeftIcon(R.drawable.setup_about_us);
			itemAbout.setmItemClickListener(aboutUslistener);
			itemAbout.setTitle(getString(R.string.about_all));
			items.add(itemAbout);
		}
		
		// shtvu version row: its tip dot shows only when the stored "sudy_version" preference
		// equals "1", and a null or any other value hides it.
		if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			String sudy_version = PreferenceUtil.getInstance(this).queryPersistSysString("sudy_version");
			MyItem itemVersion = new MyItem();
			itemVersion.setLeftIcon(R.drawable.setup_update_app);
			itemVersion.setViewType(MyItem.Type_Normal);
			itemVersion.setTitle(getString(R.string.my_updateApp));
			itemVersion.setSubTitle("当前版本是 1.4.8");
			itemVersion.setmItemClickListener(updateAppListener);
			itemVersion.setShowArrow(false);
			if (sudy_version!=null&&sudy_version.equals("1")) {
				itemVersion.setShowTip(true);
			}else {
				itemVersion.setShowTip(false);
			}
			items.add(itemVersion);
			MyItem itemHelp = new MyItem();
			itemHelp.setLeftIcon(R.drawable.setup_user_help);
			itemHelp.setViewType(MyItem.Type_Normal);
			itemHelp.setmItemClickListener(appHelpListener);
			itemHelp.setTitle(getString(R.string.assist_use));
			items.add(itemHelp);
		}
		
		// The closing separator with a bottom line is added for every client type.
		MyItem itemSep2 = new MyItem();
		itemSep2.setViewType(MyItem.Type_Sep);
		itemSep2.setShowBottomSep(true);
		
		items.add(itemSep2);
		
		if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			MyItem itemFeedBack = new MyItem();
			itemFeedBack.setViewType(MyItem.Type_Normal);
			itemFeedBack.setLeftIcon(R.drawable.my_advice);
			itemFeedBack.setTitle(getString(R.string.my_msgtitle));
			itemFeedBack.setmItemClickListener(feedBacklistener);
			items.add(itemFeedBack);
			MyItem itemAboutUs = new MyItem();
			itemAboutUs.setViewType(MyItem.Type_Normal);
			itemAboutUs.setLeftIcon(R.drawable.setup_about_us);
			itemAboutUs.setmItemClickListener(myaboutUslistener);
			itemAboutUs.setRightIcon(R.drawable.share_app_code);
			itemAboutUs.setTitle(getString(R.string.about_us));
			items.add(itemAboutUs);
		}

		// Test-network, hidden-upgrade and advanced-clean rows appear only for shtvu, and only
		// when SeuLogUtil reports debug logging.
		if (SeuLogUtil.isLogDebug(getApplicationContext()) ) {
			if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			MyItem itemNetTest = new MyItem();
			itemNetTest.setViewType(MyItem.Type_Normal);
			itemNetTest.setLeftIcon(R.drawable.my_test_speed);
			itemNetTest.setmItemClickListener(testNetlistener);
			itemNetTest.setTitle(getString(R.string.app_test_net));
			items.add(itemNetTest);
			
			MyItem itemHideUpdate = new MyItem();
			itemHideUpdate.setViewType(MyItem.Type_Normal);
			itemHideUpdate.setLeftIcon(R.drawable.my_update);
			itemHideUpdate.setmItemClickListener(hideUpgradeListener);
			itemHideUpdate.setTitle("隐藏升级");
			items.add(itemHideUpdate);
			MyItem itemSeniorClean = new MyItem();
			itemSeniorClean.setViewType(MyItem.Type_Normal);
			itemSeniorClean.setLeftIcon(R.drawable.clean_cache);
			itemSeniorClean.setmItemClickListener(SeniorCleanListener);
			itemSeniorClean.setTitle("高级清理");
			items.add(itemSeniorClean);
			}
		}
	}
	
	/**
	 * Replaces the stock action bar with the common custom layout and hides home, logo and title.
	 * The QR icon is set only when NanWaiTeacher is Not and the client is not shtvu.
	 */
	private void initActionBar() {

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		leftImage = (ImageView) view.findViewById(R.id.leftFun_actionbar_base);
		centerActionBar = (LinearLayout) view.findViewById(R.id.center_actionbar_base);
		action_common_one = (RelativeLayout) view.findViewById(R.id.action_common_one);
		gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("我");
		if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Not && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.setup_my_qrcode));
		}
		rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rightListener);

		// Registers both side containers for skinning so their background follows the current
		// skin.
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
	}
	
	/**
	 * Setting value 0 applies a light style with suda_bg backgrounds, dark text and red icons, and
	 * any other value uses white icons and text over the skinned background. Either way the QR
	 * icon is hidden when SendMsg is NotNeed, and in the second branch also for shtvu.
	 */
	private void initBar(){
		if (SettingManager.getInitBarNum(activity) == 0) {
			
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));			
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.red_qrcode)); 
			if (Urls.SendMsg == ConfigConstant.SendMsg_NotNeed) {
				gifMovieView.setVisibility(View.GONE);
			}
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}else {
			
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_back_white));			
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.setup_my_qrcode));  
			if (Urls.SendMsg == ConfigConstant.SendMsg_NotNeed || Urls.TargetType == ConfigConstant.ClientType_shtvu) {
				gifMovieView.setVisibility(View.GONE);
			}
			textView.setTextColor(getResources().getColor(R.color.white_bg));
			dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
			dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		}
	}

	/**
	 * Only starts the query. The result comes back through the bus as HttpQueryConvsEvent and is
	 * handled only while the activity is registered between onResume and onPause.
	 */
	private void getMsgFromNet() {
		ChatOperationUtil.httpQueryCons(this, "" + userId);
	}

	/**
	 * zyful clients open MsgMainActivity and all others open MyMsgActivity. The intent is built
	 * first but only started when logged in; otherwise login is started for a result.
	 */
	private OnClickListener myMsgListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent ;
			if (Urls.TargetType == ConfigConstant.ClientType_zyful ) {
				intent = new Intent(MyMainActivity.this,MsgMainActivity.class);
			}else {
				intent = new Intent(MyMainActivity.this,MyMsgActivity.class);
			}
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	private OnClickListener testNetlistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this, MyTestNetActivity.class);
			MyMainActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Stores the DEBUG_SECRET_UPDATE flag as "1" and resets a cached value to 0L; the toast tells
	 * the user to restart, since nothing on this screen re-reads them.
	 */
	private OnClickListener hideUpgradeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PreferenceUtil.getInstance(MyMainActivity.this.getApplicationContext()).savePersistSys("DEBUG_SECRET_UPDATE", "1");
			PreferenceUtil.getInstance(MyMainActivity.this.getApplicationContext()).saveCacheSys("getDefaultDiteFromNet1.4.8", 0L);
			
			toast("隐藏升级模式已开启,请退出重新进入客户端");
		} 
	};
	
	private OnClickListener SeniorCleanListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this, SeniorCleanActivity.class);
			MyMainActivity.this.startActivity(intent);
		}
	};

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MyMainActivity.this.finish();
		}
	};

	/**
	 * The action bar's right button opens MyCodeActivity, or the login screen when logged out.
	 */
	private OnClickListener rightListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyMainActivity.this, MyCodeActivity.class);
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * When logged in, reloads contacts from the network with the flag true and no screen change;
	 * otherwise opens login.
	 */
	private OnClickListener updateContactListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			}else {
				ContactUtilNew.initContactFomeNet(MyMainActivity.this, true);
			}
		}
	};

	private OnClickListener scanListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MipcaActivityCapture.class);
			MyMainActivity.this.startActivity(intent);
		}
	};

	private OnClickListener seniorSettingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SeniorSettingActivity.class);
			MyMainActivity.this.startActivity(intent);
		}
	};

	private OnClickListener feedBacklistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this, UserFeedBackActivity.class);
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Opens the user detail screen for a result, using ShtvuUserDetailActivity for shtvu and
	 * UserDetailActivity for other clients, each with its own request code. onActivityResult
	 * rebuilds the list when that screen returns RESULT_OK.
	 */
	private OnClickListener loginListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
					Intent intent = new Intent(MyMainActivity.this, ShtvuUserDetailActivity.class);
					if(!MainActivity.isLogin){
						SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
					}else {
						MyMainActivity.this.startActivityForResult(intent,SettingManager.ShtvuUserDetailActivity_ForResult);
					}
			}else {
				Intent intent = new Intent(MyMainActivity.this, UserDetailActivity.class);
				if(!MainActivity.isLogin){
					SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
				}else {
					MyMainActivity.this.startActivityForResult(intent,SettingManager.UserDetailActivity_ForResult);
				}	
			}					
		}
	};

	private OnClickListener favlistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this,MyFavoriteActivity.class);
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	private OnClickListener changpswlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this,SudaChangePswActivity.class);
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};
	
	private OnClickListener justchangpswlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this,JustChangePswActivity.class);
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Reads the same persisted bind state as initItems at tap time, so the target follows the last
	 * saved state: 1 opens the unbind screen with the phone number, and anything else opens the
	 * bind screen.
	 */
	private OnClickListener bindinglistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Long bind = PreferenceUtil.getInstance(activity).queryPersistUserLong(SeuMobileUtil.phoneBindState);
			
			Intent intent;
			if (bind !=1) {
				intent = new Intent(MyMainActivity.this,BindingPhoneNumberActivity.class);	
			}else {
				intent = new Intent(MyMainActivity.this,CancelBindingPhoneActivity.class);
				intent.putExtra("mobilePhone", mobilePhone);
			}
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * A tap signs in only when sign_in_state equals the literal not-signed-in string; for any
	 * other value, including the success text, the tap does nothing.
	 */
	private OnClickListener integralistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (sign_in_state!=null&&sign_in_state.equals("未签到")) {
				signIn();
			}
		}
	};

	private OnClickListener cancelbindinglistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this,CancelBindingPhoneActivity.class);
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MyMainActivity.this.startActivity(intent);
			}
		}
	};

	private OnClickListener aboutUslistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this, MyAboutActivity.class);
			MyMainActivity.this.startActivity(intent);
		}
	};
	
	private OnClickListener myaboutUslistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MyMainActivity.this, AboutUsActivity.class);
			MyMainActivity.this.startActivity(intent);
		}
	};

	/**
	 * Opens file selection in mode 2 with null as the third argument, and only when logged in.
	 */
	private OnClickListener fileListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!MainActivity.isLogin) {
				SeuMobileUtil.startLoginActivityForResult(MyMainActivity.this);
			} else {
				MsgFileSelectActivity.startActivity(MyMainActivity.this, 2, null);
			}
		}
	};

	// 是否正在提交
	private boolean submiting = false;

	/**
	 * With no error log it only shows a toast. Otherwise one submission runs, and its callback
	 * clears submiting, shows any message, takes a non-null Boolean data as the new log state and
	 * refreshes the log row's tip.
	 */
	private OnClickListener sendLogListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (!ishasErrorLog) {
				toast("暂无日志可以提交");
			} else if (!submiting) {
				submiting = true;
				MyUtil.getInstance().submitErrorLog(MyMainActivity.this, new MyCallback() {
					@Override
					public void callback(boolean result, String msg, Object data) {
						submiting = false;
						if (msg != null) {
							toast(msg);
						}
						if (data != null) {
							ishasErrorLog = (Boolean) data;
						}
						setLogChange();
					}
				});
			}
		}
	};

	/**
	 * The callback's result flag becomes the version row's tip, so true shows the dot and false
	 * hides it; any message is shown as a toast.
	 */
	private OnClickListener updateAppListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			MyUtil.getInstance().checkVersionUpdate(activity, new MyCallback() {
				@Override
				public void callback(boolean result, String msg, Object data) {
					setVersionShow(result);
					if (msg != null) {
						toast(msg);
					}
				}
			});
		}
	};
	
	private OnClickListener appHelpListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyMainActivity.this, AppUseHelperActivity.class);
			MyMainActivity.this.startActivity(intent);
		}
	};

	/**
	 * Set by initItems from the current user and sent as a string by getMsgFromNet.
	 */
	private long userId;

	/**
	 * Finishes directly instead of going through the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		ImageLoader.getInstance().resume();
		// Registering before the network calls below lets their bus events reach this activity's
		// subscribers.
		BusProvider.getInstance().register(this);
		for(MyItem item : items){ 
			if(item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))){
				item.setShowTip(MainActivity.isLogin);
				break;
			}
		}
		// For suda with a current user, three independent POSTs run. Each successful reply
		// rebuilds the list on its own, so the rows may update in any order.
		if (Urls.TargetType == ConfigConstant.ClientType_suda && SeuMobileUtil.getCurrentUser()!=null) {
			getPhoneBindState();
			getIntegral();
			getSignInState();
		}
		if (Urls.NeedMsg == 0 && MainActivity.isLogin) {
			long count = ChatOperationUtil.localQueryConvCount(getApplicationContext());
			for(MyItem item : items){ 
				if(item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))){
					item.setShowTip(count > 0);
					break;
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
		// The rebuild runs after super.onResume, and initBar then restyles the action bar to the
		// current setting.
		initItems();
		initBar();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Chat arrivals can be posted from outside the main thread, so the tip change and adapter
	 * refresh are moved onto the UI thread.
	 */
	@Subscribe
	public void onReciveChat(ReceiveChatMsgEvent event) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (Urls.NeedMsg == 0) {
					for(MyItem item : items){ 
						if(item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))){
							item.setShowTip(true);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}); 
	}

	/**
	 * Sets the message tip only when the local conversation count is above 0 and never clears it.
	 * It runs on whatever thread posts the event.
	 */
	@Subscribe
	public void onReciveChat(HttpQueryConvsEvent event) {
		long count = ChatOperationUtil.localQueryConvCount(getApplicationContext());
		for(MyItem item : items){ 
			if(item.getTitle() != null && item.getTitle().equals(getString(R.string.my_msg_part))){
				if(count > 0){
					item.setShowTip(true);
				}
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
 
		 

	}

	/**
	 * Unregistering here stops bus events from touching the list while the screen is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * 从用户详情页返回成功时重新构建列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both known request codes only log, and any RESULT_OK, whatever the request code,
		// rebuilds the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == SettingManager.UserDetailActivity_ForResult) {
				Log.e("UserDActivity_ForResult", "注销成功");
			}		
			if (requestCode == SettingManager.ShtvuUserDetailActivity_ForResult) {
				Log.e("UserDActivity_ForResult", "注销成功");	
			}	
			initItems();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Finds the log row by its title string and copies ishasErrorLog onto its tip; if no row has
	 * that title, as for shtvu, only the adapter refresh happens.
	 */
	private void setLogChange() {
		for(MyItem item : items){ 
			if(item.getTitle() != null && item.getTitle().equals(getString(R.string.submit_error_log))){
				item.setShowTip(ishasErrorLog);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the version row by its title and sets its tip; only shtvu builds that row.
	 */
	private void setVersionShow(boolean show) {
		for(MyItem item : items){ 
			if(item.getTitle() != null && item.getTitle().equals(getString(R.string.my_updateApp))){
				item.setShowTip(show);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * On result "1", parses data.bind as a number, keeps mobilePhone when present, persists the
	 * bind state, marks the binding row loaded and rebuilds. Other results and failures leave the
	 * row as it was.
	 */
	private void getPhoneBindState() {
 		RequestParams params = new RequestParams();
		SeuHttpClient.getClient().post(Urls.Suda_Find_Phone_Bind_State, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null) {
						if (response.getString("result").equals("1")) {
							JSONObject data = response.getJSONObject("data");
							Long bind = Long.parseLong(data.getString("bind"));
							if(data.has("mobilePhone")){
								mobilePhone = data.getString("mobilePhone");
							}
							// Persisting before initItems matters, because initItems reads the
							// bind state back from preferences instead of from the reply.
							PreferenceUtil.getInstance(activity).savePersistUser(SeuMobileUtil.phoneBindState, bind.longValue());
							isloading = true;
							initItems();
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					 SeuLogUtil.error(TAG,"解析json数据失败" + e);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Posts the user id, the current time as a seconds string and rule id "2". resultCode "0"
	 * counts as success; any other code shows errorMsg.
	 */
	private void signIn() {
 		RequestParams params = new RequestParams();
 		params.put("userId",SeuMobileUtil.getCurrentUserId());
 		params.put("recordTime",DateUtil.getDateSecondStr(System.currentTimeMillis()));
 		params.put("ruleId","2");
		SeuHttpClient.getClient().post(Urls.Suda_Sign_In, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null) {
						if (response.getString("resultCode").equals("0")) {
							// Records today's day string under isOncommDay, then refreshes points,
							// and that reply rebuilds the list with the new sign_in_state.
							PreferenceUtil.getInstance(activity).sudaSavePersistUser(SeuMobileUtil.isOncommDay, DateUtil.getDateDayStr(System.currentTimeMillis()));
							sign_in_state = "签到成功";
							ToastUtil.show("签到成功");
							
							getIntegral();
						}else {
							ToastUtil.show(response.getString("errorMsg"));
							if (response.getString("errorMsg").equals("一天只允许签到一次")) {
							}
							// On a refused sign-in the day is still recorded, and the list is
							// rebuilt directly because no points request follows.
							PreferenceUtil.getInstance(activity).sudaSavePersistUser(SeuMobileUtil.isOncommDay, DateUtil.getDateDayStr(System.currentTimeMillis()));
							initItems();
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					 SeuLogUtil.error(TAG,"解析json数据失败" + e);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Asks for page 1 with 10 rows for the current login name. On resultCode "0" it rebuilds the
	 * list; other codes show errorMsg.
	 */
	private void getIntegral() {
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("rows","10");
		params.put("loginName",SeuMobileUtil.getCurrentLoginName());
		SeuHttpClient.getClient().post(Urls.Suda_Get_Integral, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					if (response != null) {
						if (response.getString("resultCode").equals("0")) {
							JSONObject result = response.getJSONObject("result");
							JSONArray data = result.getJSONArray("data");
							// Each entry overwrites code, so the last entry's score wins: for
							// scores "5" then "12", code becomes "12". An empty array leaves code
							// unchanged but the list is still rebuilt.
							for (int i = 0; i < data.length(); i++) {
								 JSONObject object = data.getJSONObject(i);
								 code  = object.getString("score");
							}
							initItems();
							mAdapter.notifyDataSetChanged();
						}else {
							ToastUtil.show(response.getString("errorMsg"));
						}
					}
				} catch (JSONException e) {
					 SeuLogUtil.error(TAG,"解析json数据失败" + e);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * On resultCode "0", stores result.data as the sign-in text and sets isloadingState, so the
	 * next rebuild shows that text instead of the loading drawable.
	 */
	private void getSignInState() {
		RequestParams params = new RequestParams();
		params.put("loginName", SeuMobileUtil.getCurrentLoginName());
		SeuHttpClient.getClient().post(Urls.Suda_Sign_In_State, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null) {
						if (response.getString("resultCode").equals("0")) {
							JSONObject result = response.getJSONObject("result");
							sign_in_state = result.getString("data");
							isloadingState = true;
							initItems();
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(response.getString("errorMsg"));
						}
					}
				} catch (JSONException e) {
					SeuLogUtil.error(TAG, "解析json数据失败" + e);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Compares plain strings with no date parsing, so both values must come from the same DateUtil
	 * format to match.
	 */
	private boolean compareTime(String date1, String date2) {
		return date1.equals(date2);
	}

}
