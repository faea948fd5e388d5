/*
 * Shows news columns as tabs over a ViewPager, with one NewsIndexFragment per column built from
 * that column's site id, column id and link URL. MyReadTask loads the current user's visible
 * columns from a local ORMLite table. It either renders those rows or, when the cache is empty or
 * stale, fetches the list from one of two server endpoints. Fetched rows are written by
 * MyInsertDBTask or MyUpdateDBTask, and each of these ends by running MyReadTask again. rssColumns
 * and the fragments SparseArray are shared state kept index-aligned, and the adapter reads both.
 * curPositions tracks the selected tab across taps, swipes, reloads and any column passed in the
 * activity's "tempRss" intent extra.
 */
package com.minonix.iportal.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.search.SingleSearchActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewsFragment extends SudyFragment{

	public NBSTraceUnit _nbs_trace;
	private MainActivity activity;
	private SkinSlidingTabLayout indicator;
	private ViewPager viewPager;
	private ImageView iv;
	private ColumnFragmentAdapter adapter;
	/**
	 * Keyed by tab position and filled only by renderIndicator. Callers clear it before a rebuild
	 * so that no entry survives past the new list size.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<>();
	/**
	 * Columns in tab order. The adapter's page count and titles come from this list, so it must
	 * have the same size as fragments.
	 */
	private List<NavigationRss> rssColumns = new ArrayList<>();

	private GifMovieView emptyView;
	private LinearLayout emptyLayout;

	/**
	 * Id returned by a column edit screen. renderIndicator selects the tab whose column id equals
	 * it.
	 */
	private String selectId;
	/**
	 * Starts true so the first read may go to the network. Every fetch method sets it false before
	 * requesting, so the MyReadTask started after the fetch renders the stored rows instead of
	 * fetching again.
	 */
	public boolean needQueryOnNet = true;

	/**
	 * onActivityResult reloads only when this is true, and resets it to false.
	 */
	public static boolean RssColumnEdited = false;
	/**
	 * Index into rssColumns of the selected tab. It is updated by tab taps, page swipes and the
	 * tempRss placement.
	 */
	public int curPositions = 0;
	private ImageView searchIv;

	private DBHelper dbHelper;
	private Dao<NavigationRss, Long> navRssDao;
	private Toolbar toolbar;
	private Dao<RssOption, Long> rssOptionDao;
	/**
	 * Column handed in through the activity intent. Once placed among the tabs, the extra is
	 * removed from the intent.
	 */
	private NavigationRss tempRss;

	/**
	 * Lazily fetches the shared DBHelper for the host activity, so onAttach must have set activity
	 * before any database task runs.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(activity);
			}
		return dbHelper;
	}

	public NewsFragment() {
		super();
	}

	public static NewsFragment newInstance() {
		NewsFragment fragment = new NewsFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MainActivity, otherwise this cast throws ClassCastException.
		activity = (MainActivity) context;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			GSYVideoManager.onResume();
			tempRss = (NavigationRss) activity.getIntent().getSerializableExtra("tempRss");
			// Toolbar colour is reapplied on every show because the image-toolbar preference may
			// have changed while hidden.
			if(!PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
				toolbar.setBackgroundResource(R.color.primaryColor);
			}else{
				toolbar.setBackgroundResource(R.color.toum_color);

			}
			long lastFetchTime = PreferenceUtil.getInstance(activity).queryCacheUserLong(SeuMobileUtil.Navigation_Rss_Column_Time);
			boolean isRefresh = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isRefreshNews);
			if (isRefresh || !DateUtil.isInThreetyMinutes(lastFetchTime)) {
				// The flag is cleared before the request, so one setting of it causes exactly one
				// forced refetch.
				PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNews, false);
				if (Urls.NewsType == ConfigConstant.NewsType_New) {
					getNewTypeDataFromNet();
				} else {
					getDataFromNet();
				}
			} else {
				// The loop counts the columns before the first one with the same column id and
				// site id. For example, a match at the third column leaves curPositions at 2. With
				// no match it ends at rssColumns.size() and is reset below.
				if (tempRss != null) {
					curPositions = 0;
					boolean isExist = false;
					for (NavigationRss rss : rssColumns) {
						if (rss.getColumnId() == tempRss.getColumnId() && rss.getSiteId() == tempRss.getSiteId()) {
							isExist = true;
							break;
						}
						curPositions ++;
					}
					if (!isExist) {
						curPositions = 0;
						// The new column is put first, and fragments is cleared so that
						// renderIndicator rebuilds every page at its shifted index.
						rssColumns.add(0, tempRss);
						fragments.clear();
						renderIndicator();
					} else {
						adapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
						indicator.setCurrentTab(curPositions);
					}
					// Removing the extra stops later shows from placing the same column again.
					activity.getIntent().removeExtra("tempRss");
				} else {
					adapter.notifyDataSetChanged();
					indicator.notifyDataSetChanged();
					indicator.setCurrentTab(curPositions);
				}
			}
		} else {
			GSYVideoManager.onPause();
			// initData runs with tempRss already null, so MyReadTask does not put the column back
			// in.
			if (tempRss != null) {
				curPositions = 0;
				tempRss = null;
				initData();
			}
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Map<String, Object> map = new HashMap<>();
		map.put("className", "NewsFragment");
		map.put("eventId", "news");
		map.put("value", "资讯模块");

		// Reports an analytics event each time this fragment's view is created.
		MobclickAgent.onEventObject(activity, "news", map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.minonix.iportal.news.NewsFragment",container);
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		// Read before initView, because initView starts MyReadTask and its onPostExecute uses
		// tempRss.
		tempRss = (NavigationRss) activity.getIntent().getSerializableExtra("tempRss");
		initView(view);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.news.NewsFragment");
		return view;
	}

	private void initView(View view) {
		toolbar = (Toolbar) view.findViewById(R.id.toolbar_img);
		if(!PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
			toolbar.setBackgroundResource(R.color.primaryColor);
		}
		TextView name= (TextView) view.findViewById(R.id.title_name);
		// Client types other than these two keep the title text from the layout.
		if(Urls.TargetType == ConfigConstant.ClientType_jluzh){
			name.setText("校园News");
		}else if(Urls.TargetType == ConfigConstant.ClientType_luas){
			name.setText("学院资讯");

		}
		searchIv = (ImageView) view.findViewById(R.id.news_search_iv);
		if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
			searchIv.setVisibility(View.VISIBLE);
			searchIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					Intent intent = new Intent(getContext(), SingleSearchActivity.class);
					intent.putExtra("category", "2");
					startActivity(intent);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		// Both tab styles assign indicator and iv, each to its own views, so later code works the
		// same whichever style is built. The numbers are the selected and unselected text sizes.
		if(Urls.NewsNavigationBarStyle == ConfigConstant.News_Navigation_Suda_Style){
			view.findViewById(R.id.tab_old).setVisibility(View.GONE);
			view.findViewById(R.id.tab_new).setVisibility(View.VISIBLE);
			indicator = (SkinSlidingTabLayout)view.findViewById(R.id.tab_suda);
			iv = (ImageView) view.findViewById(R.id.fragment_select_column_suda);
			indicator.setTextSelectedAndUnSelectSize(17,15);
		}else{
			view.findViewById(R.id.tab_old).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tab_new).setVisibility(View.GONE);
			indicator = (SkinSlidingTabLayout) view.findViewById(R.id.tl_2);
			iv = (ImageView) view.findViewById(R.id.fragment_select_column);
			indicator.setTextSelectedAndUnSelectSize(16,14);
		}
		viewPager = (ViewPager) view.findViewById(R.id.fragment_view_pager);

		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		emptyView = (GifMovieView) view.findViewById(R.id.empty_gif_view);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		adapter = new ColumnFragmentAdapter(getChildFragmentManager());

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		indicator.setViewPager(viewPager);
		indicator.setDifferentTextSize(true);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		// The loading animation stays visible until MyReadTask's onPostExecute hides it or swaps
		// it for the empty tip.
		emptyLayout.setVisibility(View.VISIBLE);

		// Opens the column editor for the active news type, passing the id of the selected column.
		// curPositions must be a valid index whenever rssColumns is non-empty. The result comes
		// back through onActivityResult.
		iv.setOnClickListener(v -> {
			if (Urls.NewsType == ConfigConstant.NewsType_New) {
				Intent intent = new Intent(activity, NewsColumnEditActivity.class);
				if (rssColumns != null && rssColumns.size() != 0) {
					intent.putExtra("selectId", rssColumns.get(curPositions).getId());
				}
				startActivityForResult(intent, SettingManager.EditRssColumn_ForResult);
			} else {
				Intent intent = new Intent(activity, RssColumnEditActivity.class);
				if (rssColumns != null && rssColumns.size() != 0) {
					intent.putExtra("selectId", rssColumns.get(curPositions).getId());
				}
				startActivityForResult(intent, SettingManager.EditRssColumn_ForResult);
			}
		});

		if (Urls.NaviShowType == ConfigConstant.NaviShowType_Need) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

		// Tab taps set curPositions and the page. pageChangeListener does the same for swipes, so
		// both paths keep them in step.
		indicator.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				curPositions = position;
				indicator.setCurrentTab(position);
				viewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});

		// A failure to start the first load is logged, and the view is still returned with the
		// loading layout shown.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

	}

	/**
	 * On newer API levels the read task runs on a new cached pool rather than AsyncTask's default
	 * executor. Each call creates its own pool.
	 */
	private void initData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
		else
			new MyReadTask().execute();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Reloads only after the column editor reports a change. The returned selectId is used
			// by the next renderIndicator.
			if (requestCode == SettingManager.EditRssColumn_ForResult && RssColumnEdited) {
				RssColumnEdited = false;
				selectId = data.getStringExtra("selectId");
				initData();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Fetches the column list from the older endpoint, using the system list when no user is
	 * logged in. On failure it falls back to a database read, which renders stored rows because
	 * needQueryOnNet is already false.
	 */
	private void getDataFromNet() {
		String url = Urls.GetNavigationRss_URL;
		if (SeuMobileUtil.getCurrentUser() == null) {
			url = Urls.GetSysNavigationRss_URL;
		}

		needQueryOnNet = false;
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
				else
					new MyReadTask().execute();

				super.onFailure(statusCode, headers, throwable, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The fetch time is saved on every success callback, even when result is not "1",
				// and this timestamp drives both staleness checks.
				PreferenceUtil.getInstance(activity).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, System.currentTimeMillis());
				try {
					if (response != null) {
						Log.e("newsdebug","资讯接口返回:"+(response instanceof JSONObject?NBSJSONObjectInstrumentation.toString(response):response.toString()));
						// Result "1" means the list is usable. Any other result shows the empty
						// tip, hides the pager and logs the server's reason.
						if (response.getString("result").equals("1")) {

							JSONObject jsonData = response.getJSONObject("data");
							String updateStatus =  jsonData.getString("update");
							List<NavigationRss> navs = new ArrayList<>();
							JSONArray rssArray = jsonData.getJSONArray("subs");

							// Each non-empty object in "subs" becomes one column. A missing key
							// throws JSONException, which ends parsing in the outer catch, so
							// nothing is saved.
							for (int i = 0; i < rssArray.length(); i++) {
								NavigationRss rss = new NavigationRss();
								JSONObject json = rssArray.getJSONObject(i);
								if (json == null || json.length() == 0)
									continue;

								rss.setId(json.getLong("id"));
								rss.setName(json.getString("columnName"));
								rss.setQueryType(Integer.parseInt(json.getString("type").toString()));
								rss.setColumnId(json.getLong("columnId"));
								rss.setSiteId(json.getLong("siteId"));
								rss.setIsShowNav(1);
								rss.setUserId(SeuMobileUtil.getCurrentUserId());


								//已经有保存的排序就不用
								List<NavigationRss> rsslist = new ArrayList<NavigationRss>();
								// Looks up a stored row keyed by the current user id joined to the
								// server id with "_". setSort is called only when none is found,
								// so a stored order is not replaced by the server's.
								try {
									navRssDao = getHelper().getNavRssDao();
									QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
									qb.orderBy("sort", true);
									Where<NavigationRss, Long> queryBuilder1 = qb.where().ne("id", 0);
									queryBuilder1.and().eq("id", SeuMobileUtil.getCurrentUserId() + "_" + json.getLong("id"));
									rsslist = queryBuilder1.query();
								} catch (Exception e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
								if(rsslist.size()==0)
									rss.setSort(Integer.parseInt(json.getString("sort").toString()));
								if (json.has("linkUrl"))
									rss.setLinkUrl(json.getString("linkUrl"));
								navs.add(rss);
							}
							// Writing happens off the main thread, and the insert task rereads and
							// renders once it finishes.
							new MyInsertDBTask().execute(navs);
							// When the server flags "update" as "1", the user is asked to confirm
							// before updateDataFromNet runs.
							if(updateStatus.equals("1") ){
								AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
									@Override
									public void onConfirm() {

										updateDataFromNet();

									}
								},"系统订阅有更新，是否立即同步？");
							}
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							emptyView.setMovieResource(R.drawable.newstip);
							viewPager.setVisibility(View.INVISIBLE);
							SeuLogUtil.error("TAG", response.getString("reason"));
						}
					}
				} catch (JSONException e) {
					SeuLogUtil.error(e);
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}


	/**
	 * 新版本资讯接口
	 */
	private void getNewTypeDataFromNet() {
		String url = Urls.QueryAnonymousSubsUrl;
		if (SeuMobileUtil.getCurrentUser() != null) {

			url = Urls.QuerySubsUrl;
		}
		needQueryOnNet = false;
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		// For this client type the request carries an empty siteId parameter.
		if (Urls.TargetType == ConfigConstant.ClientType_suda){
			params.put("siteId","");
		}
		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
				else
					new MyReadTask().execute();

				super.onFailure(statusCode, headers, throwable, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				PreferenceUtil.getInstance(activity).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, System.currentTimeMillis());
				try {
					if (response != null) {
						if (response.getString("result").equals("1")) {
							JSONObject jsonData = response.getJSONObject("data");

							List<NavigationRss> navs = new ArrayList<>();
							JSONArray rssArray = jsonData.getJSONArray("subs");

							for (int i = 0; i < rssArray.length(); i++) {
								NavigationRss rss = new NavigationRss();
								JSONObject json = rssArray.getJSONObject(i);
								if (json == null || json.length() == 0)
									continue;

								rss.setId(json.getLong("columnId"));
								rss.setName(json.getString("columnName"));
								// Maps the server type to queryType. For a logged-in user, type 1
								// becomes 2 and any other type becomes 0. Anonymous columns are
								// always 1.
								if (SeuMobileUtil.getCurrentUser() != null)
									rss.setQueryType(Integer.parseInt(json.getString("type").toString()) == 1 ? 2 : 0);
								else
									rss.setQueryType(1);
								rss.setColumnId(json.getLong("columnId"));
								rss.setSiteId(json.getLong("siteId"));
								rss.setIsShowNav(1);
								rss.setUserId(SeuMobileUtil.getCurrentUserId());


								//已经有保存的排序就不用
								List<NavigationRss> rsslist = new ArrayList<NavigationRss>();
								try {
									navRssDao = getHelper().getNavRssDao();
									QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
									qb.orderBy("sort", true);
									Where<NavigationRss, Long> queryBuilder1 = qb.where().ne("id", 0);
									// The stored-row lookup reads the "id" key, while the row's
									// own id came from "columnId".
									queryBuilder1.and().eq("id", SeuMobileUtil.getCurrentUserId() + "_" + json.getLong("id"));
									rsslist = queryBuilder1.query();
								} catch (Exception e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
								// Takes the server's sort only when no stored row exists and
								// "sort" is present. Otherwise the array index is used, so the
								// third item gets sort 2.
								if (rsslist.size() == 0 && json.has("sort"))
									rss.setSort(Integer.parseInt(json.getString("sort").toString()));
								else
									rss.setSort(i);
								if (json.has("linkUrl"))
									rss.setLinkUrl(json.getString("linkUrl"));
								navs.add(rss);
							}
							// For this news type, MyInsertDBTask clears the whole column table
							// before inserting this list.
							new MyInsertDBTask().execute(navs);
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							emptyView.setMovieResource(R.drawable.newstip);
							viewPager.setVisibility(View.INVISIBLE);
							SeuLogUtil.error("TAG", response.getString("reason"));
						}
					}
				} catch (JSONException e) {
					SeuLogUtil.error(e);
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}


	/**
	 * Fetches updated system columns and options after the user confirms. A failure only reaches
	 * the base handler, so no reread happens and the current tabs stay as they are.
	 */
	private void updateDataFromNet() {
		String url = Urls.UpdateSysRssColumns_URL;

		needQueryOnNet = false;
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {

				super.onFailure(statusCode, headers, throwable, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null) {
						if (response.getString("result").equals("1")) {

							JSONObject jsonData = response.getJSONObject("data");
							// "navigate" becomes the tab columns and "subs" becomes RssOption
							// rows. Both lists are handed together to MyUpdateDBTask.
							JSONArray navigateArray = jsonData.getJSONArray("navigate");

							List<NavigationRss> navrss = new ArrayList<>();
							JSONArray rssArray = navigateArray;
							for (int i = 0; i < rssArray.length(); i++) {
								NavigationRss rss = new NavigationRss();
								JSONObject json = navigateArray.getJSONObject(i);
								if (json == null || json.length() == 0)
									continue;

								rss.setId(json.getLong("id"));
								rss.setName(json.getString("name"));
								rss.setQueryType(Integer.parseInt(json.getString("type").toString()));
								rss.setColumnId(json.getLong("columnId"));
								rss.setSiteId(json.getLong("siteId"));
								rss.setUserId(SeuMobileUtil.getCurrentUserId());


								//已经有保存的排序就不用
								List<NavigationRss> rsslist = new ArrayList<NavigationRss>();
								try {
									navRssDao = getHelper().getNavRssDao();
									QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
									qb.orderBy("sort", true);
									Where<NavigationRss, Long> queryBuilder1 = qb.where().ne("id", 0);
									queryBuilder1.and().eq("id", SeuMobileUtil.getCurrentUserId() + "_" + json.getLong("id"));
									rsslist = queryBuilder1.query();
								} catch (Exception e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
								// As in the other fetchers, the server sort is applied only when
								// no row is stored under the user-and-id key.
								if(rsslist.size()==0)
									rss.setSort(Integer.parseInt(json.getString("sort").toString()));
								if (json.has("linkUrl"))
									rss.setLinkUrl(json.getString("linkUrl"));
								navrss.add(rss);
							}

							JSONArray subArray = jsonData.getJSONArray("subs");
							List<RssOption> options = new ArrayList<>();

							for (int i = 0; i < subArray.length(); i++) {
								RssOption rss = new RssOption();
								JSONObject json = subArray.getJSONObject(i);
								if (json == null || json.length() == 0)
									continue;

								rss.setId(json.getLong("id"));
								rss.setColumnName(json.getString("name"));

								rss.setColumnType(Integer.parseInt(json.getString("type").toString()));
								rss.setColumnId(json.getLong("columnId"));
								rss.setSiteId(json.getLong("siteId"));
								rss.setUserId(SeuMobileUtil.getCurrentUserId());
								options.add(rss);
							}
							new MyUpdateDBTask().execute(navrss, options);
						} else {
							SeuLogUtil.error(getActivity().getClass().getName(), response.getString("reason"));
						}
					}
				} catch (JSONException e) {
					SeuLogUtil.error(e);
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Both batches use create, not createOrUpdate. The caller therefore first deletes the column
	 * rows it replaces and clears the option table, and it must set navRssDao and rssOptionDao
	 * beforehand.
	 */
	private void updateDB(final List<NavigationRss> navv, final List<RssOption> opp) throws Exception {
		navRssDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (NavigationRss oneRss : navv) {
					navRssDao.create(oneRss);
				}
				return null;
			}
		});


		rssOptionDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (RssOption oneRss : opp) {
					rssOptionDao.create(oneRss);
				}
				return null;
			}
		});
	}

	/**
	 * createOrUpdate replaces any row with the same id, so a refetched column overwrites its
	 * stored copy instead of failing.
	 */
	private void insertDB(final List<NavigationRss> navv) throws Exception {
		navRssDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (NavigationRss oneRss : navv) {
					navRssDao.createOrUpdate(oneRss);
				}
				return null;
			}
		});


	}


	/**
	 * Puts one NewsIndexFragment into fragments at each column's index and moves curPositions to
	 * the column matching selectId, if any. It then notifies the adapter and indicator and selects
	 * curPositions. It does not clear fragments, so callers do that first.
	 */
	private void renderIndicator() {
		for (int i = 0; i < rssColumns.size(); i++) {
			NewsIndexFragment fragment = NewsIndexFragment.newInstance(
					rssColumns.get(i).getSiteId(),
					rssColumns.get(i).getColumnId(), rssColumns.get(i).getLinkUrl());
			fragments.put(i, fragment);
			if (selectId != null && !selectId.equals("") && rssColumns.get(i).getId().equals(selectId)) {
				curPositions = i;
			}
		}
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		indicator.setCurrentTab(curPositions);
	}

	/**
	 * In the background, queries rows with a nonzero id, isShowNav 1 and the current user id. Rows
	 * are ordered by sort except for the newer news type, which keeps database order. On the main
	 * thread, onPostExecute either renders them or starts a network fetch.
	 */
	class MyReadTask extends AsyncTask<Object, Integer, List<NavigationRss>> {

		@Override
		protected List<NavigationRss> doInBackground(Object... params) {
			List<NavigationRss> rssList = new ArrayList<>();

			try {
				navRssDao = getHelper().getNavRssDao();
				QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
				if (Urls.NewsType != ConfigConstant.NewsType_New) {
					qb.orderBy("sort", true);
				}
				Where<NavigationRss, Long> queryBuilder = qb.where().ne("id", 0);
				// userId is compared as a string built from the current user id.
				queryBuilder.and().eq("isShowNav", 1).and().eq("userId", "" + SeuMobileUtil.getCurrentUserId());

				rssList = queryBuilder.query();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return rssList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<NavigationRss> rssList) {
			long lastFetchTime = PreferenceUtil.getInstance(activity).queryCacheUserLong(SeuMobileUtil.Navigation_Rss_Column_Time);
			// Clearing and notifying before the list is refilled makes the pager drop its old
			// pages, even if the new list has the same size.
			rssColumns.clear();
			fragments.clear();
			adapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
			// Renders stored rows when the network was already queried, no network is available,
			// or DateUtil.isInTenMinutes accepts the last fetch time and rows exist. For example,
			// a first open online with an empty table fetches. The read after that fetch renders,
			// because needQueryOnNet is then false.
			if (!needQueryOnNet || !NetWorkHelper.isNetworkAvailable(activity) || (DateUtil.isInTenMinutes(lastFetchTime) && rssList.size() != 0)) {
				rssColumns.addAll(rssList);
				if (tempRss != null) {
					boolean isExist = false;
					// curPositions is counted up from 0. With no match
					// it is reset and the intent column goes first.
					curPositions = 0;
					for (NavigationRss rss : rssColumns) {
						if (rss.getColumnId() == tempRss.getColumnId() && rss.getSiteId() == tempRss.getSiteId()) {
							isExist = true;
							break;
						}
						curPositions ++;
					}
					if (!isExist) {
						curPositions = 0;
						rssColumns.add(0, tempRss);
					}
					activity.getIntent().removeExtra("tempRss");
				}
				// With no columns, renderIndicator still runs so that the adapter and indicator
				// see the empty list before the tip is shown.
				if (rssColumns != null && rssColumns.size() > 0) {
					renderIndicator();
					emptyLayout.setVisibility(View.GONE);
					viewPager.setVisibility(View.VISIBLE);

				} else {
					renderIndicator();
					fragments.clear();
					emptyLayout.setVisibility(View.VISIBLE);
					emptyView.setMovieResource(R.drawable.newstip);
					viewPager.setVisibility(View.INVISIBLE);

					super.onPostExecute(rssList);
					return;
				}
			} else {
				// The fetch path chosen here ends in another MyReadTask through the insert task or
				// the failure fallback.
				if (Urls.NewsType == ConfigConstant.NewsType_New) {
					getNewTypeDataFromNet();
				} else {
					getDataFromNet();
				}
			}
		}
	}

	/**
	 * Replaces stored columns with the fetched list, then starts a fresh read. The newer news type
	 * wipes the whole table. The older one deletes only rows whose queryType is neither 2 nor 3,
	 * so those kinds survive the refresh.
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<NavigationRss>> {

		@Override
		protected List<NavigationRss> doInBackground(Object... params) {
			List<NavigationRss> navVR = (List<NavigationRss>) params[0];


			try {
				if (Urls.NewsType == ConfigConstant.NewsType_New) {
					TableUtils.clearTable(getHelper().getConnectionSource(), NavigationRss.class);
				} else {
					List<NavigationRss> rssList = new ArrayList<>();
					try {
						navRssDao = getHelper().getNavRssDao();
						QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
						qb.orderBy("sort", true);
						Where<NavigationRss, Long> where = qb.where();

						rssList = where.ne("queryType", 2).and().ne("queryType", 3).query();
						for (NavigationRss rss : rssList) {
							navRssDao.delete(rss);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}

				insertDB(navVR);

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

			// The list is returned even if writing failed, and the reread then shows whatever the
			// table holds.
			return navVR;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<NavigationRss> rssList) {


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
			else
				new MyReadTask().execute();




			super.onPostExecute(rssList);
		}
	}




	/**
	 * Deletes column rows whose queryType is neither 2 nor 3 and empties the RssOption table. It
	 * then recreates both from the update response through updateDB and rereads once done.
	 */
	class MyUpdateDBTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			List<NavigationRss> navrss = (List<NavigationRss>) params[0];
			List<RssOption> options = (List<RssOption>) params[1];



			try {
				List<NavigationRss> rssList = new ArrayList<>();
				navRssDao = getHelper().getNavRssDao();
				QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
				qb.orderBy("sort", true);
				Where<NavigationRss, Long> where = qb.where();

				rssList = where.ne("queryType", 2).and().ne("queryType", 3).query();
				for (NavigationRss rss : rssList) {
					navRssDao.delete(rss);
				}

				navRssDao = getHelper().getNavRssDao();
				// rssOptionDao is assigned here, before updateDB needs it.
				TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
				rssOptionDao = getHelper().getRssOptionDao();

				updateDB(navrss, options);

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}


			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
			else
				new MyReadTask().execute();

			super.onPostExecute(result);
		}
	}

	/**
	 * Swipes update curPositions and the indicator, matching what a tab tap does.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int selPosition, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int selPosition) {
			NBSActionInstrumentation.onPageSelectedEnter(selPosition, this);
			curPositions = selPosition;
			indicator.setCurrentTab(curPositions);
			NBSActionInstrumentation.onPageSelectedExit();
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}
	};


	/**
	 * Pages come from fragments and titles from rssColumns, so both must hold the same indices
	 * whenever the pager queries them.
	 */
	private class ColumnFragmentAdapter extends FragmentStatePagerAdapter {
		ColumnFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return rssColumns.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return rssColumns.get(position).getName();
		}

		/**
		 * Returns the fragment's current index in fragments, or POSITION_NONE once it is gone.
		 * After fragments is cleared and rebuilt, old page objects are absent, so
		 * notifyDataSetChanged makes the pager drop and recreate them. The index equals the key
		 * because keys are filled as 0 to size minus 1.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = fragments.indexOfValue((Fragment) object);
			return index != -1 ? index : POSITION_NONE;
		}
	}

	/**
	 * This and the lifecycle overrides below wrap the normal calls in performance-tracing hooks
	 * and add no other behaviour.
	 */
	@Override
	public void onCreate(Bundle arg0) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(arg0);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.news.NewsFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.news.NewsFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.news.NewsFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.news.NewsFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
