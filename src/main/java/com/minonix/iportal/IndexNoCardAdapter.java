/*
 * Builds the home screen list, one row per component, each row a horizontal scroll frame whose
 * front layer holds a news pager, an app grid, a network status panel, a web page or a plugin
 * widget. A row is built once per component id and registered with Util; later getView calls reuse
 * it and only re-bind news or app data. The static apps list is shared by the grid adapter, the
 * click and long-click handlers and the sort-saving thread, and each removal or reorder notifies
 * both the grid adapter and this adapter. Web and plugin rows first build signed URL parameters,
 * which can require fetching an app validation code from the server before the page loads.
 */
package com.minonix.iportal;

import com.minonix.iportal.app.AppAddActivity;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.index.IndexImageIndicatorApapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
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
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.homepage.HomePageArticle;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.AutoScrollUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.IntentPath;
import com.minonix.iportal.util.NetWorkUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.SystemConfigUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.Util;
import com.minonix.iportal.view.DragReorderListener;
import com.minonix.iportal.view.DragSortGridView;
import com.minonix.iportal.view.IndexViewPager;
import com.minonix.iportal.view.ItemIndexUpdateLayout;
import com.minonix.iportal.view.MyHorizontalScrollView;
import com.minonix.iportal.widget.WidgetClassLoader;
import com.minonix.iportal.widget.WidgetContext;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.viewpagerindicator.RoundCirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class IndexNoCardAdapter extends BaseAdapter {

	// View type values 0 to 6, which getItemViewType returns and getViewTypeCount must cover;
	// adding a type means raising that count.
	private final static int Type_Msg = 0;
	private final static int Type_News = 1;
	private final static int Type_App = 2;
	private final static int Type_Pending = 3;
	private final static int Type_URL = 4;
	private final static int Type_NativeApp = 5;
	private final static int Type_LocalHtml = 6;

	private List<Component> components;
	// Static lists shared by every instance and read when rows are bound; apps is also handed to
	// each new IndexAppAdapter, so it must be changed only together with a notifyDataSetChanged on
	// that adapter.
	public static List<HomePageArticle> indexArticles = new ArrayList<HomePageArticle>();
	public static List<MicroApp> apps = new ArrayList<MicroApp>();

	// Instance kept by getInstance and replaced only under the conditions described there.
	private static IndexNoCardAdapter adapter;

	private MainActivity mCtx;
	public static boolean isClose = true;
	private SherlockFragment fragment;

	private IndexImageIndicatorApapter imageAdapter;
	// Rebuilt on every setAppData call, so the handlers below always act on the adapter of the
	// most recently bound grid.
	private IndexAppAdapter appAdapter;
	private DBHelper dbHelper;
	private Dao<MicroApp, Long> appDao;

	// The last grid bound in setAppData; dragSortListener reads its adapter to apply a reorder.
	private GridView mGridView;

	// Flag and thread handle shared between dragSortListener and runnable, which saves the app
	// sort order off the UI thread.
	private boolean mStopThread = false;
	private Thread mThread;

	/**
	 * 应用点击事件
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		// Used only when smallVersionHoneycomb is true. Position indexes apps directly, so the
		// grid must be bound to the same list.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			{
				final MicroApp app = apps.get(position);
				AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
				// The listener is set before opening so that a failed open or a delete removes the
				// app from apps and refreshes both adapters.
				util.setOpenListener(new AppOpenListener() {

					public void onOpenFailure() {
						AppOperationUtil.uninstallApp(app, mCtx);
						apps.remove(app);
						appAdapter.notifyDataSetChanged();
						notifyDataSetChanged();
					}

					@Override
					public void onDelete() {
						apps.remove(app);
						appAdapter.notifyDataSetChanged();
						notifyDataSetChanged();
					}
				});
				// Type 5 entries are not opened; only the one flagged isLast starts
				// AppAddActivity, and it does so through the activity, not the fragment.
				if (app.getType() != 5) {
					util.openAppMethod(app);
				} else {
					if (app.isLast()) {
						Intent intent = new Intent(mCtx,
								AppAddActivity.class);
						mCtx.startActivityForResult(intent, SettingManager.IndexAppAddActivity_ForResult);
					}
				}
			}
		}
	};

	/**
	 * 长按应用删除
	 */
	private AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {
		// Long press asks to remove an app; the isLast entry cannot be removed, and returning
		// false leaves that long press unconsumed.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean result = false;
			final MicroApp item = apps.get(position);
			if (!item.isLast()) {
				delAppClickListener(item);
				result = true;
			}
			return result;
		}
	};

	// The inflater is created here even though its field is declared further down; every row
	// builder depends on it.
	public IndexNoCardAdapter(SherlockFragment fragment, MainActivity ctx,
			List<Component> datas, DBHelper dbHelper) {
		super();
		this.mCtx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.components = datas;
		this.dbHelper = dbHelper;
		this.fragment = fragment;
	}

	// Returns a single shared adapter. A new one is built only when none exists yet, the current
	// one has no components, or the activity has changed. Otherwise the fragment, data and helper
	// passed in are ignored, so callers should use setFragment to update the fragment.
	public static IndexNoCardAdapter getInstance(SherlockFragment fragment,
			MainActivity mca, List<Component> datas, DBHelper dbHelper) {
		if (adapter == null) {
			adapter = new IndexNoCardAdapter(fragment, mca, datas, dbHelper);
		} else {
			if (adapter.getCount() == 0 || adapter.mCtx != mca) {
				adapter = new IndexNoCardAdapter(fragment, mca, datas, dbHelper);
			}
		}
		return adapter;
	}

	// Lets a reused instance target the current fragment, which gridAppClick uses to start
	// AppAddActivity.
	public void setFragment(SherlockFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return components.size();
	}

	@Override
	public Object getItem(int position) {
		return components.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Component ids double as list ids, as keys into the Util view cache, and as the fixed ids
		// that getItemViewType maps.
		return components.get(position).getId();
	}

	private LayoutInflater inflater;

	@Override
	public int getViewTypeCount() {
		// One slot per Type_ constant, values 0 through 6.
		return 7;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
		super.registerDataSetObserver(arg0);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
		// A null observer is ignored instead of being passed to the base class.
		if (arg0 != null) {
			super.unregisterDataSetObserver(arg0);
		}
	}

	// Fixed ids are checked first: 2 is messages, 1 is news, 3 is apps and 4 is pending. After
	// that the component type decides. If nothing matches, ITEM_VIEW_TYPE_IGNORE is returned, so
	// the view is not recycled.
	@Override
	public int getItemViewType(int position) {
		int result = AdapterView.ITEM_VIEW_TYPE_IGNORE;
		Component component = components.get(position);
		if (component.getId() == 2L) {
			result = Type_Msg;
		} else if (component.getId() == 1L) {
			result = Type_News;
		} else if (component.getId() == 3L) {
			result = Type_App;
		} else if (component.getId() == 4L) {
			result = Type_Pending;
		} else if (component.getType() == Component.Component_UrlType) {
			result = Type_URL;
		} else if (component.getType() == Component.Component_nativeType) {
			result = Type_NativeApp;
		} else if (component.getType() == Component.Component_LocalHtmlType) {
			result = Type_LocalHtml;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed along but not used; reuse comes from the Util cache keyed by
		// component id.
		Component component = components.get(position);
		return generatorView(position, component, convertView);
	}

	private View generatorView(int position, Component compoment,
			View convertView) {
		return generatorPreView(position, compoment);

	}

	private View generatorPreView(int position, Component component) {
		View view;
		// On a cache hit, only news and app rows are re-bound; URL, plugin and pending rows come
		// back as first built, so their page, widget or network text is not refreshed here.
		if (Util.containsKey(component.getId())) {
			view = Util.get(component.getId());
			IndexHolder holder = (IndexHolder) view.getTag();
			if (getItemViewType(position) == Type_News) {
				setNewsData(holder);
			} else if (getItemViewType(position) == Type_App) {
				setAppData(holder);
			}
		} else {
			// 新建
			IndexHolder holder = new IndexHolder();
			View v;
			// Inflated without a parent; the list attaches the returned view itself.
			view = inflater.inflate(R.layout.item_horizontal_scrollview, null);
			holder.mScrollView = (MyHorizontalScrollView) view
					.findViewById(R.id.frame);
			holder.mFront = (ViewGroup) view.findViewById(R.id.front);

			// Type 1 components are built by getPreView, which handles news, apps and pending.
			// Every other type goes to getUrlView. Either path can return null when the view type
			// matches none of the branches, and an empty view is used then.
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
			// A view can have only one parent, so a view that is still attached has its
			// LinearLayout parent emptied before addView; otherwise the front layer is emptied so
			// that exactly one content view stays in it.
			if (v.getParent() != null) {
				if (v.getParent() instanceof LinearLayout) {
					((LinearLayout) v.getParent()).removeAllViews();
				}
			} else {
				holder.mFront.removeAllViews();
			}

			holder.mFront.addView(v, 0);
			view.setTag(holder);
			// Registers the row so the next getView for this id takes the cache branch above.
			Util.addView(component.getId(), holder.mScrollView);
			holder.mScrollView.setCanOperate(false);
		}
		return view;
	}

	// Builds the content for the fixed-id rows; a Type_Msg position matches none of the branches
	// and returns null.
	private View getPreView(int position, Component component, IndexHolder holder) {
		View view = null;
		if (getItemViewType(position) == Type_News) {
			view = inflater.inflate(R.layout.index_imageindicator, null);
			holder.mPager = (IndexViewPager) view
					.findViewById(R.id.imageview_pager_index);
			holder.mIndicator = (RoundCirclePageIndicator) view
					.findViewById(R.id.imageview_indicator_index);
			holder.mIndicator = (RoundCirclePageIndicator) view
					.findViewById(R.id.imageview_indicator_index);
			holder.appInfo_layout = (LinearLayout) view
					.findViewById(R.id.user_info_layout);
			holder.titleView = (TextView) view.findViewById(R.id.user_info_name);
			holder.showMoreView = (TextView) view
					.findViewById(R.id.user_info_org);
			holder.gridView = (GridView) view.findViewById(R.id.appInfo_index);
			LinearLayout gridLayout = (LinearLayout) view
					.findViewById(R.id.appInfo_index_layout);
			// The user info header and its grid show only when Urls.TargetType equals
			// ClientType_simc, and are hidden for every other client type.
			if (Urls.TargetType == ConfigConstant.ClientType_simc) {
				holder.appInfo_layout.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.VISIBLE);
			} else {
				holder.appInfo_layout.setVisibility(View.GONE);
				gridLayout.setVisibility(View.GONE);
			}
			setNewsData(holder);
		} else if (getItemViewType(position) == Type_App) {
			// setAppData casts this grid to DragSortGridView unless smallVersionHoneycomb is true,
			// so the two layouts must match that split.
			int cols = SeuMobileUtil.getIndexAppCols(mCtx);
			if (SeuMobileAppliaction.smallVersionHoneycomb()) {
				view = inflater.inflate(R.layout.index_small_no_card_app, null);
			} else {
				view = inflater.inflate(R.layout.index_no_card_app, null);
			}
			holder.gridView = (GridView) view.findViewById(R.id.appInfo_index);
			holder.gridView.setNumColumns(cols);
			setAppData(holder);
		} else if (getItemViewType(position) == Type_Pending) {
			// The pending panel is filled once with the current network type and Wi-Fi name;
			// because the row is cached, these texts keep their first values.
			view = inflater.inflate(R.layout.index_remark, null);

			holder.wifiSetTextView = (TextView) view
					.findViewById(R.id.wifi_state_set);
			holder.networkTypeTextView = (TextView) view
					.findViewById(R.id.network_type);
			holder.networkNameTextView = (TextView) view
					.findViewById(R.id.network_name);
			holder.accountBindStateTextView = (TextView) view
					.findViewById(R.id.account_bind_state);
			holder.connectNetworkStateTextView = (TextView) view
					.findViewById(R.id.connect_network_state);
			holder.loginTimeTextView = (TextView) view
					.findViewById(R.id.login_time);
			holder.networkTypeTextView.setText(NetWorkUtil
					.getCurrentNetworkType(mCtx));
			holder.networkNameTextView.setText(NetWorkUtil.getWifiName(mCtx));
			// 网络情况
			holder.networkTypeTextView.setText(NetWorkUtil
					.getCurrentNetworkType(mCtx));
			// wifi情况
			holder.networkNameTextView.setText(NetWorkUtil.getWifiName(mCtx));

		}

		return view;
	}

	/**
	 * 通过回调获取链接参数，必要时先获取应用验证码
	 * 
	 * @param component
	 * @param success
	 */
	private void constructUrlParams(final Component component,
			final OnGetParamMapSuccess success) {

		// Anonymous apps get parameters right away. Other apps fetch a validation code only when
		// no valid stored code with a valid timestamp exists and the app is not trusted anonymous;
		// in every other case parameters are built at once. The fetch is asynchronous, so success
		// may run after this method returns.
		final MicroApp app = AppOperationUtil.load(component.getAppId());
		if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) {
			success.onSucess(true, constructUrlParams(app, component));
		} else {
			boolean getCodeNow = true;
			if (SettingManager.containsValidCode(mCtx, app)
					&& DateUtil.isValidTimeStamp(mCtx, app)) {
				getCodeNow = false;
			}
			if (getCodeNow
					&& app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
				getAppValidCode(app, new OnGetAppValidateCodeSuccess() {

					public void onSucess(boolean result) {
						if (result) {
							success.onSucess(true,
									constructUrlParams(app, component));
						} else {
							success.onSucess(false, null);
						}
					}
				});
			} else {
				success.onSucess(true, constructUrlParams(app, component));
			}
		}
	}

	// Records a visit statistic every time parameters are built, then starts from the signed
	// parameter set for the app.
	private ParameterMap constructUrlParams(MicroApp app, Component component) {
		AppOperationUtil.saveVisitStatistic(app, mCtx);
		ParameterMap params = SeuMobileUtil.buildSignUrlParam(mCtx, app);
		if (app.getType() == MicroApp.AppType_NativeApk) {

			// For native APK apps, the key and value pairs parsed from the component's main URL
			// are merged into the signed parameters; if building them throws, the error is logged
			// and a toast shown, and the parameters are still returned.
			IntentPath intentPath = AppOperationUtil.getIntentPath(component
					.getMainUrl());
			ComponentName componentName = new ComponentName(
					app.getInstallUrl(), intentPath.getName());
			try {

				Intent intent = new Intent();
				intent.setComponent(componentName);

				if (intentPath.getParams() != null) {
					Set<String> set = intentPath.getParams().keySet();
					Iterator<String> iter = set.iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
						params.putParameter(key,
								intentPath.getParams().get(key));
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

	// Requests a validation code for the app. With no current user it reports failure at once
	// without any network call.
	public void getAppValidCode(final MicroApp app,
			final OnGetAppValidateCodeSuccess success) {
		RequestParams params = new RequestParams();
		User user = SeuMobileUtil.getCurrentUser();
		if (user == null) {
			success.onSucess(false);
			return;
		}
		params.put("id", app.getId());
		params.put("userId", user.getId());
		params.put("uxid", user.getUxid());
		params.put("group", SystemConfigUtil.getInstance(mCtx).getAppOpenType());
		params.put("device", SeuMobileUtil.getUserSerialNoMd5(mCtx));
		params.setNeedLogin(true);
		params.put("ip", SeuUtil.getIp(mCtx));
		SeuHttpClient.getClient().post(Urls.Get_App_Valid_Code, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						success.onSucess(false);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								// Only a result of "1" counts as success. The data object is
								// cached under the app id, "_code_" and the user id, for example
								// "12_code_5" for app 12 and user 5. Any other result or a JSON
								// parse error reports failure.
								if (response.getString("result").equals("1")) {
									JSONObject obj = response
											.getJSONObject("data");
									User user = SeuMobileUtil
											.getCurrentUser();
									if (user == null) {
										// Keeps the cache key buildable if the user was cleared
										// while the request was in flight.
										user = new User();
									}
									PreferenceUtil.getInstance(mCtx)
											.saveCacheSys(
													app.getId() + "_code_"
															+ user.getId(),
													obj.toString());
									success.onSucess(true);
								} else {
									SeuLogUtil.error(this.toString(),
											response.getString("reason"));
									success.onSucess(false);
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
								success.onSucess(false);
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

	// URL and local HTML rows share one web view layout with zoom controls, wide viewport and
	// overview mode turned off, and no touch focus so the list keeps scrolling.
	private View getUrlView(int position, final Component component, IndexHolder holder) {
		View view = null;

		if (getItemViewType(position) == Type_URL
				|| getItemViewType(position) == Type_LocalHtml) {
			view = inflater.inflate(R.layout.index_url_componment, null);
			final SeuWebView webview = (SeuWebView) view
					.findViewById(R.id.index_url_webview);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.getSettings().setUseWideViewPort(false);
			webview.getSettings().setLoadWithOverviewMode(false);
			webview.setFocusableInTouchMode(false);
			holder.webView = webview;
			ItemIndexUpdateLayout updateView = (ItemIndexUpdateLayout) view
					.findViewById(R.id.update);
			updateView.setVisibility(View.GONE);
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
						JSAddress address = new JSAddress("w",
								String.valueOf(component.getId()));
						webview.loadUrl(url + params.toString(),
								address.toString());
					}
				}
			});

			// A height of 0 keeps the layout's own height; any other value is taken as dp and
			// converted to pixels.
			if (component.getHeight() != 0) {
				int height = UICommonUtil.dp2px(mCtx, component.getHeight());
				holder.webView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, height));
			}
		}

		if (getItemViewType(position) == Type_NativeApp) {

			// 这里去处理原生插件的加载
			String filePath = SettingManager.getSettingsManager(mCtx)
					.getAppDirectory(component.getAppId())
					+ File.separator
					+ "widgets.jar";

			File file = new File(filePath);
			// Native widgets are loaded from widgets.jar in the app's directory. If that file is
			// missing, a text view is shown instead. If loading throws, view stays null and no
			// height is set below.
			if (file.exists()) {

				try {
					WidgetContext widgetContext = new WidgetContext(mCtx,
							component.getAppId() + "");
					// The widget is created from the component's main URL first; the URL's
					// parameters and the signed intent are then placed on its WidgetContext.
					view = WidgetClassLoader.newWidget(widgetContext,
							component.getMainUrl());

					MicroApp app = AppOperationUtil.load(component.getAppId());
					IntentPath intentPath = AppOperationUtil
							.getIntentPath(component.getMainUrl());
					if (intentPath.getParams() != null) {
						Set<String> set = intentPath.getParams().keySet();
						Iterator<String> iter = set.iterator();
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

			} else {
				TextView textView = new TextView(mCtx);
				textView.setText("未找到本地化组件~~~~");
				view = textView;
			}
			// Only a non-null plugin view with a non-zero dp height gets fixed layout params.
			if (view != null && component.getHeight() != 0) {
				int height = UICommonUtil.dp2px(mCtx, component.getHeight());
				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
			}
		}

		return view;
	}

	// After confirmation, the app is cleared as an index app both through setUserAppIndex and on
	// the entity, which is then saved through the DAO. A DAO failure is only logged; the toast
	// still shows and the app still leaves the grid.
	public void delAppClickListener(final MicroApp item) {
		AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {

			@Override
			public void onConfirm() {
				AppOperationUtil.setUserAppIndex(item.getId(), false);
				item.setIsIndexApp(0);
				try {
					appDao = dbHelper.getMicroAppDao();
					appDao.update(item);
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				ToastUtil.show("移除成功");
				apps.remove(item);
				appAdapter.notifyDataSetChanged();
				notifyDataSetChanged();
			}
		}, new String[] { mCtx.getResources().getString(R.string.tip_app_delete_tip) });
	}

	/**
	 * 主页应用组件显示
	 */
	public void setAppData() {
		// Re-binds the app row through its cached view under id 3; does nothing until that row has
		// been built.
		View v = Util.get(3L);
		if (v != null) {
			IndexHolder holder = (IndexHolder) v.getTag();
			setAppData(holder);
		}
	}

	/**
	 * 主页应用组件显示
	 */

	public void setAppData(final IndexHolder holder) {
		// On newer platforms the grid is a DragSortGridView. A long press enters edit mode and
		// starts a drag carrying the position as local state, except on the last position, which
		// is not draggable. Older platforms get the plain click and long-click listeners.
		if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
			((DragSortGridView) holder.gridView).setDragReorderListener(
					R.id.del_signal_app, mDragReorderListener);
			holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@TargetApi(11)
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					boolean result;
					if (position != apps.size() - 1) {
						appAdapter.notifyEditable(true);
						notifyDataSetChanged();
						view.startDrag(null, new View.DragShadowBuilder(view),
								position, 0);
						result = true;
					} else {
						result = false;
					}
					return result;
				}
			});

		} else {
			holder.gridView.setOnItemLongClickListener(longlistener);
			holder.gridView.setOnItemClickListener(itemListener);
		}
		// A new grid adapter over the shared apps list is made on each call.
		appAdapter = new IndexAppAdapter<MicroApp>(mCtx, apps, this);
		int cols = SeuMobileUtil.getIndexAppCols(mCtx);
		int setrows = SeuMobileUtil.getIndexAppRows(mCtx);
		// Rows are the larger of the configured count and ceil(apps / cols), at 100 dp each.
		// Example: 9 apps in 4 columns give ceil(2.25) = 3; with 2 configured rows, 3 wins and the
		// grid is 300 dp tall.
		int applyrows = (int) Math.ceil((double) apps.size()
				/ Double.parseDouble(cols + ""));
		int rows = 0;
		if (setrows > applyrows) {
			rows = setrows;
		} else {
			rows = applyrows;
		}
		int maxHeight = UICommonUtil.dp2px(mCtx, 100);
		LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(rows) * (maxHeight));
		if (holder.gridView != null) {
			holder.gridView.setLayoutParams(parm);
			holder.gridView.setAdapter(appAdapter);
			if (!SeuMobileAppliaction.smallVersionHoneycomb()) {
				((DragSortGridView) holder.gridView)
						.setOnReorderingListener(dragSortListener);
			}
			mGridView = holder.gridView;
		}
	}

	// Re-binds the news row through its cached view under id 1; does nothing until that row
	// exists.
	public void setNewsData() {
		View v = Util.get(1L);
		if (v != null) {
			IndexHolder holder = (IndexHolder) v.getTag();
			setNewsData(holder);
		}

	}

	// The pager gets the shared indicator adapter every time; the indicator and auto-scroll start
	// only when there is at least one article.
	public void setNewsData(IndexHolder holder) {
		imageAdapter = IndexImageIndicatorApapter.getInstance(mCtx,
				indexArticles);
		imageAdapter.notifyDataSetChanged();
		holder.mPager.setAdapter(imageAdapter);
		if (indexArticles != null && indexArticles.size() > 0) {
			holder.mIndicator.setViewPager(holder.mPager, 0);
			holder.mIndicator.notifyDataSetChanged();
			String str_time = PreferenceUtil.getInstance(mCtx)
					.queryPersistSysString("scrollTime");
			// A stored scrollTime overrides AutoScrollUtil.SCROLL_TIME unless it is empty or "0";
			// for example "5000" sets it to 5000. A non-numeric value is logged and the previous
			// value kept.
			if (str_time != null && str_time.length() > 0
					&& !str_time.equals("0")) {
				try {
					AutoScrollUtil.SCROLL_TIME = Integer.parseInt(str_time);
				} catch (NumberFormatException e) {
					Log.e("AutoScrollUtil", "NumberFormatException"
							+ e.getMessage());
					SeuLogUtil.error(e);
				}
			}
			AutoScrollUtil.init(holder.mIndicator);
			AutoScrollUtil.start();
		}

	}

	// View references for one row, stored as the tag of the row's root; each row type fills only
	// the fields its layout has.
	public static class IndexHolder {
		MyHorizontalScrollView mScrollView;
		ViewGroup mFront;
		ViewPager mPager;
		RoundCirclePageIndicator mIndicator;
		TextView showMoreView;
		LinearLayout showMoreLayout;
		LinearLayout msg_ll1;
		LinearLayout msg_ll2;
		LinearLayout msg_ll3;
		TextView titleView;
		TextView textView1;
		TextView textView2;
		TextView textView3;
		GridView gridView;
		SeuWebView webView;
		LinearLayout appInfo_layout;

		TextView wifiSetTextView;
		TextView networkTypeTextView;
		TextView networkNameTextView;
		TextView accountBindStateTextView;
		TextView connectNetworkStateTextView;
		TextView loginTimeTextView;

	}

	// Result of constructUrlParams; params is null when result is false.
	private interface OnGetParamMapSuccess {
		void onSucess(boolean result, ParameterMap params);
	}

	// Result of getAppValidCode; true only after a code has been cached.
	private interface OnGetAppValidateCodeSuccess {
		void onSucess(boolean result);
	}

	// Drag-sort grid callbacks: a finished reorder refreshes both adapters; a click while in edit
	// mode only leaves edit mode, and otherwise opens the app.
	private DragReorderListener mDragReorderListener = new DragReorderListener() {

		@Override
		public void onReorder(int fromPosition, int toPosition) {
			appAdapter.notifyDataSetChanged();
			notifyDataSetChanged();
		}

		@Override
		public void onItemLongClicked(int position) {
		}

		@Override
		public void onItemClicked(int position) {
			if (SeuMobileAppliaction.indexAppEdit) {
				appAdapter.notifyEditable(false);

			} else {
				gridAppClick(position);
			}

		}

		@Override
		public void onEditAction(int position) {

		}

		@Override
		public void onDragEnded() {

		}
	};

	/**
	 * 应用点击事件
	 */
	private void gridAppClick(int position) {

		if (position != -1) {
			final MicroApp app = apps.get(position);

			AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
			util.setOpenListener(new AppOpenListener() {

				public void onOpenFailure() {
					AppOperationUtil.uninstallApp(app, mCtx);
					apps.remove(app);
					appAdapter.notifyDataSetChanged();
					notifyDataSetChanged();
				}

				@Override
				public void onDelete() {
					apps.remove(app);
					appAdapter.notifyDataSetChanged();
					notifyDataSetChanged();
				}
			});
			if (app.getType() != 5) {
				util.openAppMethod(app);
			} else {
				if (app.isLast()) {
					PreferenceUtil.getInstance(mCtx).savePersistSys(
							"NEED_REFRESH_INDEX", false);
					Intent intent = new Intent(mCtx, AppAddActivity.class);
					if (fragment != null) {
						fragment.startActivityForResult(intent, SettingManager.IndexAppAddActivity_ForResult);
					}
				}
			}
		}

	}

	// Applies the move to the bound grid's adapter, then starts a new thread per reorder that
	// saves the resulting order.
	private DragSortGridView.OnReorderingListener dragSortListener = new DragSortGridView.OnReorderingListener() {

		@Override
		public void onReordering(int from, int to) {
			IndexAppAdapter appView = (IndexAppAdapter) mGridView.getAdapter();
			appView.reorder(from, to);
			mStopThread = true;
			mThread = new Thread(runnable);
			mThread.start();
			mStopThread = false;
		}
	};

	// Saves a 1-based sort index for each app in the current order of apps. Type 5 entries are
	// skipped, but i still counts them, so for A, add, B the saved values are A=1 and B=3. Seeing
	// mStopThread ends the loop, clears the flag and drops the thread handle.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < apps.size(); i++) {
				if (!mStopThread) {
					MicroApp app = apps.get(i);
					if (app.getType() != 5) {
						AppOperationUtil.setUserAppIndexSort(app.getId(),
								i + 1);
					}
				} else {
					mStopThread = false;
					mThread = null;
					break;
				}
			}
		}
	};

}
