/*
 * Shows news columns as swipeable tabs, built from a local ORMLite table of NavigationRss rows and
 * refreshed from the server when needed. onCreate sets up the pager, tab strip and action bar,
 * then initData starts MyReadTask, which reads the table on a background thread. Its onPostExecute
 * either calls getDataFromNet or fills rssColumns and lets renderIndicator build one
 * NewsIndexFragment per column. Server results are written back by MyInsertDBTask or
 * MyUpdateDBTask, and each starts a new MyReadTask when it finishes, so the tabs are redrawn from
 * the database. needQueryOnNet keeps that read-fetch-write cycle from repeating.
 */
package com.minonix.iportal.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.astuetz.PagerSlidingTabStrip;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.OauthLoginActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.SeuActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends SudyActivity {
	private ViewPager pager;
	private static NewsFragment newsFragment;
	private PagerSlidingTabStrip indicator;
	/**
	 * Pager pages keyed by position 0..n-1, filled by renderIndicator. The adapter's getItem and
	 * getItemPosition read from it, so its keys must line up with the indexes in rssColumns.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private ColumnFragmentAdapter adapter;
	private DBHelper dbHelper;
	private Dao<NavigationRss, Long> navRssDao;
	/**
	 * Columns in tab order. The adapter takes its page count and titles from this list, so it must
	 * never hold more entries than fragments has pages.
	 */
	private List<NavigationRss> rssColumns = new ArrayList<NavigationRss>();
	/**
	 * True when the next MyReadTask may go to the network. getDataFromNet and updateDataFromNet
	 * set it to false, so the read that follows their database write uses local rows and does not
	 * fetch again.
	 */
	public boolean needQueryOnNet = true;

	private Dao<RssOption, Long> rssOptionDao;

	private LinearLayout emptyLayout;
	private GifMovieView emptyView;
	private SeuActionBarView barView;

	private long userId;
	/**
	 * Column passed in through the intent. renderIndicator either selects its existing tab or
	 * inserts it as the first tab.
	 */
	private NavigationRss tempRss;
	/**
	 * Blocks a second logout while one is running. It is reset in both onDone and onFail, so a
	 * failed logout can be retried.
	 */
	private boolean isExiting = false;

	/**
	 * Creates the helper lazily. onDestroy closes it and sets it to null, so a later call gets a
	 * fresh instance.
	 */
	private DBHelper getHelper() {

		if (dbHelper == null) {

			dbHelper = DBHelper.getInstance(activity);
		}

		return dbHelper;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fragment_news);
		fragments.clear();
		tempRss = (NavigationRss) getIntent().getSerializableExtra("tempRss");
		pager = (ViewPager) findViewById(R.id.fragment_view_pager);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.fragment_pager_sliding);
		indicator.setTextSize(UICommonUtil.sp2px(activity, 16));
		adapter = new ColumnFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(pageChangeListener);
		dynamicAddSkinEnableView(indicator, "pstsIndicatorColor", R.color.actionbar_bg_normal);
		dynamicAddSkinEnableView(indicator, "pstsSelectedTextColor", R.color.actionbar_bg_normal);
		initActionBar();
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyView = (GifMovieView) findViewById(R.id.empty_gif_view);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		// The loading animation stays visible until MyReadTask hides it or swaps it for the
		// no-data image.
		emptyLayout.setVisibility(View.VISIBLE);
		ImageView iv = (ImageView) findViewById(R.id.fragment_select_column);
		
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Column editing needs a logged-in user. Anyone else is sent to login first.
				if (MainActivity.isLogin) {
					Intent intent = new Intent(activity, RssColumnEditActivity.class);
					startActivityForResult(intent, SettingManager.EditRssColumn_ForResult);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
				} else {
					SeuMobileUtil.startLoginActivityForResult(NewsActivity.this);
				}
			}
		});
		if (Urls.NaviShowType == ConfigConstant.NaviShowType_Need) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		// If initData throws, the error is only logged, and the screen keeps showing the loading
		// animation.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

	}

	/**
	 * The logout handler calls this again, so every step here must be safe to repeat. It resets
	 * texts, listeners and colours to match the current login state.
	 */
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		RelativeLayout action_common_two=  (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two,"background",R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar,"background",R.drawable.app_bg);
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText(getResources().getString(R.string.shtvu_news));
		TextView leftView = (TextView) findViewById(R.id.left_actionbar_text_base);
		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		// Both branches attach the same listener. The listener checks the login state at click
		// time, so only the label depends on the state here.
		if (Urls.IndexBarType == ConfigConstant.IndexBarType_NotNeed) {
			if (MainActivity.isLogin) {
				leftView.setText("登出");
				leftView.setOnClickListener(leftListener);
			} else {
				leftView.setText("登录");
				leftView.setOnClickListener(leftListener);
			}
		}
		if (Urls.TargetType == ConfigConstant.ClientType_Inner49) {
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setOnClickListener(rightLisrener);
			dynamicAddSkinEnableView(rightActionBar,"background",R.drawable.app_bg);
			gifMovieView.setVisibility(View.VISIBLE);
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.search));
		}
		// When getInitBarNum returns 0, an alternate colour scheme replaces the skinned background
		// and the search icon.
		if (SettingManager.getInitBarNum(activity) == 0l) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView red_back = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			red_back.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			leftView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.red_search));
		}

	}

	/**
	 * When logged in, this logs out through ExitUtil, then rebuilds the action bar and reloads
	 * with needQueryOnNet set to true. When logged out, it opens login for a result, which
	 * onActivityResult handles.
	 */
	private View.OnClickListener leftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (MainActivity.isLogin) {
				if (!isExiting) {
					isExiting = true;
					ExitUtil exitUtil = new ExitUtil(activity);
					exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
						@Override
						public void onDone() {
							isExiting = false;
							initActionBar();
							needQueryOnNet = true;
							try {
								initData();
							} catch (Exception e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
						}

						@Override
						public void onFail() {
							isExiting = false;
						}
					});
					exitUtil.exitClear(userId);
				}
			} else {
				Intent intent = new Intent(activity, OauthLoginActivity.class);
				startActivityForResult(intent, SettingManager.LoginActivity_ForResult);
			}
		}
	};
	private View.OnClickListener rightLisrener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, NewsArticleSearchActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Only RESULT_OK reloads anything. A cancelled edit or login leaves the current tabs as they
	 * are.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回成功
		if (resultCode == RESULT_OK) {
			if (requestCode == SettingManager.EditRssColumn_ForResult) {
				try {
					RssColumnEditActivity.needRefresh = false;
					needQueryOnNet = true;
					// Both lists are emptied and notifyDataSetChanged is called before the adapter
					// is reattached. The count then drops to 0, and getItemPosition returns
					// POSITION_NONE for every old page, so stale fragments are dropped before
					// initData refills the lists.
					fragments.clear();
					rssColumns.clear();
					adapter.notifyDataSetChanged();
					pager.setAdapter(adapter);
					indicator.setViewPager(pager);
					indicator.notifyDataSetChanged();
					initData();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			} else if (requestCode == SettingManager.LoginActivity_ForResult) {
				needQueryOnNet = true;
				try {
					initData();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * On API 16 and later, the read runs on a new cached thread pool instead of the default serial
	 * executor, so it does not wait behind other AsyncTasks in the app. Older versions use plain
	 * execute().
	 */
	private void initData() throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			new MyReadTask().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Chooses the tab to select. For example, if rssColumns has three entries and tempRss matches
	 * the one at position 2, the loop counts up to 2 and breaks, so tab 2 is selected. If no entry
	 * matches, index resets to 0 and tempRss is inserted at the front, which shifts every other
	 * column one place to the right.
	 */
	private void renderIndicator() {

		int index = 0;
		if (tempRss != null) {
			// 如果列表中已有该栏目，就不再添加临时栏目
			boolean isInList = false;
			for (NavigationRss rss : rssColumns) {

				if (rss.getColumnId() == tempRss.getColumnId() && rss.getSiteId() == tempRss.getSiteId()) {
					isInList = true;
					break;
				}
				index++;
			}

			if (!isInList) {
				index = 0;
				rssColumns.add(0, tempRss);
			}

			getIntent().removeExtra("tempRss");
		}

		// Runs after any insertion of tempRss, so fragment keys match the final order of
		// rssColumns.
		for (int i = 0; i < rssColumns.size(); i++) {

			NewsIndexFragment fragement = NewsIndexFragment.newInstance(
					rssColumns.get(i).getSiteId(), rssColumns.get(i).getColumnId(), rssColumns.get(i).getLinkUrl());
			fragments.put(i, fragement);
		}
		pager.setCurrentItem(index);
		indicator.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 非重要数据以静默方式进行加载
	 */
	private void getDataFromNet() {
		// Logged-in users fetch their own navigation list. Everyone else gets the system list.
		String Url = Urls.GetSysNavigationRss_URL;
		if (MainActivity.isLogin) {
			Url = Urls.GetNavigationRss_URL;
		}
		// Cleared before the request, so the MyReadTask started by onFailure or by MyInsertDBTask
		// shows local rows instead of fetching again.
		needQueryOnNet = false;
		RequestParams params = new RequestParams();
		params.setNeedLogin(MainActivity.isLogin);
		SeuHttpClient.getClient().get(Url, params, new SudyJsonHttpResponseHandler() {

			// On a failed request, the screen falls back to whatever the local table holds.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					new MyReadTask().execute();
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				// The fetch time is saved before the result is checked. MyReadTask compares this
				// time with its ten-minute window, so even a rejected response delays the next
				// fetch.
				PreferenceUtil.getInstance(activity).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time,
						System.currentTimeMillis());
				if (response != null) {
					try {
						// The server reports success with the string "1" in "result". Any other
						// value shows the no-data state and logs "reason".
						if (response.getString("result").equals("1")) {

							JSONObject jsonData = response.getJSONObject("data");
							String ifSysUpdate = jsonData.getString("update");
							List<NavigationRss> rsss = new ArrayList<NavigationRss>();
							JSONArray data = jsonData.getJSONArray("subs");
							for (int i = 0; i < data.length(); i++) {
								NavigationRss c = new NavigationRss();
								JSONObject object = data.getJSONObject(i);
								if (object == null || object.length() == 0)
									continue;
								c.setId(object.getLong("id"));
								c.setName(object.getString("columnName"));
								// "type" and "sort" are read as strings and parsed to ints.
								c.setQueryType(Integer.parseInt(object.getString("type").toString()));
								c.setColumnId(object.getLong("columnId"));
								c.setSiteId(object.getLong("siteId"));
								c.setSort(Integer.parseInt(object.getString("sort").toString()));
								if (object.has("linkUrl"))
									c.setLinkUrl(object.getString("linkUrl"));
								rsss.add(c);
							}

							// Replaces the stored list with rsss and then re-reads it. This runs
							// before the dialog below, so the new tabs appear whether or not the
							// user accepts the sync.
							new MyInsertDBTask().execute(rsss);
							// An "update" value of "1" means the system subscriptions changed.
							// Confirming the dialog calls updateDataFromNet.
							if(ifSysUpdate.equals("1")){
								AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
									
									@Override
									public void onConfirm() {
										updateDataFromNet();

									}
								}, new String[] { "系统订阅有更新，是否立即同步？" });
							}
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
							emptyView.setMovieResource(R.drawable.no_data);
							pager.setVisibility(View.INVISIBLE);
							SeuLogUtil.error(NewsActivity.this.TAG, response.getString("reason"));
						}

					} catch (JSONException e) {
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

	/**
	 * 如果有更新，那么修改数据库
	 */
	private void updateDataFromNet() {
		// Fetches both the navigation columns ("navigate") and the subscription options ("subs")
		// and hands them to MyUpdateDBTask. This request is always sent with login required.
		String url = Urls.UpdateSysRssColumns_URL;
		needQueryOnNet = false;
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				if (response != null) {
					try {

						if (response.getString("result").equals("1")) {

							JSONObject jsonData = response.getJSONObject("data");
							// 解析navigate内容
							JSONArray dataNav = jsonData.getJSONArray("navigate");
							List<NavigationRss> navv = new ArrayList<NavigationRss>();
							for (int i = 0; i < dataNav.length(); i++) {
								NavigationRss nav = new NavigationRss();
								JSONObject object = dataNav.getJSONObject(i);
								if (object == null || object.length() == 0)
									continue;
								nav.setId(object.getLong("id"));
								nav.setName(object.getString("name"));
								nav.setIconUrl(object.getString("iconUrl"));
								nav.setQueryType(Integer.parseInt(object.getString("type").toString()));
								nav.setColumnId(object.getLong("columnId"));
								nav.setSiteId(object.getLong("siteId"));
								nav.setSort(Integer.parseInt(object.getString("sort").toString()));
								if (object.has("linkUrl"))
									nav.setLinkUrl(object.getString("linkUrl"));
								navv.add(nav);
							}
							// 解析subs 内容
							JSONArray dataopp = jsonData.getJSONArray("subs");
							List<RssOption> opp = new ArrayList<RssOption>();
							for (int i = 0; i < dataopp.length(); i++) {
								RssOption op = new RssOption();
								JSONObject object = dataopp.getJSONObject(i);
								if (object == null || object.length() == 0)
									continue;
								// ID格式为 id,type，以免订阅和未订阅出现相同ID的情况
								op.setId(object.getLong("id") + "," + object.getString("type"));
								op.setColumnName(object.getString("name"));
								op.setColumnType(Integer.parseInt(object.getString("type").toString()));
								op.setColumnId(object.getLong("columnId"));
								op.setSiteId(object.getLong("siteId"));
								opp.add(op);
							}
							// Argument order matters: MyUpdateDBTask reads option[0] as the
							// navigation list and option[1] as the options list.
							new MyUpdateDBTask().execute(navv, opp);
						} else {
							SeuLogUtil.error(getClass().getName(), response.getString("reason"));
						}

					} catch (JSONException e) {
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

	/**
	 * Empties the NavigationRss table and fills it with the fetched list. onPostExecute starts a
	 * new read even when the write threw, in which case the read may find an empty table.
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<NavigationRss>> {

		@Override
		protected List<NavigationRss> doInBackground(Object... option) {

			List<NavigationRss> navv = (List<NavigationRss>) option[0];
			try {
				// The table is cleared first, so afterwards it holds only the server's list and no
				// leftover rows.
				TableUtils.clearTable(getHelper().getConnectionSource(), NavigationRss.class);
				navRssDao = getHelper().getNavRssDao();
				insertDB(navv);

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

			return navv;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(List<NavigationRss> result) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				new MyReadTask().execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same flow as MyInsertDBTask, but it replaces both the NavigationRss and RssOption tables
	 * before re-reading the columns.
	 */
	class MyUpdateDBTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... option) {

			List<NavigationRss> navv = (List<NavigationRss>) option[0];
			List<RssOption> opp = (List<RssOption>) option[1];
			try {
				TableUtils.clearTable(getHelper().getConnectionSource(), NavigationRss.class);
				navRssDao = getHelper().getNavRssDao();
				TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
				rssOptionDao = getHelper().getRssOptionDao();
				updateDB(navv, opp);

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

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				new MyReadTask().execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the columns in two queries. First come rows with queryType "1", in the database's
	 * default order. Then come all other rows, sorted by ascending sort. Both queries skip id 0.
	 * For example, rows (type 1, sort 5), (type 2, sort 3) and (type 2, sort 1) come out in the
	 * order sort 5, sort 1, sort 3.
	 */
	class MyReadTask extends AsyncTask<Object, Integer, List<NavigationRss>> {

		@Override
		protected List<NavigationRss> doInBackground(Object... params) {
			List<NavigationRss> rsss = new ArrayList<NavigationRss>();
			try {
				navRssDao = getHelper().getNavRssDao();
				// 首先将类型为1的数值查出来
				QueryBuilder<NavigationRss, Long> builder1 = navRssDao.queryBuilder();
				rsss = builder1.where().eq("queryType", "1").and().ne("id", 0).query();
				// 再将不是类型1的数据查出来
				QueryBuilder<NavigationRss, Long> builder2 = navRssDao.queryBuilder();
				builder2.orderBy("sort", true);
				List<NavigationRss> rss2 = builder2.where().ne("queryType", "1").and().ne("id", 0).query();
				rsss.addAll(rss2);
				
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			// If a query throws, this returns whatever was read so far, possibly an empty list.
			return rsss;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(List<NavigationRss> result) {
			// Fetches from the network only when all of these hold: needQueryOnNet is true, a
			// network is available, and either the last fetch was more than ten minutes ago (per
			// DateUtil.isInTenMinutes) or the table is empty. Otherwise the local result is shown.
			// For example, with a fetch three minutes ago and five stored rows, the local rows are
			// used.
			long lastTime = PreferenceUtil.getInstance(activity).queryCacheUserLong(SeuMobileUtil.Navigation_Rss_Column_Time);
			// The list is cleared and the adapter notified before the branch, so the pager shows
			// no pages while a network fetch is pending.
			rssColumns.clear();
			adapter.notifyDataSetChanged();
			if (needQueryOnNet && NetWorkHelper.isNetworkAvailable(activity)
					&& (!DateUtil.isInTenMinutes(lastTime) || result.size() == 0)) {
				getDataFromNet();
			} else {
				rssColumns.addAll(result);
				if (rssColumns != null && rssColumns.size() > 0) {
					renderIndicator();
					emptyLayout.setVisibility(View.GONE);
					pager.setVisibility(View.VISIBLE);
				} else {
					// Still called on an empty result so that a pending temporary column can be
					// added and shown. fragments is cleared first, so old pages are dropped before
					// the temporary page is built.
					fragments.clear();
					renderIndicator();
					emptyLayout.setVisibility(View.VISIBLE);
					emptyView.setMovieResource(R.drawable.no_data);
					pager.setVisibility(View.INVISIBLE);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Inserts every row through one ORMLite batch call. navRssDao must already be set by the
	 * caller, as MyInsertDBTask does.
	 */
	private void insertDB(final List<NavigationRss> navv) throws Exception {
		navRssDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (NavigationRss n : navv) {
					navRssDao.create(n);
				}
				return null;
			}
		});

	}

	/**
	 * Runs two separate batches, one per table. If the second batch throws, the navigation rows
	 * from the first are already written.
	 */
	private void updateDB(final List<NavigationRss> navv, final List<RssOption> opp) throws Exception {
		navRssDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (NavigationRss n : navv) {
					navRssDao.create(n);
				}
				return null;
			}
		});

		rssOptionDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (RssOption o : opp) {
					rssOptionDao.create(o);
				}
				return null;
			}
		});
	}

	/**
	 * Serves the pages in fragments and the titles in rssColumns. A position with no fragment key
	 * gets null from getItem.
	 */
	private class ColumnFragmentAdapter extends FragmentStatePagerAdapter {
		public ColumnFragmentAdapter(FragmentManager fm) {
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
		 * Returns the fragment's current index, or POSITION_NONE when it is gone. For example,
		 * after fragments.clear() every old page gets -1 from indexOfValue, so the pager destroys
		 * it. The index equals the position only because renderIndicator uses keys 0..n-1 with no
		 * gaps.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = fragments.indexOfValue((Fragment) object);
			return index == -1 ? POSITION_NONE : index;
		}
	}

}
