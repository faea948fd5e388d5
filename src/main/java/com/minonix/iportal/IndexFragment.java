/*
 * Builds the home screen as a pull-to-refresh list whose rows come from shared static lists: the
 * components list held here, plus the app, collected-app, recommendation, article and default-app
 * lists kept on IndexAdapter. onResume rebuilds the action bar and, when the stored
 * NEED_REFRESH_INDEX flag is true, reloads those lists from the local database and, depending on
 * Urls settings, from the server. onPause undoes the receiver, bus and download-listener
 * registrations made in onResume. When MandatoryLogin is nonzero, onCreateView first fetches a
 * default app list, stores it and installs the apps one after another through installAppList, then
 * reloads every list. Bus events, download callbacks and connectivity broadcasts update badges or
 * progress rows, or redraw the list.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.componment.ComponmentConfigActivity;
import com.minonix.iportal.componment.SudaComponentConfigActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.AppUpdateEvent;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.IndexCollectEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.my.MyMainActivity;
import com.minonix.iportal.my.UserFeedBackActivity;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.AutoScrollUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.NetWorkUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.Util;
import com.minonix.iportal.util.ViewUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.BadgeView;
import com.minonix.iportal.view.ItemIndexUpdateLayout;
import com.minonix.iportal.view.xlistview.XListView;
import com.minonix.zxing.client.MipcaActivityCapture;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends SudyFragment implements XListView.IXListViewListener
{
	/**
	 * Set by getConversationDataFromNet from the current user; 0 means nobody is logged in, and
	 * the conversation query is then skipped.
	 */
	private long userId = 0;
	
	private XListView componetListView;
	
	private DBHelper dbHelper;
	
	/**
	 * Database access objects fetched from getHelper() just before use; appDao and cacheAppDao are
	 * assigned in the anonymous-install response and later read by the install callbacks.
	 */
	private Dao<Component,Long> comDao;
	private Dao<HomePageArticle,Long> hpDao;
	/**
	 * Position in the anonymous app list of the next app installAppList will handle; reset to 0
	 * before each install run and advanced once per app, whether it installs, fails or is
	 * installed as virtual.
	 */
	private int installCount = 0;
	private Dao<MicroApp,Long> appDao;
	private Dao<CacheApp,Long> cacheAppDao;
	private TextView appInstallInstruction;
	/**
	 * Holds the instance most recently created by newInstance.
	 */
	private static IndexFragment indexFragment;
	
	private ImageView left_image,rightImage;
	private ImageView centerImage;
	
	
	private RelativeLayout index_action;
	
	private LinearLayout appInstallLayout;
	
	private int color = 0;

	/**
	 * The one list instance handed to IndexAdapter.getInstance; loadComponentData clears and
	 * refills it in place, so the adapter sees new rows after notifyDataSetChanged without being
	 * replaced.
	 */
	private static List<Component> components = new ArrayList<Component>();
	
	private IndexAdapter adapter;
	
	/**
	 * A new receiver is created by every registerReceiver call and unregistered in onPause.
	 */
	private NetWorkReceiver myReceiver; 
	
	/**动态添加图标**/
	private LinearLayout advice_action;
	/**
	 * Image options for the fallback left icon; rebuilt in initActionBar each time no user is
	 * logged in.
	 */
	private static DisplayImageOptions options;
	
	/**
	 * Creates the DBHelper from the attached activity on first use and caches it; onDestroy closes
	 * it only if it was created.
	 */
	private DBHelper getHelper(){
		if(dbHelper == null)
        {
            dbHelper = DBHelper.getInstance(activity);
        }
        return dbHelper;
	}
	public static IndexFragment newInstance()
	{
		indexFragment = new IndexFragment();
		return indexFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Download progress listener added to AppOperationUtil in onResume and removed in onPause;
	 * each callback finds the progress rows in the list whose tag equals the download URI.
	 */
	private FileDownMngr.ProgressChange progressChange = new FileDownMngr.ProgressChange()
	{
		@Override
        public void onProgressChange (String URI, final int progress)
		{
			
			// More than one row can carry the same URI tag, so every match is set to state 1, made
			// visible and given the new progress value.
			List<ItemIndexUpdateLayout> result = ViewUtil.findViewWithTag(componetListView, ItemIndexUpdateLayout.class, URI);
			for (ItemIndexUpdateLayout updateView : result)
            {
				if (updateView != null)
                {
                    updateView.setState(1);
        			updateView.setVisibility(View.VISIBLE);
    				updateView.setProgress(progress);
                }
            }
		}

		@Override
        public void onSuccess (String URI)
        {
			List<ItemIndexUpdateLayout> result = ViewUtil.findViewWithTag(componetListView, ItemIndexUpdateLayout.class, URI);
			for (ItemIndexUpdateLayout updateView : result)
            {
				if (updateView != null)
                {
				 	// A finished download hides each matching progress row.
				 	updateView.setVisibility(View.GONE);
                }
            }
        }

		@Override
        public void onFailure (String URI)
        {
	        
        }
	};

	//index元素布局对象
	private LinearLayout cardManageView;
	private LinearLayout cardAddView;
	
	/**
	 * Sets up the list, the install banner and the card footer; the adapter is attached later in
	 * onActivityCreated, after addFooterView has run here, which older ListView versions require.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Any app-edit mode left over is switched off whenever the view is rebuilt.
		SeuMobileAppliaction.indexAppEdit = false;
		View view = inflater.inflate(R.layout.fragment_index, null);
		componetListView = (XListView)view.findViewById(R.id.components_index);
		// The adapter is given the static components list, so later refills by loadComponentData
		// show up on the next redraw.
		adapter = IndexAdapter.getInstance(activity, components);
		adapter.setFragment(this);
		componetListView.setXListViewListener(this);
		// Only pull-to-refresh is used; onLoadMore has an empty body.
		componetListView.setPullLoadEnable(false);
		componetListView.setPullRefreshEnable(true);
		if (Urls.TargetType == ConfigConstant.ClientType_suda) {
			//隐藏首页滚动条
			componetListView.setVerticalScrollBarEnabled(false);
		}
		componetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				ToastUtil.show("选中什么");
			}
		});
		
		appInstallInstruction = (TextView)view.findViewById(R.id.app_install_instruction);
		appInstallInstruction.setText("正在安装匿名应用,请稍后！");
		
		appInstallLayout = (LinearLayout)view.findViewById(R.id.app_install_layout);
		// The banner is visible only when MandatoryLogin is nonzero, the same condition under
		// which installAppAnonyFromNet is called below.
		if(Urls.MandatoryLogin == 0)
		{
			appInstallLayout.setVisibility(View.GONE);
		}
		else
		{
			appInstallLayout.setVisibility(View.VISIBLE);
		}
		
		//布局填充
		View footView = inflater.inflate(R.layout.item_index_card_manage, null);
		cardManageView = (LinearLayout) footView.findViewById(R.id.card_manage_view);
		cardAddView = (LinearLayout) footView.findViewById(R.id.card_add_view);
		cardManageView.setOnClickListener(cardManageListener);
		cardAddView.setOnClickListener(cardAddListener);
		LinearLayout root = (LinearLayout) footView.findViewById(R.id.card_layout);
		// For the gench and shtvu client types the footer gets an 8 dp bottom padding, converted
		// to pixels for the current screen density.
		if (Urls.TargetType == ConfigConstant.ClientType_gench || Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			//底部留出间距
			int bottom = UICommonUtil.dp2px(activity, 8);
			root.setPadding(0, 0, 0, bottom);
		}
		componetListView.addFooterView(footView);
		
		//匿名用户安装应用
		if (Urls.MandatoryLogin != 0 ) {
			installAppAnonyFromNet();
		}
		
		return view;
	}
	
	//编辑卡片监听器
	View.OnClickListener cardManageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(activity,ComponmentConfigActivity.class);
			activity.startActivity(intent);
		}
	};
	
	//添加卡片监听器
	View.OnClickListener cardAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// newAddCard picks the screen for adding cards; the older screen is told through the
			// fromActivity extra that it was opened from here.
			if(Urls.newAddCard == ConfigConstant.newAddCard_Yes) {
				intent = new Intent(activity,SudaComponentConfigActivity.class);
			}else{
				intent = new Intent(activity,ComponmentConfigActivity.class);
				intent.putExtra("fromActivity", "IndexFragment");
			}
			activity.startActivity(intent);
		}
	};
	
	/**
	 * Only redraws the list from the data already loaded; nothing is reloaded.
	 */
	public void setDelImageState()
	{
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning from the app-add screen reloads the local app and collect lists, and
		// recommendations when configured; resultCode is not checked, so a cancelled screen also
		// causes a reload.
		if(requestCode == SettingManager.IndexAppAddActivity_ForResult)
		{
			loadAppData();
			loadCollectData();
			if(Urls.RecommendAndRank == ConfigConstant.RecommendAndRank_Need)
			{
				loadRecomendData();
			}
			adapter.notifyDataSetChanged();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Attached here rather than in onCreateView so the footer is already present when the
		// adapter is set.
		componetListView.setAdapter(adapter);
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * zju clients open the barcode scanner; other clients open feedback, but only for a logged-in
	 * user, otherwise the login screen is started for a result instead.
	 */
	View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (Urls.TargetType == ConfigConstant.ClientType_zju) {
				Intent intent = new Intent(activity,MipcaActivityCapture.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(activity,UserFeedBackActivity.class);
				if(!MainActivity.isLogin){
					SeuMobileUtil.startLoginActivityForResult(activity, SettingManager.MAINACTIVITY_FORRESULT); // 直接弹登录页
				}else{
					startActivity(intent);
				}
			}
		}
	};
	
	//易班回调监听
	View.OnClickListener yiBanListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			try {
				// Starts another app by explicit package and activity name; if it is not installed
				// startActivity throws, and the catch logs it and shows a toast instead.
				ComponentName componentName = new ComponentName("com.yiban.app", "com.yiban.app.activity.WelcomeActivity");
	            Intent intent = new Intent();
	            intent.setComponent(componentName);
	            startActivity(intent);
			} catch (Exception e) { // 如果没有安装易班
				SeuLogUtil.error(e);
				toast("未安装易班客户端");
			}
	    }
	  };
	
	//个人信息面板监听
	View.OnClickListener leftListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Opens the personal information screen.
			Intent intent = new Intent(activity,MyMainActivity.class);
			activity.startActivity(intent);
		}
	};
	/**
	 *设置ActionBar
	 */
	private void initActionBar(String sudy_version)
	{
		// hasNew is true only for the exact stored string "1"; null or any other value leaves it
		// false before it is passed to CommonActionBar.
		boolean hasNew = false;
		if(sudy_version != null && sudy_version.equals("1"))
		{
			hasNew = true;
		}
		// The YiBan setting chooses between the full layout, whose right button runs
		// rightListener, and the no-card layout, whose right button runs yiBanListener.
		if(Urls.YiBan == ConfigConstant.YiBan_NotNeed)
		{			
			CommonActionBar.getInstance().setActionBar(activity, R.layout.actionbar_index,
					activity.getResources().getDrawable(R.drawable.app_bg), R.id.title_actionbar_icon_index, R.drawable.school_icon,
					R.id.left_actionbar_icon_index_top, hasNew, R.id.left_actionbar_index, leftListener, R.id.right_actionbar_index, rightListener);
			//关闭意见反馈
			if (Urls.TargetType == ConfigConstant.ClientType_Inner49 || Urls.TargetType == ConfigConstant.ClientType_shtvu) {
				// Inner49 and shtvu clients hide the right feedback button entirely.
				LinearLayout suggest = (LinearLayout)activity.findViewById(R.id.right_actionbar_index);
				suggest.setVisibility(View.GONE);
			}
			left_image = (ImageView)activity.findViewById(R.id.left_actionbar_icon_index);
			centerImage = (ImageView)activity.findViewById(R.id.title_actionbar_icon_index);
			rightImage = (ImageView)activity.findViewById(R.id.right_actionbar_index_img);
			
			index_action = (RelativeLayout)activity.findViewById(R.id.index_action);
			
			// 动态增加皮肤
			dynamicAddSkinView(index_action, "background",
					R.color.actionbar_bg_normal);
			
			advice_action=(LinearLayout)activity.findViewById(R.id.right_actionbar_index);
			// 动态增加皮肤
			dynamicAddSkinView(advice_action, "background",
					R.drawable.app_bg);
			
			FrameLayout left = (FrameLayout)activity.findViewById(R.id.left_actionbar_index);
			
			//苏大样式的改变
			if(SettingManager.getInitBarNum(activity)==0l)
			{
				// An init-bar number of 0 switches the bar, the right button and the left frame to
				// the suda background colour and swaps in the red icon set.
				advice_action.setBackgroundColor(getResources().getColor(R.color.suda_bg));
				left_image.setImageResource(R.drawable.red_home_setting_3x);
				rightImage.setImageResource(R.drawable.red_suggest_logo);
				centerImage.setImageResource(R.drawable.red_school_icon);
				left.setBackgroundColor(getResources().getColor(R.color.suda_bg));
				index_action.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			}
			
			// For zju the right icon becomes the add-friend button for a logged-in user and is
			// hidden otherwise.
			if(Urls.TargetType == ConfigConstant.ClientType_zju)
			{
				User user2 = SeuMobileUtil.getCurrentUser();
				if (user2!=null) {
					rightImage.setImageResource(R.drawable.search_add_friend_btn);
				}else{
					rightImage.setVisibility(View.GONE);
				}
			
			}
		}
		else 
		{
			//易班显示
			CommonActionBar.getInstance().setActionBar(activity, R.layout.actionbar_index_no_card,
					activity.getResources().getDrawable(R.drawable.app_bg), R.id.title_actionbar_icon_index, R.drawable.school_icon, 
					R.id.left_actionbar_icon_index_top, hasNew, R.id.left_actionbar_index, leftListener, R.id.right_actionbar_index, yiBanListener);
			
			LinearLayout yibanLayout = (LinearLayout)activity.findViewById(R.id.right_actionbar_index);
			yibanLayout.setVisibility(View.VISIBLE);
			
			if (Urls.TargetType != ConfigConstant.ClientType_suda) {
				// 动态增加皮肤
				dynamicAddSkinView(activity.findViewById(R.id.left_actionbar_index), "background",
						R.drawable.app_bg);
			}
		}
		// With a logged-in user the left icon shows that user's head image; otherwise it shows a
		// settings image.
		ImageView leftBottomView = (ImageView)activity.findViewById(R.id.left_actionbar_icon_index);
		
		User user = SeuMobileUtil.getCurrentUser();

		if(user != null )
		{
			ShowHeadUtil.getInstance(activity).showContactListHead(user,leftBottomView);
		}
		else 
		{
			if(SettingManager.getInitBarNum(activity)==0l){
				String url = "drawable://" + R.drawable.red_home_setting_3x;
				
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.red_home_setting_3x)
				.showImageOnFail(R.drawable.red_home_setting_3x)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
				
				ImageUtil.showNetWorkRoundImage(url, leftBottomView, options);
			}else{
				String url = "drawable://" + R.drawable.home_setting_3x;
				
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_setting_3x)
				.showImageOnFail(R.drawable.home_setting_3x)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
				
				ImageUtil.showNetWorkRoundImage(url, leftBottomView, options);
			}
		}
	}	
	
	/**
	 * 本地查询部分数据
	 */
	private void loadData()
	{
		// Components always reload. Articles reload unless the news bar is switched off, though
		// bidcenter always loads them. Network results for articles and recommendations arrive
		// later and redraw the list themselves; the final notifyDataSetChanged covers the local
		// lists.
		loadComponentData();
		//如果是上下滚动就不调用
		if (Urls.TargetType == ConfigConstant.ClientType_bidcenter || Urls.IndexBarType != ConfigConstant.IndexBarType_NotNeedNews) {
			loadArticleData();
		}
		// Conversations are fetched only when messaging is on and the client type is not wtc, hhu
		// or qjxy.
		if(Urls.NeedMsg == 1 && Urls.TargetType != ConfigConstant.ClientType_wtc
				&& Urls.TargetType != ConfigConstant.ClientType_hhu && Urls.TargetType != ConfigConstant.ClientType_qjxy) 
		{
			getConversationDataFromNet();
		}
		loadAppData();
		loadCollectData();
		if(Urls.RecommendAndRank == ConfigConstant.RecommendAndRank_Need)
		{
			loadRecomendData();
		}
		if (Urls.TargetType == ConfigConstant.ClientType_simc) {
			loadDefaultData();
		}
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerReceiver();
		ImageLoader.getInstance().resume();

	    // Read on each resume, so a changed stored version shows up in the action bar the next
	    // time the screen comes back.
	    String sudy_version=PreferenceUtil.getInstance(activity).queryPersistSysString("sudy_version");

		initActionBar(sudy_version);
		
		// The flag is read before being forced to true, so a reload is skipped only when the
		// stored flag is false at this moment; every later resume reloads unless the flag is set
		// to false again first.
		boolean needRefresh = PreferenceUtil.getInstance(activity).queryPersistSysBoolean("NEED_REFRESH_INDEX");
		if(needRefresh)
		{
			loadData();
		}
		PreferenceUtil.getInstance(activity).savePersistSys("NEED_REFRESH_INDEX", true);
		// Subscriber methods below receive bus events only between this register and the
		// unregister in onPause.
		BusProvider.getInstance().register(this);
		AppCollectUtil.isOpening = false;
		AppOperationUtil.getInstance().addListener(progressChange);
		
		// Util and WebView caches are cleared on every resume, whether or not data was reloaded.
		Util.clear();
		
		SeuUtil.clearWebviewCache(activity);
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Mirrors onResume in reverse: receiver, image loading, bus and download listener are
	 * released, a pending app-open request is cancelled and auto-scrolling stops.
	 */
	@Override
	public void onPause()
	{
		unregisterReceiver();
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
		if (AppOperationUtil.appOpenHandler != null) {
			SeuHttpClient.getClient().cancel(AppOperationUtil.appOpenHandler);
		}
		AutoScrollUtil.stop();
		SeuMobileAppliaction.indexAppEdit = false;
		AppOperationUtil.getInstance().removeListener(progressChange);
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// Cancels every HTTP request tied to the activity before the database helper is closed, so
		// late responses do not run against a closed helper.
		SeuHttpClient.getClient().cancelByContext(activity);
		if(dbHelper != null)
		{
			dbHelper.close();
		}
		super.onDestroy();
	}
	
	/**
	 * When queryIndexNews returns no entries no request is made and the refresh simply ends;
	 * otherwise the server articles replace the local HomePageArticle table.
	 */
	private void getArticleDataFromNet()
	{
		if (AppOperationUtil.queryIndexNews().size() == 0){
			rendNews();
		}else {
			RequestParams params = new RequestParams();
			SeuHttpClient.getClient().post(Urls.Default_HomePageArticle_URL, params, new SudyJsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					rendNews();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The fetch time is saved before the body is examined, so even a result other
					// than "1" counts as a fetch for the ten-minute check in loadArticleData.
					PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.HomePage_Time, System.currentTimeMillis());
					if(response != null)
					{
						try
						{
							String result = response.getString("result");
							if(result.equals("1"))
							{
								JSONArray array = response.getJSONArray("data");
								
								hpDao = getHelper().getHomePageArticleDao();
								// The whole table is emptied before the new rows are written, so
								// after a success it holds only this response's articles.
								TableUtils.clearTable(DBHelper.getInstance(activity).getConnectionSource(), HomePageArticle.class);
								
								JSONObject object;
								for(int i = 0; i< array.length(); i++)
								{
									object = array.getJSONObject(i);
									HomePageArticle article = new HomePageArticle();
									
									article.setTop(false);
									article.setId(Long.parseLong(object.getString("id")));
									article.setArticleId(Long.parseLong(object.getString("articleId")));
									// A missing or blank siteId leaves the site id unset rather
									// than failing the parse.
									if(object.has("siteId") && !object.getString("siteId").trim().equals(""))
									{
										article.setSiteId(Long.parseLong(object.getString("siteId")));
									}
									
									if (object.has("siteName")) {
										article.setSiteName(object.getString("siteName"));
									}
									
									if (object.has("linkUrl")) {
										article.setArticleUrl(object.getString("linkUrl"));
									}else{
										article.setArticleUrl("");
									}
									
									if (object.has("commentCount")) {
										article.setCommentCount(Integer.parseInt(object.getString("commentCount")));
									}else{										
										article.setCommentCount(0);
									}
									article.setIconUrl(object.getString("picUrl"));
									if (object.has("columnPath")) {
										article.setColumnPath(object.getString("columnPath"));
									}
									// id, articleId, picUrl, linkType and title are read without a
									// has() check; if any is missing the JSONException reaches the
									// catch below, which ends the refresh.
									article.setLinkType(Integer.parseInt(object.getString("linkType")));
									article.setTitle(object.getString("title").trim());
									
									// 是否为专题
									if (object.has("isSpecialTopic")) {
										// Special topic and display title are true only for the
										// string "1"; any other value gives false.
										article.setSpecialTopic(object.getString("isSpecialTopic") != null && object.getString("isSpecialTopic").equals("1"));
									}
									
									if (object.has("publishTimestamp")) {
										article.setPublishTimestamp(Long.parseLong(object.getString("publishTimestamp")));
									}
									// 是否显示标题
									if (object.has("isDisplayTitle")) {
										article.setDisplayTitle(object.getString("isDisplayTitle").equals("1"));
									}
									hpDao.createOrUpdate(article);
								}
								
								// Reads back at most SettingManager.PageSize rows from the table
								// just written.
								QueryBuilder<HomePageArticle, Long> abuilder = hpDao.queryBuilder();
								abuilder.limit(SettingManager.PageSize);
	        					List<HomePageArticle> rs = abuilder.query();
	        					
	        					IndexAdapter.indexArticles.clear();
	        					
	        					for(HomePageArticle hpa : rs)
	        					{
	        						IndexAdapter.indexArticles.add(hpa);
	        					}
	        					// The list is padded with a copy of the last row at the front and
	        					// of the first at the end; for rows A, B, C it becomes C, A, B, C,
	        					// A.
	        					if(rs != null && rs.size() > 0)
	    						{
	        						IndexAdapter.indexArticles.add(0, rs.get(rs.size()-1));
	        						IndexAdapter.indexArticles.add(rs.get(0));
	    						}
	        					rendNews();
							}
							else
							{
								rendNews();
								SeuLogUtil.error(TAG, response.getString("reason"));
							}
							
						} 
						catch(Exception e)
						{
							rendNews();
							SeuLogUtil.error(e);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}				
			});
		}	
	}
	
	
	private void rendNews()
	{
		componetListView.stopRefresh();
		adapter.notifyDataSetChanged();
	}
	
	private void getConversationDataFromNet()
	{
		// Requests conversations only for a logged-in user, whose id is nonzero.
		userId = SeuMobileUtil.getCurrentUserId();
		
		if(userId != 0)
		{
			ChatOperationUtil.httpQueryCons(activity, userId + "");
		}
	}
	
	public class NetWorkReceiver extends BroadcastReceiver{
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to connectivity changes; other actions are ignored.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				String networkTypeOld = PreferenceUtil.getInstance(activity).queryPersistSysString("network_type_nju");
				String networkNameOld = PreferenceUtil.getInstance(activity).queryPersistSysString("network_name_nju");
				String networkTypeNew = NetWorkUtil.getCurrentNetworkType(activity);
				String networkNameNew = NetWorkUtil.getWifiName(activity);
		
				// The new values are stored before comparing, so the next broadcast is compared
				// with this one.
				PreferenceUtil.getInstance(activity).savePersistSys("network_type_nju",networkTypeNew);
				PreferenceUtil.getInstance(activity).savePersistSys("network_name_nju",networkNameNew);
				// An empty stored type, which onDestroyView writes, means there is no earlier
				// reading, so the first broadcast only records the network; afterwards the list
				// redraws only when the type or the Wi-Fi name changed.
				if(!networkTypeOld.equals("")){
					if (!(networkTypeOld.equals(networkTypeNew) && networkNameOld.equals(networkNameNew)))
					adapter.notifyDataSetChanged();
				}
			}
		 }
		
	}
	
	public ListView getComponetListView()
	{
		return componetListView;
	}
	@Override
	public void onRefresh()
	{
		// Shows the time of the last article fetch in the refresh header before any new request
		// starts.
		long lastRefreshTime = PreferenceUtil.getInstance(activity).queryCacheSysLong(SeuMobileUtil.HomePage_Time);
		componetListView.setRefreshTime(DateUtil.getDateStr(lastRefreshTime));


		// With the news bar off (and not bidcenter) there is nothing to fetch, so the refresh ends
		// at once; otherwise ending the refresh is left to the article request.
		if (Urls.TargetType != ConfigConstant.ClientType_bidcenter && Urls.IndexBarType == ConfigConstant.IndexBarType_NotNeedNews) {			
			rendNews();
		}else{
			getArticleDataFromNet ();
		}
		
		if(Urls.RecommendAndRank == ConfigConstant.RecommendAndRank_Need)
		{
			loadRecomendData();
		}
		Util.clear();
		adapter.notifyDataSetChanged();
		SeuUtil.clearWebviewCache(activity);
	}
	@Override
	public void onLoadMore()
	{
		
	}
	
	/**
	 * Anonymous first-run setup. Pull-to-refresh stays off while the install banner is shown and
	 * is turned back on when installAppList finishes or the request does not succeed, so a
	 * refresh cannot start during installation.
	 */
	private void installAppAnonyFromNet()
	{
		// The stored value "1" means the default list was already fetched, so the banner is hidden
		// and no request is sent; an install failure resets it to empty so a later run fetches
		// again.
		String hasDefault = PreferenceUtil.getInstance(activity).queryPersistSysString("Get_Default_App_Anony_URL");
		if(hasDefault != null && hasDefault.equals("1"))
		{	
			appInstallLayout.setVisibility(View.GONE);
			componetListView.setPullRefreshEnable(true);
		}
		else
		{
			appInstallLayout.setVisibility(View.VISIBLE);
			componetListView.setPullRefreshEnable(false);
			
			RequestParams params = new RequestParams();
			// The request identifies the device by an MD5-based serial, the phone model and the OS
			// release.
			String mobileId=SeuMobileUtil.getUserSerialNoMd5(activity);
			params.put("mobileId", mobileId);
			params.put("mobileType", SeuMobileUtil.getPhoneModel());
			params.put("os", SeuMobileUtil.getPhoneRelease());//系统版本
			params.put("clientType", "android");
			params.put("version", "1.4.8");
			SeuHttpClient.getClient().post(Urls.Get_Default_App_Anony_URL, params,  new SudyJsonHttpResponseHandler() {
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					appInstallLayout.setVisibility(View.GONE);
					componetListView.setPullRefreshEnable(true);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if(response != null)
					{
						try 
						{
							String result = response.getString("result");
							if(result.equals("1"))
							{
								JSONArray array = response.getJSONArray("data");
								// The marker is written as soon as the result is "1", before any
								// app is stored or installed.
								PreferenceUtil.getInstance(activity).savePersistSys("Get_Default_App_Anony_URL", "1");
								
								JSONObject obj;
								CacheApp app;
								List<CacheApp> allApps = new ArrayList<CacheApp>();
								try
								{
									appDao = getHelper().getMicroAppDao();
									cacheAppDao = getHelper().getCacheAppDao();
								}
								catch(SQLException e)
								{
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
								
								for(int i = 0; i < array.length(); i++)
								{
									obj = array.getJSONObject(i);
									String id = obj.getString("id").toString();
									// An entry with id "0" is not an app: its component widgets
									// update Component rows already in the database, and widgets
									// whose id has no row are skipped.
									if(id.equals("0"))
									{
										try
										{
											comDao = getHelper().getComponentDao();
										}
										catch(SQLException e)
										{
											e.printStackTrace();
											SeuLogUtil.error(e);
										}
										
										JSONArray widgets = null;
										if(obj.has("component"))
										{
											JSONObject componment = obj.getJSONObject("component");
											widgets = componment.getJSONArray("widget");
										}
										// An id-0 entry without a component object contributes
										// nothing and the loop moves to the next entry.
										if(widgets == null) continue;
										for(int j = 0;j<widgets.length();j++)
										{
											JSONObject widget = widgets.getJSONObject(j);
											try
											{
												Component com = comDao.queryForId(Long.parseLong(widget.getString("id")));
												if(com != null)
												{
													// index becomes the component state; index, sort and
													// fixed each default to 0 when absent, and a
													// non-numeric value only skips this widget through
													// the NumberFormatException catch.
													com.setState(widget.has("index") ? Integer.parseInt(widget.getString("index")) : 0);
													com.setSort(widget.has("sort") ? Integer.parseInt(widget.getString("sort")) : 0);
													com.setFixed(widget.has("fixed") ? Integer.parseInt(widget.getString("fixed")) : 0);
													// Component 1 gets sort -2 whatever the server sent.
													if(com.getId() == 1)com.setSort(-2);
													comDao.update(com);
													
													UserComponent uCom = new UserComponent(com);
													AppOperationUtil.createUserCom(uCom);
													
												}
											}
											catch (NumberFormatException e)
											{
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
											catch (SQLException e) 
											{
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
											
										}
										
									}
									else
									{
										// Other entries become CacheApps that keep their raw
										// component JSON, or null, for installAppList to count
										// home widgets later.
										app = JSONObjectUtil.analysisCacheApp(obj);
				
										if(obj.has("component"))
										{
											String componment = obj.getJSONObject("component").toString();
											app.setJson(componment);
										}
										else
										{
											app.setJson(null);
										}
										
										allApps.add(app);
									}
								}
								//保存应用
								try
								{
									for(CacheApp a : allApps)
									{
										cacheAppDao.createOrUpdate(a);
									}
								}
								catch(SQLException e)
								{
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
								// The counter must be 0 before the task starts, since
								// installAppList indexes the list by it.
								installCount = 0;
								// On Jelly Bean and newer the task runs on a new cached thread
								// pool; on older versions execute uses the default executor.
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
								{
									new AnonyAppInstallTask().executeOnExecutor(Executors.newCachedThreadPool(), allApps);
								}
								else
								{
									new AnonyAppInstallTask().execute(allApps);
								}
							}
							else
							{
								appInstallLayout.setVisibility(View.GONE);
								componetListView.setPullRefreshEnable(true);
								SeuLogUtil.error(TAG, response.getString("reason"));
							}
						} 
						catch (JSONException e)
						{
							appInstallLayout.setVisibility(View.GONE);
							componetListView.setPullRefreshEnable(true);
							SeuLogUtil.error(e);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}				
			});
		
		}
	}
	
	class AnonyAppInstallTask extends AsyncTask<Object, String, List<CacheApp>>
	{

		@Override
		protected List<CacheApp> doInBackground(Object... params)
		{
			// Does no work in the background; the list is only passed through so that
			// onPostExecute can start installing on the main thread.
			List<CacheApp> apps = (ArrayList<CacheApp>) params[0];
			return apps;
		}
		
		@Override
		protected void onPostExecute(List<CacheApp> result)
		{
			IndexFragment.this.installAppList(result);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Handles apps one at a time by recursion: each call processes the entry at installCount, and
	 * the next call runs only from that entry's install callback, or at once for a virtual app, so
	 * installs never overlap. With 3 apps, calls see installCount 0, 1, 2 and then 3, which takes
	 * the final branch that reloads every list on the UI thread, hides the banner and re-enables
	 * refresh.
	 */
	private void installAppList(final List<CacheApp> apps)
	{
		if(installCount < apps.size())
		{
			final CacheApp app = apps.get(installCount);
			// Later calls come from install callbacks, so the banner text is updated through
			// runOnUiThread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					appInstallInstruction.setText("正在安装"+ app.getName() + ",请稍后！");
				}
			});
			
			String jsonStr = app.getJson();
			try
			{
				
				// A null JSON counts as no widgets. Example: widgets with index "1" and index "0"
				// give indexWidgetCount 1, so the app takes the real install path.
				JSONArray widgets = jsonStr == null ? new JSONArray() : new JSONObject(jsonStr).getJSONArray("widget");
				int indexWidgetCount = 0;
				for(int i = 0;i<widgets.length();i++)
				{
					JSONObject widget = widgets.getJSONObject(i);
					if(widget.has("index") && widget.getString("index").equals("1"))
					{
						indexWidgetCount++;
					}
					
				}
					
				
				// An app is truly installed when it has at least one widget whose index is "1", or
				// when its type is PreApk; any other app is installed as virtual.
				if((widgets.length() > 0 && indexWidgetCount > 0) || (app.getType() == MicroApp.AppType_PreApk))
				{
					AppOperationUtil util = AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_DEFAULT);
					util.setInstallListener(new AppInstallListener() {
							@Override
							public void onInstallSuccess()
							{		
								installCount ++;
								
								MicroApp _app;
								try 
								{
									// Marks the matching MicroApp as downloaded; a missing row
									// throws inside the try, which is logged, and the run still
									// goes on.
									_app = appDao.queryForId(app.getId());
									_app.setDownload(true);
									appDao.update(_app);
								}
								catch (Exception e) 
								{
									e.printStackTrace();
									SeuLogUtil.error(e);
								}		
								
								installAppList(apps);
							}
							@Override
							public void onInstallFailure()
							{
								super.onInstallFailure();
								// Clears the fetched marker so a later run requests the default
								// list again; the failed app is skipped and installing continues
								// with the next one.
								PreferenceUtil.getInstance(activity).savePersistSys("Get_Default_App_Anony_URL", "");
								
								installCount ++;
								installAppList(apps);
							}
							
					}).installDefaultApp(app);
					
				}
				else
				{
					// The counter is advanced before recursing; without it the same app would be
					// handled again on every call.
					installCount++;
					AppOperationUtil.installVirtualApp(app);
					installAppList(apps);
				}
			
				}
			catch (Exception e)
			{
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
		else
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					loadComponentData();
					loadAppData();
					loadCollectData();
					if (Urls.TargetType == ConfigConstant.ClientType_simc) {
						loadDefaultData();
					}
					if(Urls.RecommendAndRank == ConfigConstant.RecommendAndRank_Need)
					{
						loadRecomendData();
					}
					//如果是上下滚动就不调用
					if (Urls.TargetType == ConfigConstant.ClientType_bidcenter || Urls.IndexBarType != ConfigConstant.IndexBarType_NotNeedNews) {
						loadArticleData();
					}
					// Banner and refresh state are restored only here, once the last app has been
					// processed.
					appInstallLayout.setVisibility(View.GONE);
					componetListView.setPullRefreshEnable(true);	
					adapter.notifyDataSetChanged();
					
				}
			});
			
			// Written on the calling thread, not inside the runnable, once every app in the list
			// has been processed.
			PreferenceUtil.getInstance(activity).savePersistSys("anonyHasDefaultApp", "1");
			
		}
	}
	
	/**
	 * 加载组件
	 */
	private void loadComponentData()
	{
		// Rebuilds the static components list from AppOperationUtil.queryIndex. Component 2 is
		// dropped when messaging is off. A component with appId 0 is always kept; any other needs
		// its MicroApp in the database, and with no logged-in user that app must also have the
		// anonymous, proxy or trusted-anonymous auth type.
		try
		{
			List<Component> list = AppOperationUtil.queryIndex();
			// Cleared only after queryIndex returns, so a failure there leaves the previous list
			// intact.
			components.clear();	
			for(Component c : list)
				{
				if(Urls.NeedMsg == 0 && c.getId() == 2)
				{
					continue;
				}
				else
				{
					if(!MainActivity.isLogin)
					{
						if(c.getAppId() == 0)
						{
							components.add(c);
						}
						else
						{
							MicroApp app = AppOperationUtil.load(c.getAppId());
							if(app!=null && (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_PROXY || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS))
							{
								components.add(c);
							}
						}
					}
					else
					{
						if(c.getAppId() == 0)
						{
							components.add(c);
						}
						else
						{
							MicroApp app = AppOperationUtil.load(c.getAppId());
							if(app != null)
							{
								components.add(c);
							}
						}
					}
				}
			}
			//将“事务”组件置顶
			if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
				// For zyful, the first component whose name contains the given text is moved to
				// the front; later matches stay where they are.
				for (int i = 0; i < components.size(); i++) {
					if (components.get(i).getName().contains("事务")) {
						Component componet = components.get(i);
						components.remove(i);
						components.add(0, componet);
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	private void loadAppData()
	{
		try
		{
			List<MicroApp> rs;
			// simc clients leave default apps out of this list, since loadDefaultData shows them
			// separately.
			if (Urls.TargetType == ConfigConstant.ClientType_simc) {// 默认应用不显示在首页
				rs = AppOperationUtil.listButDefault();
			}else{
				rs = AppOperationUtil.listIndex();
			}
			
			// The shared list is updated in place so the adapter keeps the same instance.
			if(IndexAdapter.apps!=null){	
				IndexAdapter.apps.clear();
				IndexAdapter.apps.addAll(rs);
			}
			//首页底部应用编辑
			MicroApp app = new MicroApp();
			// A placeholder entry of type 5, flagged last and downloaded, is appended, so the list
			// ends with it even when no app is found.
			app.setLast(true);
			app.setType(5);
			app.setDownload(true);
			// The icon URL is the add-icon resource id written as a decimal string.
			app.setIconUrl(R.drawable.app_add + "");
			IndexAdapter.apps.add(app);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	/**
	 * 查询首页收藏的应用信息
	 */
	private void loadCollectData()
	{
		try
		{
			// Same pattern as loadAppData: the shared collect list is refilled and then given the
			// same trailing type-5 placeholder with the add icon.
			List<CacheApp> rs = AppCollectUtil.listCollect();
			if(IndexAdapter.collectData!=null){	
				IndexAdapter.collectData.clear();
				IndexAdapter.collectData.addAll(rs);
			}
			CacheApp app = new CacheApp();
			app.setType(5);
			app.setLast(true);
			app.setDownload(true);
			app.setIconUrl(R.drawable.app_add + "");
			IndexAdapter.collectData.add(app);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	/**
	 * 查询推荐与热门的应用
	 */
	private void loadRecomendData()
	{
		try
		{	
			// Errors from starting the request are logged so a failed recommendation load never
			// stops the other loads.
			initApp();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	private void initApp()
	{
		// Only the recommend list is requested, and only when a network is available; otherwise
		// the previous recommendations stay.
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			getRecommendFromNet("recommend");//获取推荐列表
		}
		
	}
	
	/**
	 * Requests the first 30 entries of the given list type and keeps only the first 8 (4 rows of
	 * 2) in IndexAdapter.recomendData, redrawing once the response arrives.
	 */
	private void getRecommendFromNet(String listType){
		RequestParams params = new RequestParams();
		String url = Urls.Suda_Recommend_Rank_URL;
		params.put("clientType", "android");
		params.put("beginIndex", 0);
		params.put("pageSize", 30);
		params.put("listType", listType);
		SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response != null){
						String result = response.getString("result");
						if (result.equals("1")) {//成功
							JSONObject data = response.getJSONObject("data");
							JSONArray ranks = data.getJSONArray("apps"); 
							List<CacheApp> apps = new ArrayList<CacheApp>();
							CacheApp app;
							for (int i = 0; i < ranks.length(); i++) {
								JSONObject object = ranks.getJSONObject(i);
								// All returned entries are parsed, but only the first 8 are kept;
								// with 30 entries, entries 9 to 30 are dropped.
								app = JSONObjectUtil.analysisCacheApp(object);
								//最多显示8个
								if (apps.size()<(4*2)) {
									apps.add(app);
								}
							}
							if (IndexAdapter.recomendData!=null) {
								
								IndexAdapter.recomendData.clear();
								IndexAdapter.recomendData.addAll(apps);
								adapter.notifyDataSetChanged();
							}
						}else {
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
						// super.onSuccess runs only for a non-null response and only when parsing
						// above did not throw.
						super.onSuccess(statusCode, headers, response);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}				
		});
	}
	
	/**
	 * Uses the local article table when the last fetch was less than ten minutes ago and the table
	 * has rows; otherwise it fetches from the server.
	 */
	private void loadArticleData()
	{
		long lastRefreshTime = PreferenceUtil.getInstance(activity).queryCacheSysLong(SeuMobileUtil.HomePage_Time);
		
		if(!DateUtil.isInTenMinutes(lastRefreshTime))
		{
			getArticleDataFromNet();
		}
		else
		{
			try
			{
				hpDao = getHelper().getHomePageArticleDao();
				QueryBuilder<HomePageArticle,Long> abuilder =  hpDao.queryBuilder();
				abuilder.limit(SettingManager.PageSize);
				List<HomePageArticle> rs = abuilder.query();
				
				if(rs!=null && rs.size() > 0)
				{
					IndexAdapter.indexArticles.clear();
					for(HomePageArticle hpa : rs)
					{
						IndexAdapter.indexArticles.add(hpa);
					}
					// Same padding as after a network fetch: the last row is copied to the front
					// and the first row to the end.
					IndexAdapter.indexArticles.add(0, rs.get(rs.size()-1));
					IndexAdapter.indexArticles.add(rs.get(0));
				}
				else
				{
					getArticleDataFromNet();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
	}
	
	private void loadDefaultData(){
		// Repeats the simc check made by its callers, so the default list is only ever loaded for
		// simc clients.
		if (Urls.TargetType == ConfigConstant.ClientType_simc) {
			try {
				List<MicroApp> rs = AppOperationUtil.listDefault();
				if(IndexAdapter.defaultData!=null){	
					IndexAdapter.defaultData.clear();
					IndexAdapter.defaultData.addAll(rs);
				}
			} catch(Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
	}
	
	//开启网络状态广播
	private void registerReceiver()
	{
		// Registered in onResume and unregistered in onPause, so connectivity changes are handled
		// only while the screen is in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new NetWorkReceiver();
		activity.registerReceiver(myReceiver,filter);
	}
	//关闭网络状态广播
	private void unregisterReceiver()
	{
		activity.unregisterReceiver(myReceiver);
	}
	

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Resetting the stored network values makes the first broadcast after the view is rebuilt
		// only record the network without redrawing.
		PreferenceUtil.getInstance(activity).savePersistSys("network_type_nju", "");
		PreferenceUtil.getInstance(activity).savePersistSys("network_name_nju","");
	}

	@Subscribe  
	public void onReciveChat(ReceiveChatMsgEvent event)
	{
		// Updates two badges: the one tagged with the chatter id shows that conversation's notice
		// count, and the one tagged b:im shows the total conversation count. Zero hides a badge,
		// and 100 or more shows 99+, so 42 shows 42 and 150 shows 99+.
		final String targetId = event.chat.getChatterId();		
		final View v = componetListView.findViewWithTag(targetId);

		if(v != null && v instanceof BadgeView)
		{			
			// Counts are read on the posting thread and captured as finals; only the view changes
			// run on the UI thread.
			final int noticeCount = MessageSaveUtil.getNoticeFromConversation(activity, targetId);
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(noticeCount == 0) 
					{
						((BadgeView) v).setVisibility(View.GONE);
					}
					else
					{
						((BadgeView) v).setVisibility(View.VISIBLE);
						((BadgeView) v).setText(noticeCount < 100 ? noticeCount + "" : "99+");
					}
				}
			});
		}
		final View v1 = componetListView.findViewWithTag("b:im");
		
		if(v1 != null && v1 instanceof BadgeView)
		{
			final long allCount = ChatOperationUtil.localQueryConvCount(activity);
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(allCount == 0) 
					{
						((BadgeView) v1).setVisibility(View.GONE);
					}
					else
					{
						((BadgeView) v1).setVisibility(View.VISIBLE);
						((BadgeView) v1).setText(allCount < 100 ? allCount + "" : "99+");
					}
				}
			});
		}
	}

	@Subscribe
	public void onReciveChat(HttpQueryConvsEvent event)
	{
		// The event may be posted from a background thread, so the redraw goes through
		// runOnUiThread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Subscribe  
	public void onReciveChat(IndexCollectEvent event)
	{
		// Only type 3 events reload the collected apps; other types are ignored.
		if(event.type == 3)
		{
			loadCollectData();
			adapter.notifyDataSetChanged();
		}
	}


	@Subscribe
	public void onAppUpdateComplete(AppUpdateEvent event)
	{
		// The message "ok" reloads every list; any other message is taken as a download URI, and
		// every progress row tagged with it is hidden.
		if (event.msg.equals("ok"))
		{
			loadData();
		}	
		else
		{
			List<ItemIndexUpdateLayout> result = ViewUtil.findViewWithTag(componetListView, ItemIndexUpdateLayout.class, event.msg);
			for (ItemIndexUpdateLayout updateView : result)
			{
				if (updateView != null)
				{			
					updateView.setVisibility(View.GONE);
				}
			}
		}
	}
}
