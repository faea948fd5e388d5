/*
 * Lists the sites an article can be published to and handles the user's pick. When started with
 * "from" equal to "1", the pick is returned to the caller; otherwise PublishArticleActivity is
 * opened. onCreate reads the last fetch time and starts a task that reads cached sites sorted by
 * "sort". If the cache is still fresh, or a network query already ran, those rows go into the list
 * behind the adapter. Otherwise the sites are requested from the server, the table is cleared and
 * refilled in one batch, and the read task runs again. needQueryOnNet limits this cycle to one
 * network request per activity instance.
 */
package com.minonix.iportal.app.publisharticle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.PublishSiteAdapter;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSiteSelectActivity extends SudyActivity {
	private List<Site> data = new ArrayList<Site>(); // 数据
	private PublishSiteAdapter adapter;
	private DBHelper dbHelper = null;
	private DisplayImageOptions options; // 显示图片的配置
	private Dao<Site, Long> siteDao = null;
	private boolean needQueryOnNet = true;
	private long refreshTime = 0;
	private String from = "";
	private GifMovieView emptyView;

	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabs_news_layout);
		linearLayout.setVisibility(View.GONE);
		from = this.getIntent().getStringExtra("from");
		// This is the time saved by the last successful site request. It decides in MyReadTask
		// whether the cache is used or refetched.
		refreshTime = PreferenceUtil.getInstance(getApplicationContext()).queryCacheUserLong(SeuMobileUtil.Article_Site_Select_Time);
		// 重置站点选择的缓存时间
		PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Site_Select_Time, 0l);
		initActionBar();
		try {
			// The read task's onPostExecute runs on the UI thread after onCreate returns, so the
			// adapter and emptyView created below already exist when it uses them.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

		final ListView listview = (ListView) findViewById(R.id.siteListView);
		// 创建图片显示配置参数
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.imgload_news) // 资源ID
				.showImageOnLoading(R.drawable.imgload_news) // 资源ID
				.showImageOnFail(R.drawable.imgload_news) // 资源ID
				.cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();

		adapter = new PublishSiteAdapter(this, data, options);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemListener);

		emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listview, R.drawable.iportal_loading);
		
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// position indexes the data list that the read task refills. The site's id and name
			// travel as "siteId" and "siteName" in both branches.
			Site site = data.get(position);
			long siteId = site.getId();
			// 作为选择结果返回给调用方
			if(from != null && from.equals("1")){
				Intent data = new Intent();
				data.putExtra("siteId", siteId);
				data.putExtra("siteName", site.getSiteName());
				setResult(Activity.RESULT_OK, data);
				exitActivity();
			}else{
				// 传值siteId(没有传标题)，跳转到发表文章的界面
				Intent intent = new Intent(ArticleSiteSelectActivity.this, PublishArticleActivity.class);
				intent.putExtra("siteId", siteId);
				intent.putExtra("siteName", site.getSiteName());
				startActivity(intent);
			}
		}
	};


	@Override
	public void onResume() {
		super.onResume();

		// Image loading paused in onPause is resumed here, so list icons only load while the
		// screen is active.
		ImageLoader.getInstance().resume();
	}

	@Override
	public void onPause() {
		super.onPause();

		ImageLoader.getInstance().pause();
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	/**
	 * 初始化actionbar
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
		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		layout.setOnClickListener(backListener);
		dynamicAddSkinEnableView(layout, "background", R.drawable.app_bg);

		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("站点选择");
			// When getInitBarNum returns 0, the bar, both side areas and the title switch to the
			// alternate colours, and the back icon is replaced.
			if(SettingManager.getInitBarNum(activity) == 0){
				action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
				layout.setBackgroundColor(getResources().getColor(R.color.suda_bg));
				ImageView leftFun_actionbar_base = (ImageView) findViewById(R.id.leftFun_actionbar_base);
				leftFun_actionbar_base.setImageResource(R.drawable.red_back);

				textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
				LinearLayout right = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
				right.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			}
	}

	public void exitActivity() {
		finish();
		// 设置界面显示完成动画
		overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
	}

	private void initData() throws Exception {
		// The read task also fetches the DAO itself, so this assignment mainly makes siteDao
		// available early.
		siteDao = getHelper().getSiteDao();
		MyReadTask task = new MyReadTask();
		task.execute();
	}

	// back事件
	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * 从网上获取数据
	 */
	private void getDataFromNet() {
		// The flag is cleared before the request is sent. Even if the request fails, the next read
		// task shows the cache instead of fetching again.
		needQueryOnNet = false;
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().get(Urls.Article_Site_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				// 更新此次信息获取时间
				PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Article_Site_Select_Time, System.currentTimeMillis());
				if (jsonObject != null) {
					try {
						String result = jsonObject.getString("result");
						// Only result "1" is parsed; any other value logs the "reason" field
						// instead.
						if (result.equals("1")) {
							JSONArray array = jsonObject.getJSONArray("data");
							// This local list shadows the field. The displayed list only changes
							// when the read task reruns after the insert.
							List<Site> data = new ArrayList<Site>();
							// Each element must have id, iconUrl and name. One missing key throws
							// JSONException, which skips the whole insert, so the old cache stays.
							for (int i = 0; i < array.length(); i++) {
								Site site = new Site();
								JSONObject siteJson = array.getJSONObject(i);
								site.setId(siteJson.getLong("id"));
								site.setIconUrl(siteJson.getString("iconUrl"));
								site.setSiteName(siteJson.getString("name"));
								data.add(site);
							}
							// 将数据缓存存储到本地
							MyInsertDBTask insertDBTask = new MyInsertDBTask();

							// The list is written off the UI thread; MyInsertDBTask clears the
							// table first.
							insertDBTask.execute(data);
						} else {
							SeuLogUtil.error(TAG, jsonObject.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
				super.onFailure(statusCode, headers, throwable, jsonObject);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * 插入数据库表中
	 *
	 * @param datas
	 * @throws Exception
	 */
	private void insertDB(final List<Site> datas) throws Exception {
		// All creates share one batch. create (not createOrUpdate) is used because MyInsertDBTask
		// has already emptied the table.
		siteDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (Site site : datas) {
					siteDao.create(site);
				}
				return null;
			}
		});
	}

	private void render() {
		// Only notifies the adapter; the data list must already hold the rows to show.
		adapter.notifyDataSetChanged();
	}

	class MyReadTask extends AsyncTask<Object, Integer, List<Site>> {

		@Override
		protected List<Site> doInBackground(Object... params) {
			List<Site> data = new ArrayList<Site>();
			try {
				siteDao = getHelper().getSiteDao();
				// The query sorts ascending by "sort". On an exception the empty list created
				// above is returned, so the screen shows the no-data image.
				data = siteDao.queryBuilder().orderBy("sort", true).query();

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

			return data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Site> result) {
			// The list is cleared in both branches. On the network branch it stays empty, showing
			// the loading view, until the refill triggers another read.
			data.clear();
			// On a first open with a stale time, needQueryOnNet is true, so the request is sent.
			// After the insert, the rerun finds needQueryOnNet false and shows the rows regardless
			// of the time.
			if (DateUtil.isInTenMinutes(refreshTime) || !needQueryOnNet) {
				// An empty cache swaps the empty view's animation to the no-permission image
				// before the empty list is added.
				if(result == null || result.size() == 0){
					emptyView.setMovieResource(R.drawable.no_perm);
				}
				data.addAll(result);
			} else {
				getDataFromNet();
			}
			render();
			super.onPostExecute(result);
		}

	}

	class MyInsertDBTask extends AsyncTask<Object, Integer, List<Site>> {

		@Override
		protected List<Site> doInBackground(Object... params) {
			// Unchecked cast of the list that getDataFromNet passed to execute.
			List<Site> datas = (List) params[0];

			try {
				// Every existing row is deleted first, so after a successful insert the table
				// holds exactly the latest server list.
				TableUtils.clearTable(getHelper().getConnectionSource(), Site.class);
				siteDao = getHelper().getSiteDao();
				insertDB(datas);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return datas;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Site> result) {
			// Rereads the table to show the new rows. needQueryOnNet is already false, so this
			// does not trigger another request.
			MyReadTask task = new MyReadTask();
			task.execute();
			super.onPostExecute(result);
		}

	}
}
