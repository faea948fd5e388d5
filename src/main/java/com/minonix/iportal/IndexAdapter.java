/*
 * Backs the home screen list, where each row is a card described by a Component and built by
 * generatorPreView according to getItemViewType. Cards are the news pager, the app grid, the
 * collected, recommended and hot app grids, a campus Wi-Fi status card, web view cards and native
 * widget cards loaded from a jar. Card content comes from static lists (apps, collectData,
 * recomendData, hotData, indexArticles, defaultData) that the adapter reads each time it binds a
 * card. Built card views are cached in Util under the component id and rebound instead of rebuilt
 * when the client configuration allows reuse. Taps, long presses, drag reordering and
 * swipe-to-remove change these lists and then call notifyDataSetChanged, which binds the cards
 * again.
 */
package com.minonix.iportal;

import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.index.IndexImageIndicatorApapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.app.AppAddActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.AppUpdateEvent;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.CollectAppEvent;
import com.minonix.iportal.event.IndexCollectEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.net.WifiService;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.AutoScrollUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.IntentPath;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.SignuatureUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.UserUtil;
import com.minonix.iportal.util.Util;
import com.minonix.iportal.view.DragSortGridView;
import com.minonix.iportal.view.IndexViewPager;
import com.minonix.iportal.view.ItemIndexUpdateLayout;
import com.minonix.iportal.view.MyHorizontalScrollView;
import com.minonix.iportal.widget.WidgetClassLoader;
import com.minonix.iportal.widget.WidgetContext;
import com.minonix.iportal.wifi.WifiLoginErrorActivity;
import com.minonix.iportal.wifi.WifiLoginSelfActivity;
import com.minonix.iportal.wifi.WifiLoginSuccessActivity;
import com.viewpagerindicator.RoundCirclePageIndicator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through the static adapter field and getInstance. Every card is inflated
 * without a parent, and the Lint checks for that, for touch handling and for sparse arrays are
 * suppressed for the whole class.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility",
		"UseSparseArrays" })
public class IndexAdapter extends BaseAdapter {

	// View type codes run from 0 to 9 and must stay below getViewTypeCount, which returns 10.
	private static final int Type_Msg = 0;
	private static final int Type_News = 1;
	private static final int Type_App = 2;
	private static final int Type_Pending = 3;
	private static final int Type_URL = 4;
	private static final int Type_NativeApp = 5;
	private static final int Type_LocalHtml = 6;
	private static final int Type_Collect_App = 7;
	private static final int Type_Recomend_App = 8;
	private static final int Type_Hot_App = 9;

	// The activity used to inflate views, reach the database and start screens. getInstance
	// compares it by identity to decide whether the shared instance must be rebuilt.
	private SudyActivity mCtx;
	private LayoutInflater inflater;
	// Holds the caller's list itself, not a copy, so removals made here, such as swipe-to-remove
	// or uninstall, also change the list the caller passed in.
	private List<Component> components;

	// Set by openCollectApp, openRecomendApp and openHotApp just before getDataFromNet, which
	// reads it when it builds the request and again when the response arrives.
	long appId = 0;
	// Both are filled only inside getDataFromNet's success handler. testapp keeps the last app
	// fetched there.
	private Dao<CacheApp, Long> cappDao = null;
	private CacheApp testapp;
	private DBHelper dbHelper;
	// Fetched from dbHelper inside each swipe-to-remove click rather than in the constructor.
	private Dao<Component, Long> comDao;

	// Private, so getInstance is the only way to create an instance.
	private IndexAdapter(SudyActivity ctx, List<Component> datas) {
		mCtx = ctx;
		inflater = LayoutInflater.from(mCtx);
		components = datas;
		dbHelper = DBHelper.getInstance(mCtx);
	}

	public static IndexAdapter adapter = null;

	public static IndexAdapter getInstance(SudyActivity ctx,
			List<Component> datas) {
		// The single instance is rebuilt when none exists, the current one holds no components or
		// the context has changed; otherwise the passed list is ignored and the earlier one stays
		// in use.
		if (adapter == null || adapter.getCount() == 0 || adapter.mCtx != ctx) {
			// Cached card views belong to the old activity, so the cache is emptied only when the
			// context changes. A rebuild caused by an empty list keeps the cache.
			if (adapter != null && adapter.mCtx != ctx) {
				Util.clear();
			}
			adapter = new IndexAdapter(ctx, datas);
		}
		return adapter;
	}

	// Used only to start AppAddActivity for a result. When it is null, tapping the add entry saves
	// the preference but opens nothing.
	private SherlockFragment fragment;

	public void setFragment(SherlockFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return components.size();
	}

	@Override
	public Object getItem(int arg0) {
		return components.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the component's database id, which is also the key for the view cache and the basis
		// for getItemViewType.
		return components.get(arg0).getId();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the ten Type_ constants declared above.
		return 10;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Only non-null observers reach the base class, so a null unregister does nothing.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Components with fixed ids 1 to 7 map to the built-in cards whatever their type. Any
		// other id is mapped by its component type. For example, id 3 gives Type_App (2), and id
		// 12 with the URL type gives Type_URL (4).
		Component component = components.get(position);
		// 未匹配任何类型时返回位置本身
		int type = position;
		if (component.getId() == 2) {
			type = Type_Msg;
		} else if (component.getId() == 1) {
			type = Type_News;
		} else if (component.getId() == 3) {
			type = Type_App;
		} else if (component.getId() == 4) {// WIFi
			type = Type_Pending;
		} else if (component.getId() == 5) {// 收藏
			type = Type_Collect_App;
		} else if (component.getId() == 6) {// 推荐应用
			type = Type_Recomend_App;
		} else if (component.getId() == 7) {// 热门应用
			type = Type_Hot_App;
		} else {
			if (component.getType() == Component.Component_UrlType) {
				type = Type_URL;
			} else if (component.getType() == Component.Component_nativeType) {
				type = Type_NativeApp;
			} else if (component.getType() == Component.Component_LocalHtmlType) {
				type = Type_LocalHtml;
			}
		}
		return type;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// The recycled view passed in by the list is not used. Reuse goes only through the Util
		// cache in generatorPreView.
		Component component = components.get(position);
		return generatorView(position, component, arg1);
	}

	private View generatorView(final int position, final Component component,
			View convertView) {
		// convertView is ignored here as well, so every call goes through generatorPreView.
		return generatorPreView(position, component);

	}

	// Grid row height in pixels. It is shared by setCollectData, setRecomendData and setHotData,
	// and each of them sets it again before computing its own height.
	private int x;

	private View generatorPreView(final int position,
			final Component component) {
		View convertView = null;
		final IndexHolder holder;
		// A cached view is reused only when one exists for this component id, the client is not
		// ClientType_sudy and indexListReuse asks for reuse. Otherwise a new card is built.
		if (Util.containsKey(component.getId())
				&& Urls.TargetType != ConfigConstant.ClientType_sudy && Urls.indexListReuse == ConfigConstant.indexListReuse_Need) {
			convertView = Util.get(component.getId());// 复用所有组件的convertView
			holder = (IndexHolder) convertView.getTag();
			// Only the data-driven cards are bound again. Web view, native widget and message
			// cards keep whatever they showed when they were built.
			if (getItemViewType(position) == Type_News) {
				setNewsData(holder);
			} else if (getItemViewType(position) == Type_App) {
				setAppData(holder);
			} else if (getItemViewType(position) == Type_Pending) {
				setWifiData(holder);
			} else if (getItemViewType(position) == Type_Collect_App) {
				setCollectData(holder);
			} else if (getItemViewType(position) == Type_Recomend_App) {
				setRecomendData(holder);
			} else if (getItemViewType(position) == Type_Hot_App) {
				setHotData(holder);
			}
		} else {
			// The outer layout is a horizontal scroll view with a front container. The card
			// content goes into mFront at index 0.
			holder = new IndexHolder();
			convertView = inflater.inflate(R.layout.item_horizontal_scrollview,
					null);
			holder.mScrollView = (MyHorizontalScrollView) convertView
					.findViewById(R.id.frame);
			holder.mFront = (ViewGroup) convertView.findViewById(R.id.front);
			View v = null;
			// Type 1 components build the fixed preview cards; every other type goes through the
			// URL, local HTML or native widget path. Either path returns null for a card it has no
			// view for (the message card, id 2), and an empty view stands in then.
			switch (component.getType()) {
			case 1:
				v = getPreView(position, component, holder);
				break;
			default:
				v = getUrlView(position, component, holder);
				break;
			}
			if (v == null) {
				v = new View(mCtx);
			}

			// A view that already has a parent cannot be added again. When that parent is a
			// LinearLayout it is emptied first. When there is no parent, mFront is cleared so only
			// one card body stays in it.
			if (v.getParent() != null) {
				if (v.getParent() instanceof LinearLayout) {
					((LinearLayout) v.getParent()).removeAllViews();
				}
			} else {
				holder.mFront.removeAllViews();
			}
			holder.mFront.addView(v, 0);
			convertView.setTag(holder);
			// Stores the scroll view under the component id, so later builds reuse it and
			// setNewsData() can find the news card with id 1.
			Util.addView(component.getId(), holder.mScrollView);

		}

		// Fixed components and the news card (id 1) cannot be swiped. Non-fixed cards still get
		// the back listener, even the news card.
		if (component.getFixed() == 1) {
			holder.mScrollView.setCanOperate(false);
		} else {
			if (component.getId() == 1) {
				holder.mScrollView.setCanOperate(false);
			} else {
				holder.mScrollView.setCanOperate(true);
			}
			// Swipe-to-remove saves the component with state 0 and writes a user component record.
			// It then drops the card from the list, empties the whole view cache because positions
			// shift, and refreshes. The list removal still runs if the database write fails.
			holder.mScrollView.setOnBackListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						comDao = dbHelper.getComponentDao();
						component.setState(0);
						comDao.update(component);
						UserComponent uCom = new UserComponent(component);
						AppOperationUtil.createUserCom(uCom);
					} catch (SQLException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
					// position was captured when the view was built, so the bound check stops an
					// out-of-range removal after the list has shrunk.
					if (position < components.size()) {
						components.remove(position);
					}
					Util.clear();
					notifyDataSetChanged();
				}

			});
		}
		return convertView;
	}

	// Builds the body of a fixed card chosen by view type. It returns null for Type_Msg and for
	// any type it does not handle, and the caller then puts an empty view in its place.
	private View getPreView(final int position, final Component component,
			IndexHolder holder) {
		View convertView = null;
		if (getItemViewType(position) == Type_News) {
			convertView = inflater.inflate(R.layout.index_imageindicator, null);
			holder.mPager = (IndexViewPager) convertView
					.findViewById(R.id.imageview_pager_index);
			// The news pager height depends on the client: 146 dp for sjtu and simc, 183 dp for
			// newsudy, and the layout default for any other client.
			if (Urls.TargetType == ConfigConstant.ClientType_sjtu
					|| Urls.TargetType == ConfigConstant.ClientType_simc) {
				ViewGroup.LayoutParams params = holder.mPager.getLayoutParams();
				params.height = UICommonUtil.dp2px(mCtx, 146);
				holder.mPager.setLayoutParams(params);
			} else if (Urls.TargetType == ConfigConstant.ClientType_newsudy) {
				ViewGroup.LayoutParams params = holder.mPager.getLayoutParams();
				params.height = UICommonUtil.dp2px(mCtx, 183);
				holder.mPager.setLayoutParams(params);
			}
			holder.mIndicator = (RoundCirclePageIndicator) convertView
					.findViewById(R.id.imageview_indicator_index);
			holder.appInfo_layout = (LinearLayout) convertView
					.findViewById(R.id.user_info_layout);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.user_info_name);
			holder.showMoreView = (TextView) convertView
					.findViewById(R.id.user_info_org);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.appInfo_index);
			LinearLayout gridLayout = (LinearLayout) convertView
					.findViewById(R.id.appInfo_index_layout);

			// Only simc shows the user name and department row and the default app grid under the
			// pager. setNewsData fills them only for simc.
			if (Urls.TargetType == ConfigConstant.ClientType_simc) {
				holder.appInfo_layout.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.VISIBLE);
			} else {
				holder.appInfo_layout.setVisibility(View.GONE);
				gridLayout.setVisibility(View.GONE);
			}
			setNewsData(holder);
		} else if (getItemViewType(position) == Type_App) {
			int indexAppCols = 4;

			// The small layout is used below Honeycomb. The other layout's grid is later cast to
			// DragSortGridView, so drag reordering exists only there.
			if (SeuMobileAppliaction.smallVersionHoneycomb()) {
				convertView = inflater.inflate(R.layout.index_small_app, null);
			} else {
				convertView = inflater.inflate(R.layout.index_app, null);
			}

			holder.gridView = (GridView) convertView
					.findViewById(R.id.appInfo_index);
			holder.showMoreView = (TextView) convertView
					.findViewById(R.id.index_showmore_view);
			holder.appInfo_layout = (LinearLayout) convertView
					.findViewById(R.id.appInfo_layout);

			// The card background drawable is applied only when HasRange is needed and the client
			// is none of zju, gench, shtvu, fvti and lvu. The same test is repeated for every grid
			// and web card.
			if (Urls.HasRange == ConfigConstant.HasRange_Need && Urls.TargetType != ConfigConstant.ClientType_zju
					&& Urls.TargetType != ConfigConstant.ClientType_gench
					&& Urls.TargetType != ConfigConstant.ClientType_shtvu
					&& Urls.TargetType != ConfigConstant.ClientType_fvti
					&& Urls.TargetType != ConfigConstant.ClientType_lvu) {
				holder.appInfo_layout.setBackgroundResource(R.drawable.index_item_bg);
			}
			holder.gridView.setNumColumns(indexAppCols);
			setAppData(holder);
		} else if (getItemViewType(position) == Type_Collect_App) {
			int indexAppCols = 4;

			if (SeuMobileAppliaction.smallVersionHoneycomb()) {
				convertView = inflater.inflate(R.layout.index_small_app, null);
			} else {
				convertView = inflater.inflate(R.layout.index_app, null);
			}

			holder.collectHeaderView = (LinearLayout) convertView
					.findViewById(R.id.title_view);

			holder.gridView = (GridView) convertView
					.findViewById(R.id.appInfo_index);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.index_app_title);
			if (Urls.TargetType == ConfigConstant.ClientType_newsudy) {
				holder.titleView.setText("我的应用");
				holder.titleView.setPadding(UICommonUtil.dp2px(mCtx, 10),
						UICommonUtil.dp2px(mCtx, 3),
						UICommonUtil.dp2px(mCtx, 10),
						UICommonUtil.dp2px(mCtx, 3));
				holder.titleView.setTextColor(mCtx.getResources().getColor(
						R.color.white_bg));
				holder.collectHeaderView.setBackgroundColor(Color
						.parseColor("#009BDB"));
			} else {
				holder.titleView.setText("收藏");
				holder.collectHeaderView.setBackgroundColor(mCtx.getResources()
						.getColor(R.color.white_bg));
			}
			holder.showMoreView = (TextView) convertView
					.findViewById(R.id.index_showmore_view);
			// The collect card has no expand or collapse control, so the link is hidden but still
			// takes up its space.
			holder.showMoreView.setVisibility(View.INVISIBLE);
			holder.appInfo_layout = (LinearLayout) convertView
					.findViewById(R.id.appInfo_layout);
			if (Urls.HasRange == ConfigConstant.HasRange_Need && Urls.TargetType != ConfigConstant.ClientType_zju
					&& Urls.TargetType != ConfigConstant.ClientType_gench
					&& Urls.TargetType != ConfigConstant.ClientType_shtvu
					&& Urls.TargetType != ConfigConstant.ClientType_lvu
					&& Urls.TargetType != ConfigConstant.ClientType_fvti) {
				holder.appInfo_layout.setBackgroundResource(R.drawable.index_item_bg);
			}

			holder.gridView.setNumColumns(indexAppCols);
			setCollectData(holder);
		} else if (getItemViewType(position) == Type_Recomend_App) {
			int indexAppCols = 4;
			convertView = inflater.inflate(R.layout.index_recommend_hot_app,
					null);
			// remind becomes the grid's empty view in setRecomendData and setHotData, so it shows
			// when the list is empty.
			holder.remind = (TextView) convertView.findViewById(R.id.remind);
			holder.recommendHeaderLayout = (LinearLayout) convertView
					.findViewById(R.id.title_header_layout);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.appInfo_index);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.index_app_title);
			holder.showMoreView = (TextView) convertView
					.findViewById(R.id.index_showmore_view);
			if (Urls.TargetType == ConfigConstant.ClientType_newsudy) {
				holder.titleView.setText("快速通道");
				holder.titleView.setTextColor(mCtx.getResources().getColor(
						R.color.white_bg));
				holder.recommendHeaderLayout.setBackgroundColor(Color
						.parseColor("#009BDB"));
				holder.showMoreView.setTextColor(mCtx.getResources().getColor(
						R.color.white_bg));
				holder.showMoreView.setBackgroundColor(Color
						.parseColor("#009BDB"));
			} else {
				holder.titleView.setText("推荐应用");
			}

			holder.appInfo_layout = (LinearLayout) convertView
					.findViewById(R.id.appInfo_layout);
			if (Urls.HasRange == ConfigConstant.HasRange_Need && Urls.TargetType != ConfigConstant.ClientType_zju
					&& Urls.TargetType != ConfigConstant.ClientType_gench
					&& Urls.TargetType != ConfigConstant.ClientType_shtvu
					&& Urls.TargetType != ConfigConstant.ClientType_lvu
					&& Urls.TargetType != ConfigConstant.ClientType_fvti) {
				holder.appInfo_layout.setBackgroundResource(R.drawable.index_item_bg);
			}

			holder.gridView.setNumColumns(indexAppCols);
			setRecomendData(holder);
		} else if (getItemViewType(position) == Type_Hot_App) {
			int indexAppCols = 4;
			convertView = inflater.inflate(R.layout.index_recommend_hot_app,
					null);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.appInfo_index);
			holder.remind = (TextView) convertView.findViewById(R.id.remind);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.index_app_title);
			holder.titleView.setText("热门应用");
			holder.showMoreView = (TextView) convertView
					.findViewById(R.id.index_showmore_view);
			holder.showMoreView.setVisibility(View.INVISIBLE);
			holder.appInfo_layout = (LinearLayout) convertView
					.findViewById(R.id.appInfo_layout);
			if (Urls.HasRange == ConfigConstant.HasRange_Need && Urls.TargetType != ConfigConstant.ClientType_zju
					&& Urls.TargetType != ConfigConstant.ClientType_gench
					&& Urls.TargetType != ConfigConstant.ClientType_shtvu
					&& Urls.TargetType != ConfigConstant.ClientType_lvu
					&& Urls.TargetType != ConfigConstant.ClientType_fvti) {
				holder.appInfo_layout.setBackgroundResource(R.drawable.index_item_bg);
			}

			holder.gridView.setNumColumns(indexAppCols);
			setHotData(holder);
		} else if (getItemViewType(position) == Type_Pending) {
			convertView = inflater.inflate(R.layout.index_remark, null);
			holder.wifiSetTextView = (TextView) convertView
					.findViewById(R.id.wifi_state_set);
			holder.networkTypeTextView = (TextView) convertView
					.findViewById(R.id.network_type);
			holder.networkNameTextView = (TextView) convertView
					.findViewById(R.id.network_name);
			holder.accountBindStateTextView = (TextView) convertView
					.findViewById(R.id.account_bind_state);
			holder.connectNetworkStateTextView = (TextView) convertView
					.findViewById(R.id.connect_network_state);
			holder.loginTimeTextView = (TextView) convertView
					.findViewById(R.id.login_time);

			setWifiData(holder);

			// The flow on click is as follows. Without the campus network an alert is shown.
			// Without a bound user the OAuth login opens. Otherwise the Wi-Fi status is queried,
			// and a reply code of 0 opens the success screen. Any other code opens the self-login
			// screen when auto-login is off, or the error screen when it is on.
			holder.wifiSetTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					NetWorkUtil.getWifiName(mCtx);
					if (WifiService.isConnectNju(mCtx)) {
						// isHasUser is the static flag set by the latest setWifiData call, so it
						// reflects the user state at the time the card was last bound.
						if (!isHasUser) {
							Intent intent = new Intent(mCtx,
									OauthLoginActivity.class);
							mCtx.startActivity(intent);
						} else {
							WifiService wifiService = new WifiService();
							wifiService
									.getInfo(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {

										@Override
										public void onResult(SignuatureUtil.CommonResult result) {
											if (result.code == 0) {
												// The auto-login choice is read from persisted user
												// preferences on every successful query and passed
												// on to the success and error screens.
												autoLogin = PreferenceUtil
														.getInstance(mCtx)
														.queryPersistUserBoolean(
																"wifi_self_login");
												WifiService.WifiResponse response = (WifiService.WifiResponse) result.value;
												int code = response
														.getReply_code();
												if (code == 0) {
													Intent intent = new Intent(
															mCtx,
															WifiLoginSuccessActivity.class);
													intent.putExtra(
															"log_way_boolean",
															autoLogin);
													mCtx.startActivity(intent);
												} else {
													if (!autoLogin) {
														Intent intent = new Intent(
																mCtx,
																WifiLoginSelfActivity.class);
														mCtx.startActivity(intent);
													} else {
														Intent intent = new Intent(
																mCtx,
																WifiLoginErrorActivity.class);
														intent.putExtra(
																"log_way_boolean",
																autoLogin);
														mCtx.startActivity(intent);
													}
												}
											} else {
												// A non-zero result code means the status itself
												// could not be fetched, which is different from a
												// reply that says the user is not logged in.
												ToastUtil
														.show("无法获取wifi认证状态");
											}
										}

									});
						}
					} else {
						AlertDialogUtil
								.alert(mCtx,
										null,
										"您当前未连接校园网络"
												+ WifiService.WIFI_NAME
												+ " Wifi热点 请先连接到此热点");
					}

				}
			});

		}

		return convertView;

	}

	// Static, so it is shared by all instances. It is written only by setWifiData and read only by
	// the Wi-Fi card click handler.
	private static boolean isHasUser = false;
	private boolean autoLogin = false;


	// One holder per card view, stored as the view's tag. Only the fields for that card's type are
	// assigned, and the others stay null. For example, the Wi-Fi card never sets gridView.
	public static class IndexHolder {
		TextView titleView;
		TextView showMoreView;
		LinearLayout appInfo_layout;
		GridView gridView;
		TextView wifiSetTextView;
		TextView networkTypeTextView;
		TextView networkNameTextView;
		TextView accountBindStateTextView;
		TextView connectNetworkStateTextView;
		TextView loginTimeTextView;
		ItemIndexUpdateLayout updateView;
		ViewPager mPager;
		RoundCirclePageIndicator mIndicator;
		MyHorizontalScrollView mScrollView;
		ViewGroup mFront;
		SeuWebView webView;
		public TextView remind;
		LinearLayout collectHeaderView;
		LinearLayout recommendHeaderLayout;

	}

	// Reports signed URL parameters through the callback. Anonymous apps get them at once. Other
	// apps first fetch a validation code when none is stored or its timestamp is no longer valid,
	// unless the auth type is trusted-anonymous. When the app is not found, the callback is never
	// called and the web card stays blank.
	private void constructUrlParams(final Component component,
			final OnGetParamMapSuccess success) {

		final MicroApp app = AppOperationUtil.load(component.getAppId());

		if (app != null) {
			if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) {
				success.onSucess(true, constructUrlParams(app, component));
			} else {
				boolean shouldGetValidateCode = !SettingManager
						.containsValidCode(mCtx, app)
						|| !DateUtil.isValidTimeStamp(mCtx, app);

				if (shouldGetValidateCode
						&& app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {

					SeuMobileUtil.getAppValidCode(app,
							new OnGetAppValidateCodeSuccess() {

								@Override
								public void onSucess(boolean validCodeSuccess) {
									if (validCodeSuccess) {// 添加授权成功
										success.onSucess(
												true,
												constructUrlParams(app,
														component));
									} else {
										// A failed authorization removes the card from the list as
										// well as reporting false, so the next refresh shows no
										// card for that app.
										components.remove(component);
										notifyDataSetChanged();
										success.onSucess(false, null);
									}
								}

							});
				} else {
					success.onSucess(true, constructUrlParams(app, component));
				}
			}
		}
	}

	// Records a visit statistic every time it is called, which is once per web card build. For
	// native APK apps it adds every parameter from the component's intent path to the signed
	// parameters.
	private ParameterMap constructUrlParams(final MicroApp app,
			final Component component) {
		AppOperationUtil.saveVisitStatistic(app, mCtx);

		ParameterMap params = SeuMobileUtil.buildSignUrlParam(mCtx, app);

		// 本地应用增加参数
		if (app.getType() == MicroApp.AppType_NativeApk) {
			IntentPath intentPath = AppOperationUtil.getIntentPath(component
					.getMainUrl());
			ComponentName componentName = new ComponentName(
					app.getInstallUrl(), intentPath.getName());
			try {
				Intent intent = new Intent();
				intent.setComponent(componentName);
				if (intentPath.getParams() != null) {
					Set<String> vv = intentPath.getParams().keySet();
					Iterator<String> iter = vv.iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
						params.putParameter(key, intentPath.getParams()
								.get(key));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
				ToastUtil.show("构建url参数出错！");
			}

		}

		return params;
	}

	// Builds web view cards for URL and local HTML components and widget cards for native
	// components. It returns null for any other type.
	private View getUrlView(final int position, final Component component,
			IndexHolder holder) {
		View convertView = null;
		if (getItemViewType(position) == Type_URL
				|| getItemViewType(position) == Type_LocalHtml) {
			convertView = inflater.inflate(R.layout.index_url_componment, null);
			final SeuWebView webview = (SeuWebView) convertView
					.findViewById(R.id.index_url_webview);
			// 去掉加减50%比例
			webview.getSettings().setBuiltInZoomControls(false);
			// 不用缩放比例
			webview.getSettings().setUseWideViewPort(false);
			// 不显示控制
			webview.getSettings().setLoadWithOverviewMode(false);
			webview.setFocusableInTouchMode(false);
			holder.webView = webview;

			if (Urls.TargetType == ConfigConstant.ClientType_suda) {
				holder.webView.setVerticalScrollBarEnabled(false);
			}

			holder.appInfo_layout = (LinearLayout) convertView
					.findViewById(R.id.appInfo_layout);

			if (Urls.HasRange == ConfigConstant.HasRange_Need && Urls.TargetType != ConfigConstant.ClientType_zju
					&& Urls.TargetType != ConfigConstant.ClientType_gench
					&& Urls.TargetType != ConfigConstant.ClientType_shtvu
					&& Urls.TargetType != ConfigConstant.ClientType_lvu
					&& Urls.TargetType != ConfigConstant.ClientType_fvti) {
				holder.appInfo_layout.setBackgroundResource(R.drawable.index_item_bg);
			}

			holder.updateView = (ItemIndexUpdateLayout) convertView
					.findViewById(R.id.update);
			// The tag carries the app id as a string, matching the id sent in the AppUpdateEvent
			// on cancel.
			holder.updateView.setTag(component.getAppId() + "");

			try {
				Dao<UpdateApp, Long> upDao = dbHelper.getUpdateAppDao();
				// Pending updates are looked up by orginAppId, and only the first match is used. A
				// database error is only printed, and the update bar then keeps its layout
				// visibility.
				final List<UpdateApp> upApps = upDao.queryForEq("orginAppId",
						component.getAppId());
				if (upApps == null || upApps.size() <= 0) {
					holder.updateView.setVisibility(View.GONE);
				} else {
					final ItemIndexUpdateLayout updateView = holder.updateView;
					updateView.setVisibility(View.VISIBLE);

					ConnectivityManager connectivityManager = (ConnectivityManager) mCtx
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo();
					// On Wi-Fi the update starts at once in state 1. On any other connection the
					// bar asks first, with update and cancel buttons. With no active network the
					// bar is hidden.
					if (activeNetInfo != null) {
						String netType = activeNetInfo.getTypeName();
						if (netType.equalsIgnoreCase("wifi")) {
							updateView.setState(1);
							updateIndexCard(upApps.get(0), updateView);
						} else {
							updateView.setState(0);
							holder.updateView
									.setUpdateListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											updateIndexCard(upApps.get(0),
													updateView);
										}
									});
							holder.updateView
									.setCancelListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											updateView
													.setVisibility(android.view.View.GONE);
											// Cancelling hides the bar and posts the app id, so
											// other listeners can react for that app.
											AppUpdateEvent event = new AppUpdateEvent(
													component.getAppId() + "");
											BusProvider.getInstance()
													.post(event);
										}

									});
						}
					} else {
						updateView.setVisibility(View.GONE);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			constructUrlParams(component, new OnGetParamMapSuccess() {

				@Override
				public void onSucess(boolean result, ParameterMap params) {
					if (result) {
						String url = component.getMainUrl();
						if (url.lastIndexOf("?") == -1) {
							url += "?";
						} else {
							url += "&";
						}
						// A JSAddress built from "w" and the component id is passed along with the
						// URL to this card's web view.
						JSAddress address = new JSAddress("w", String.valueOf(component
								.getId()));
						webview.loadUrl(url + params.toString(),
								address.toString());
					}
				}

			});

			// Heights are stored in dp and converted to pixels. A height of 0 keeps the height
			// from the layout.
			if (component.getHeight() != 0) {
				Log.e("test", "测试" + component.getName() + "___高度"
						+ component.getHeight());
				int height = UICommonUtil.dp2px(mCtx, component.getHeight());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				holder.webView.setLayoutParams(params);
			}
		}
		if (getItemViewType(position) == Type_NativeApp) {
			String filePath = SettingManager.getSettingsManager(mCtx)
					.getAppDirectory(component.getAppId())
					+ File.separator + "widgets.jar";
			// Without widgets.jar in the app directory no widget is created, and the fallback text
			// card is shown.
			if (new File(filePath).exists()) {
				try {
					final WidgetContext widgetContext = new WidgetContext(mCtx,
							component.getAppId() + "");

					// The widget view is assigned before the extras are added. If a later step
					// throws, the widget view stays but may lack some or all of its extras.
					convertView = WidgetClassLoader.newWidget(widgetContext,
							component.getMainUrl());

					List<MicroApp> appList = dbHelper
							.getMicroAppDao()
							.queryForEq("orginAppId", component.getAppId());
					// An empty query result throws here, and the catch below handles it.
					MicroApp app = appList.get(0);

					IntentPath intentPath = AppOperationUtil
							.getIntentPath(component.getMainUrl());
					if (intentPath.getParams() != null) {
						Set<String> vv = intentPath.getParams().keySet();
						Iterator<String> iter = vv.iterator();
						while (iter.hasNext()) {
							String key = iter.next().toString();
							widgetContext.putExtra(key,
									intentPath.getParams().get(key));
						}
					}
					Intent intent = SeuMobileUtil.buildSignIntent(mCtx, app);
					widgetContext.putExctra(intent);

				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}

			// The fallback names the component, so a failed card can be told apart from the
			// others.
			if (convertView == null) {
				TextView textView = new TextView(mCtx);
				textView.setGravity(Gravity.CENTER);
				textView.setText("初始化卡片失败\r\n名称：" + component.getName());
				convertView = textView;
			} else {
				if (component.getHeight() != 0) {
					int height = UICommonUtil.dp2px(mCtx,
							component.getHeight());

					// The height is applied with AbsListView layout parameters, and only when a
					// non-zero height is set.
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, height));
				}
			}

		}
		return convertView;

	}

	// Called once the request for an app validation code finishes, with true on success.
	public interface OnGetAppValidateCodeSuccess {
		public void onSucess(boolean getValidCodeSuccess);
	}

	// The boolean tells whether the parameters are usable. On failure params is null.
	private interface OnGetParamMapSuccess {
		public void onSucess(boolean result, ParameterMap params);
	}

	// These static lists hold the card data. Other code fills them, and they outlive any single
	// adapter instance.
	public static List<HomePageArticle> indexArticles = new ArrayList<HomePageArticle>();
	public static List<MicroApp> defaultData = new ArrayList<MicroApp>();
	private IndexImageIndicatorApapter imageAdapter;
	private IndexAppAdapter<MicroApp> defaultAdapter;
	// Caches the department name after the first lookup for a signed-in user. Once set, it is not
	// looked up again here.
	public static String orgName = "";

	// Asks for confirmation. Once confirmed, it removes every card of the app, uninstalls the app,
	// drops it from apps and refreshes both adapters. appsShow is rebuilt from apps when the app
	// card is bound again.
	public void delAppClickListener(final MicroApp item) {
		AlertDialogConfirmListener listener = new AlertDialogConfirmListener() {

			@Override
			public void onConfirm() {
				// Iterates backwards so that removing an entry does not shift the entries still to
				// be checked.
				for (int i = components.size(); i > 0; i--) {
					Component component = components.get(i - 1);
					if (component.getAppId() == item.getOrginAppId()) {
						components.remove(component);
					}
				}
				AppOperationUtil.uninstallApp(item, mCtx);
				ToastUtil.show("移除成功");
				apps.remove(item);
				appAdapter.notifyDataSetChanged();
				notifyDataSetChanged();
			}
		};
		String tipStr = mCtx.getResources().getString(
				R.string.tip_app_delete_tip);
		AlertDialogUtil.confirm(mCtx, listener, new String[] { tipStr });
	}

	@SuppressLint("SimpleDateFormat")
	public void setWifiData(IndexHolder holder) {
		holder.networkTypeTextView.setText(NetWorkUtil
				.getCurrentNetworkType(mCtx));

		holder.networkNameTextView.setText(NetWorkUtil.getWifiName(mCtx));
		if (SeuMobileUtil.getCurrentUser() != null) {
			isHasUser = true;
			holder.accountBindStateTextView.setText("已绑定");
		} else {
			isHasUser = false;
			holder.accountBindStateTextView.setText("未绑定");
		}
		holder.connectNetworkStateTextView.setText("未上网");
		holder.loginTimeTextView.setText("未登录");
		if (WifiService.isConnectNju(mCtx)) {
			checkWifiStatus(holder);
		}

	}

	// Changes the card only when both the query and the reply code succeed. Otherwise the
	// placeholder texts stay.
	private void checkWifiStatus(final IndexHolder holder) {
		WifiService wifiService = new WifiService();
		wifiService.getInfo(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {

			@Override
			public void onResult(SignuatureUtil.CommonResult result) {
				if (result.code == 0) {
					WifiService.WifiResponse response = (WifiService.WifiResponse) result.value;
					int code = response.getReply_code();
					if (code == 0) {
						holder.connectNetworkStateTextView.setText("已上网");
						holder.loginTimeTextView
								.setText(DateUtil.convertLongToDateString(response
										.getUserinfo().getAcctstarttime()));
					}

				}

			}

		});
	}

	public static List<MicroApp> apps = new ArrayList<MicroApp>();
	public static List<CacheApp> collectData = new ArrayList<CacheApp>();
	public static List<CacheApp> recomendData = new ArrayList<CacheApp>();
	public static List<CacheApp> hotData = new ArrayList<CacheApp>();
	private IndexAppAdapter<CacheApp> collectAdapter;
	private IndexAppAdapter<CacheApp> recomendAdapter;
	private IndexAppAdapter<CacheApp> hotAdapter;
	// Uses the object's default string form, so log lines can be told apart by instance.
	public String TAG = toString();

	// Tapping opens an app, and a long press on any item except the last starts a drag. The grid
	// height is ceil(n / 4) rows of x plus 18 sp. For example, 6 apps on newsudy give 2 * dp(90) +
	// sp(18).
	private void setCollectData(IndexHolder holder) {

		if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							openCollectApp(position);
						}
					});

			holder.gridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							boolean result = false;
							// The last position cannot be dragged, so it always stays at the end.
							if (position != collectData.size() - 1) {
								collectAdapter.notifyEditable(true);
								view.startDrag(
										null,
										new View.DragShadowBuilder(view),
										position, 0);
								result = true;
							}
							return result;
						}
					});

		}

		collectAdapter = new IndexAppAdapter<CacheApp>(mCtx, collectData, this);

		int indexAppCols = 4;
		if (Urls.TargetType == ConfigConstant.ClientType_gench
				|| Urls.TargetType == ConfigConstant.ClientType_newsudy) {
			if (Urls.TargetType == ConfigConstant.ClientType_newsudy) {
				this.x = UICommonUtil.dp2px(mCtx, 90);
			} else {
				this.x = UICommonUtil.dp2px(mCtx, 83);
			}
		} else {
			x = UICommonUtil.dp2px(mCtx, 107);
		}
		int height = (int) Math.ceil(collectData.size()
				/ Double.parseDouble(indexAppCols + "")) * x + UICommonUtil.sp2px(mCtx, 18);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		if (holder.gridView != null) {
			holder.gridView.setLayoutParams(params);
			holder.gridView.setAdapter(collectAdapter);
			// This cast depends on the layout chosen by the same Honeycomb check in getPreView.
			if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
				((DragSortGridView) holder.gridView)
						.setOnReorderingListener(collectSortListener);
			}
		}
	}
	
	// The show-more link posts CollectAppEvent for another screen to handle. Click handling is set
	// only on Honeycomb and later.
	private void setRecomendData(IndexHolder holder) {

		if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					openRecomendApp(position);
				}

			});
		}

		holder.showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CollectAppEvent event = new CollectAppEvent();
				BusProvider.getInstance().post(event);
			}

		});
		recomendAdapter = new IndexAppAdapter<CacheApp>(mCtx, recomendData,
				this);

		int indexAppCols = 4;
		if (Urls.TargetType != ConfigConstant.ClientType_gench) {
			x = UICommonUtil.dp2px(mCtx, 107);
		} else {
			x = UICommonUtil.dp2px(mCtx, 83);
		}
		int height;
		// With no items, ceil(1 / 4) = 1 and there is no x term, so the grid is only sp(18) tall
		// and leaves room just for the empty view.
		if (recomendData.size() == 0) {
			height = (int) Math.ceil(1/ Double
					.parseDouble(indexAppCols + "")) * UICommonUtil.sp2px(mCtx, 18);
		} else {
			height = (int) Math.ceil(recomendData.size()
					/ Double.parseDouble(indexAppCols + "")) * x + UICommonUtil.sp2px(mCtx, 18);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		if (holder.gridView != null) {
			holder.gridView.setLayoutParams(params);
			holder.gridView.setAdapter(recomendAdapter);
		}
		// The empty view is set outside the null check, so a null grid would fail here.
		holder.gridView.setEmptyView(holder.remind);
	}
	
	private void setHotData(IndexHolder holder) {

		if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					openHotApp(position);
				}

			});
		}

		hotAdapter = new IndexAppAdapter<CacheApp>(mCtx, hotData, this);

		int indexAppCols = 4;
		if (Urls.TargetType != ConfigConstant.ClientType_gench) {
			x = UICommonUtil.dp2px(mCtx, 107);
		} else {
			x = UICommonUtil.dp2px(mCtx, 83);
		}
		int height;
		// Unlike the recommended grid, an empty hot grid keeps one full row: ceil(1 / 4) * x +
		// sp(18).
		if (hotData.size() == 0) {
			height = (int) Math.ceil(1
					/ Double.parseDouble(indexAppCols + "")) * x + UICommonUtil.sp2px(mCtx, 18);
		} else {
			height = (int) Math.ceil(hotData.size()
					/ Double.parseDouble(indexAppCols + "")) * x + UICommonUtil.sp2px(mCtx, 18);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		if (holder.gridView != null) {
			holder.gridView.setLayoutParams(params);
			holder.gridView.setAdapter(hotAdapter);
		}
		holder.gridView.setEmptyView(holder.remind);
	}

	private IndexAppAdapter<MicroApp> appAdapter;

	// Reads the home app limit and rebuilds appsShow from apps, cutting it to the limit while
	// collapsed. For example, 10 apps with a limit of 8 show 8 apps under "展开", and the grid is
	// ceil(8 / 4) * dp(102) tall.
	private void setAppData(IndexHolder holder) {
		indexAppTotal = SeuMobileUtil.getIndexAppTotal(mCtx);
		appsShow.clear();
		appsShow.addAll(apps);
		// 超出首页应用数量的部分折叠
		if (apps.size() > indexAppTotal && isClose) {
			while (appsShow.size() > indexAppTotal) {
				appsShow.remove(appsShow.size() - 1);
			}
		}

		if (apps.size() > indexAppTotal) {
			holder.showMoreView.setVisibility(View.VISIBLE);
			if (isClose) {
				holder.showMoreView.setText("展开");
				Drawable show = mCtx.getResources().getDrawable(
						R.drawable.slide_open_double_btn);
				show.setBounds(0, 0, show.getMinimumWidth(),
						show.getMinimumHeight());

				holder.showMoreView.setCompoundDrawables(show, null, null, null);
			} else {
				holder.showMoreView.setText("收起");
				Drawable slide = mCtx.getResources().getDrawable(
						R.drawable.slide_close_double_btn);
				slide.setBounds(0, 0, slide.getMinimumWidth(),
						slide.getMinimumHeight());

				holder.showMoreView.setCompoundDrawables(slide, null, null,
						null);
			}
		} else {
			holder.showMoreView.setVisibility(View.GONE);
		}

		holder.showMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showMoreLayoutClick();
			}
		});

		if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							openMicroApp(position);
						}
					});

			holder.gridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A long press first forces the collapsed state. showMoreLayoutClick2
							// then expands appsShow to every app, so a drag always works on the
							// full list.
							boolean result = false;
							if (position != apps.size() - 1) {
								isClose = true;
								showMoreLayoutClick2();
								appAdapter.notifyEditable(true);
								view.startDrag(
										null,
										new View.DragShadowBuilder(view),
										position, 0);
								result = true;
							}
							return result;
						}
					});
		} else {
			// Below Honeycomb there is no drag. A long press offers deletion instead, through
			// longlistener.
			holder.gridView.setOnItemLongClickListener(longlistener);
			holder.gridView.setOnItemClickListener(itemListener);
		}

		appAdapter = new IndexAppAdapter<MicroApp>(mCtx, appsShow, this);

		int indexAppCols = 4;
		// This local x shadows the field and uses a fixed 102 dp row height.
		int x = UICommonUtil.dp2px(mCtx, 102);
		int height = (int) Math.ceil(appsShow.size()
				/ Double.parseDouble(indexAppCols + ""))
				* x;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		if (holder.gridView != null) {
			holder.gridView.setLayoutParams(params);
			holder.gridView.setAdapter(appAdapter);
			if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
				((DragSortGridView) holder.gridView)
						.setOnReorderingListener(dragSortListener);
			}
		}
	}

	// Toggles between all apps and the first indexAppTotal apps, leaves edit mode and refreshes.
	// The refresh calls setAppData again, which rebuilds appsShow from the new isClose value.
	private void showMoreLayoutClick() {
		if (isClose) {
			appsShow.clear();
			appsShow.addAll(apps);
		} else {
			while (appsShow.size() > indexAppTotal) {
				appsShow.remove(appsShow.size() - 1);
			}
		}

		isClose = (isClose ? false : true);

		appAdapter.notifyEditable(false);

		notifyDataSetChanged();
	}

	// Same as showMoreLayoutClick, but edit mode is kept, because the long press that calls it
	// turns editing on straight afterwards.
	private void showMoreLayoutClick2() {
		if (isClose) {
			appsShow.clear();
			appsShow.addAll(apps);
		} else {
			while (appsShow.size() > indexAppTotal) {
				appsShow.remove(appsShow.size() - 1);
			}
		}

		isClose = (isClose ? false : true);

		notifyDataSetChanged();
	}

	public void setNewsData() {
		View v = Util.get(1L);// 为每个组件打标记(新闻组件 标记为1)
		if (v != null) {
			IndexHolder holder = (IndexHolder) v.getTag();
			setNewsData(holder);
		}
	}

	// Binds the pager to the shared article adapter. With articles, it attaches the indicator.
	// With more than one article, it reads the custom scroll time from "scrollTime", ignoring
	// empty or "0". Auto-scroll runs only with more than three articles and is stopped otherwise.
	public void setNewsData(IndexHolder holder) {
		imageAdapter = IndexImageIndicatorApapter.getInstance(mCtx,
				indexArticles);
		imageAdapter.notifyDataSetChanged();
		holder.mPager.setAdapter(imageAdapter);
		// 新闻组件
		if (indexArticles != null && indexArticles.size() > 0) {
			holder.mIndicator.setViewPager(holder.mPager, 0);
			holder.mIndicator.notifyDataSetChanged();
			if (indexArticles != null && indexArticles.size() > 1) {
				String userDefineTimeStr = "0";
				userDefineTimeStr = PreferenceUtil.getInstance(mCtx)
						.queryPersistSysString("scrollTime");
				if (userDefineTimeStr != null && userDefineTimeStr.length() > 0
						&& !userDefineTimeStr.equals("0")) {
					try {
						AutoScrollUtil.SCROLL_TIME = Integer
								.parseInt(userDefineTimeStr);
					} catch (NumberFormatException e) {
						Log.e("AutoScrollUtil", "NumberFormatException"
								+ e.getMessage());
						SeuLogUtil.error(e);
					}
				}
			}
			if (indexArticles != null && indexArticles.size() > 3) {
				AutoScrollUtil.init(holder.mIndicator);
				AutoScrollUtil.start();
			} else {
				AutoScrollUtil.destory();
			}
		}
		// For simc the news card also shows a fixed grid of default apps, which cannot be edited,
		// and the signed-in user's name and department.
		if (Urls.TargetType == ConfigConstant.ClientType_simc) {
			defaultAdapter = new IndexAppAdapter<MicroApp>(mCtx, defaultData,
					this);
			defaultAdapter.setEditable(false);
			int indexAppCols = 4;
			int x = UICommonUtil.dp2px(mCtx, 102);
			int height = (int) Math.ceil(defaultData.size()
					/ Double.parseDouble(indexAppCols + ""))
					* x;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			if (holder.gridView != null) {
				holder.gridView.setLayoutParams(params);
				holder.gridView.setAdapter(defaultAdapter);
			}
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					openMicroApp(defaultData.get(position));
				}
			});

			String department = "";
			User user = SeuMobileUtil.getCurrentUser();
			if (user == null) {
				holder.titleView.setText("未登录");
				holder.showMoreView.setVisibility(View.INVISIBLE);
			} else {
				holder.titleView.setText(user.getUserName());
				if (orgName == null || orgName.length() == 0) {
					department = UserUtil.queryDepartmentNamesForUid(mCtx, user.getId());
					orgName = department;
				}
				holder.showMoreView.setText(orgName);
			}
		}
	}

	// Indexes apps rather than appsShow. This works because appsShow is either all of apps or a
	// prefix of it, so the positions match.
	private void openMicroApp(int position) {
		if (position != -1) {
			MicroApp app = apps.get(position);
			openMicroApp(app);
		}
	}

	// A failed open uninstalls the app and removes its cards and its entries in apps and appsShow.
	// A delete removes the cards and the apps entry. The listener is set on a shared instance
	// obtained from getInstance.
	private void openMicroApp(final MicroApp app) {
		AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
		util.setOpenListener(new AppOpenListener() {

			@Override
			public void onOpenFailure() {
				for (int i = components.size(); i > 0; i--) {
					Component component = components.get(i - 1);
					if (component.getAppId() == app.getOrginAppId()) {
						components.remove(component);
					}
				}
				AppOperationUtil.uninstallApp(app, mCtx);
				apps.remove(app);
				appsShow.remove(app);
				appAdapter.notifyDataSetChanged();
				notifyDataSetChanged();

			}

			@Override
			public void onDelete() {
				for (int i = components.size(); i > 0; i--) {
					Component component = components.get(i - 1);
					if (component.getAppId() == app.getOrginAppId()) {
						components.remove(component);
					}
				}
				apps.remove(app);
				appAdapter.notifyDataSetChanged();
				notifyDataSetChanged();
			}
		});

		// Type 5 marks the add entry. Opening it clears NEED_REFRESH_INDEX and starts the app
		// center for a result, but only when it is the last item.
		if (app.getType() != 5) {
			if(Urls.TargetType == ConfigConstant.ClientType_suda){
				if(Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed){
					// For suda, when AppSetCom is not needed, SetCommponet is set to not needed
					// before the app opens. This changes a static setting.
					Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
				}
			}
			util.openAppMethod(app);
		} else if (app.isLast()) {// 当前为最后一个 点击是“应用添加” 跳转到应用中心
			PreferenceUtil.getInstance(mCtx).savePersistSys(
					"NEED_REFRESH_INDEX", false);
			Intent intent = new Intent(mCtx, AppAddActivity.class);
			if (fragment != null) {
				fragment.startActivityForResult(intent, SettingManager.IndexAppAddActivity_ForResult);
			}
		}
	}

	// Apps of type 5 go to the app editor through CollectAppEvent. For other apps, testVersion is
	// parsed as JSON: if it has an "id", the details are fetched with getDataFromNet before
	// opening. If testVersion is not valid JSON, the error is logged and nothing opens.
	private void openCollectApp(int position) {
		final CacheApp app = collectData.get(position);

		AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
		util.setOpenListener(new AppOpenListener() {

			@Override
			public void onOpenFailure() {
				for (int i = components.size(); i > 0; i--) {
					Component component = components.get(i - 1);
					if (component.getAppId() == app.getOrginAppId()) {
						components.remove(component);
					}
				}
				AppCollectUtil.cancleDialogPress();
				AppCollectUtil.delete(app);
				collectData.remove(app);
				notifyDataSetChanged();
				// Both outcomes post the same IndexCollectEvent code 3 after removing the app from
				// collectData, so the change is announced the same way.
				IndexCollectEvent event = new IndexCollectEvent(3);
				BusProvider.getInstance().post(event);

			}

			@Override
			public void onDelete() {
				for (int i = components.size(); i > 0; i--) {
					Component component = components.get(i - 1);
					if (component.getAppId() == app.getOrginAppId()) {
						components.remove(component);
					}
				}
				AppCollectUtil.cancleDialogPress();
				AppCollectUtil.delete(app);
				collectData.remove(app);
				notifyDataSetChanged();
				IndexCollectEvent event = new IndexCollectEvent(3);
				BusProvider.getInstance().post(event);
			}
		});

		if (position != -1) {
			if (app.getType() != 5) {
				try {
					if(Urls.TargetType == ConfigConstant.ClientType_suda){
						if(Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed){
							Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
						}
					}
					JSONObject obj = new JSONObject(app.getTestVersion());
					if (obj.has("id")) {
						appId = Long.parseLong(obj.getString("id"));
						getDataFromNet();
					} else {
						util.open(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			} else {//我的应用 跳转
				CollectAppEvent event = new CollectAppEvent();
				BusProvider.getInstance().post(event);
				SeuMobileAppliaction.genAppEdit = true;
			}
		}
	}
	
	// Same open path as the collect grid, without failure listeners. Items of type 5 do nothing.
	private void openRecomendApp(int position) {
		if (position != -1) {
			CacheApp app = recomendData.get(position);
			AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
			if (app.getType() != 5) {
				try {
					if(Urls.TargetType == ConfigConstant.ClientType_suda){
						if(Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed){
							Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
						}
					}
					JSONObject obj = new JSONObject(app.getTestVersion());
					if (obj.has("id")) {
						appId = Long.parseLong(obj.getString("id"));
						getDataFromNet();
					} else {
						util.open(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		}
	}
	
	// Same as openRecomendApp, but reads from hotData.
	private void openHotApp(int position) {
		if (position != -1) {
			CacheApp app = hotData.get(position);
			AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
			if (app.getType() != 5) {
				try {
					if(Urls.TargetType == ConfigConstant.ClientType_suda){
						if(Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed){
							Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
						}
					}
					JSONObject obj = new JSONObject(app.getTestVersion());
					if (obj.has("id")) {
						appId = Long.parseLong(obj.getString("id"));
						getDataFromNet();
					} else {
						util.open(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		}
	}

	// The visible part of apps and the backing list of appAdapter.
	private List<MicroApp> appsShow = new ArrayList<MicroApp>();
	private int indexAppTotal;
	// Static, so the collapsed or expanded state outlives adapter instances.
	private static boolean isClose = true;

	// Reorders the adapter built over appsShow and copies the result into apps. The order is then
	// saved through ReorderUtil. Drags start only after the list is fully expanded, so no app is
	// lost in the copy.
	private DragSortGridView.OnReorderingListener dragSortListener = new DragSortGridView.OnReorderingListener() {

		@Override
		public void onReordering(int from, int to) {
			appAdapter.reorder(from, to);
			if (apps != null) {
				apps.clear();
				apps.addAll(appsShow);
			}
			ReorderUtil.getInstance().reorder(appsShow);
		}
	};

	// Reorders through collectAdapter and saves collectData through ReorderUtil. No visible copy
	// is involved.
	private DragSortGridView.OnReorderingListener collectSortListener = new DragSortGridView.OnReorderingListener() {

		@Override
		public void onReordering(int from, int to) {
			collectAdapter.reorder(from, to);
			ReorderUtil.getInstance().reorder(collectData);
		}
	};

	// Used only below Honeycomb. A long press on any item except the add entry asks to delete that
	// app.
	private AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {

			boolean result = false;
			final MicroApp item = apps.get(arg2);
			if (!(item.isLast())) {
				delAppClickListener(item);
				result = true;
			}

			return result;
		}
	};
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			openMicroApp(position);
		}
	};

	// Posts the appId field to the app details service. When the result is "1", it fills the
	// cached app with that id, or a new CacheApp if none is stored, from "data" and opens it. Any
	// other result logs "reason".
	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		params.put("id", appId);
		SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject response) {
						try {
							if (response != null) {
								String result = response.getString("result");
								if (result.equals("1")) {
									JSONObject object = response
											.getJSONObject("data");
									try {
										cappDao = dbHelper.getCacheAppDao();
										testapp = cappDao.queryForId(appId);
									} catch (SQLException e1) {
										e1.printStackTrace();
										SeuLogUtil.error(e1);
									}
									// When the database read fails, testapp keeps its previous
									// value, or stays null and is replaced by a new object.
									if (testapp == null) {
										testapp = new CacheApp();
									}
									JSONObjectUtil.setApp(object, testapp);
									AppCollectUtil util = AppCollectUtil
											.getInstance(mCtx);
									util.open(testapp);
								} else {
									SeuLogUtil.error(TAG,
											response.getString("reason"));
								}

							}
						} catch (JSONException e) {
							SeuLogUtil.error(e);
						}

						super.onSuccess(arg0, arg1, response);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	// Installs the pending update through a shared default-mode instance. Success posts
	// AppUpdateEvent "ok", and failure hides the card's update bar.
	private void updateIndexCard(final UpdateApp app,
			final ItemIndexUpdateLayout updateView) {
		AppOperationUtil util = AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_DEFAULT);
		util.setInstallListener(new AppInstallListener() {
			@Override
			public void onInstallSuccess() {
				AppUpdateEvent event = new AppUpdateEvent("ok");
				BusProvider.getInstance().post(event);
			}

			@Override
			public void onInstallFailure() {
				super.onInstallFailure();
				updateView.setVisibility(View.GONE);
			}

		}).doUpdateApp(app);
	}
}
