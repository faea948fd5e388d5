/*
 * Shows one article in a web view with a bottom toolbar for favoriting, sharing and choosing a
 * text size. onCreate reads the article fields from the launching intent and, when the source name
 * is missing, looks it up in the local ScienceSite table. It then builds the animations, wires the
 * toolbar and loads the URL. A favorite is added or removed on the server first, and only a "1"
 * result is copied into the local MyFavorite table on an AsyncTask. isHasFavor reads that table to
 * pick the icon and to remember the favorite id that deleteFavor sends. Scrolling slides the
 * toolbar out or in, with isHidden recording its current state.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.db.news.ScienceSite;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.shareui.JShareUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SudaScienceDetailActivity extends SudyActivity
{
	public NBSTraceUnit _nbs_trace;
	/**
	 * Id of the current user's favorite for this article. isHasFavor sets it when it finds a
	 * match, and deleteFavor sends it; it stays 0 until a match is found.
	 */
	private long id;
	/**
	 * Filled in onCreate from the current user. It limits the favorite lookup to this user and is
	 * stamped on each favorite stored locally.
	 */
	private long userId = 0;
	private String articleTitle;
	/**
	 * siteId and articleId hold the long extras as decimal strings; an absent extra reads as 0 and
	 * becomes "0".
	 */
	private String siteId;
	private String articleId;
	private String articleUrl;
	private String articleFrom;
	private int commentNeedConfirm = 0;
	/**
	 * commentState and isShow are forced to 0 for the suda client type and otherwise copied from
	 * the intent.
	 */
	private int commentState = 0;
	private int isShow;
	private TextView smallSizeTv;
	private TextView midSizeTv;
	private View largeSizeTv;
	private SeuWebView webView;
	private ImageView favIv;
	private ImageView shareIv;
	private ScaleAnimation scaleAnimation;
	/**
	 * myFavorDao serves inserts, while myFavDao serves the lookup and deletes. Each is re-fetched
	 * from the helper just before it is used.
	 */
	private Dao<MyFavorite, Long> myFavorDao;
	private ProgressBar progressbar;
	private LinearLayout menuTvSize;
	private LinearLayout botMenuLin;
	private Dao<MyFavorite, Long> myFavDao = null;
	private Dao<ScienceSite, Long>   siteDao;
	private ImageView changeTxtSizeIv;
	/**
	 * True while the text size menu is visible. showSizeMenu toggles it, and both scroll callbacks
	 * clear it.
	 */
	private boolean menuSizeIsShow;
	private String fromActivity;

	/**
	 * downTranslate hides the bottom bar and topTranslate brings it back.
	 */
	private TranslateAnimation downTranslate;
	private TranslateAnimation topTranslate;

	private DBHelper dbHelper;

	/**
	 * Caches the DBHelper singleton on first use; every DAO in this activity is obtained through
	 * it.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void setRootView()
	{
		super.setRootView();
		setContentView(R.layout.activity_suda_science_detail);
	}

	@Override
	protected void initWidght()
	{
		super.initWidght();
		// The title text depends on the client type; other clients get an empty title.
		if(Urls.TargetType == ConfigConstant.ClientType_luas){
			setTitleName("文理资讯");
		}else{
			setTitleName("");

		}
		setTitleBack(true, 0);
		// In share mode 0 the share action moves to the title bar, and onCreate hides the whole
		// bottom bar.
		if (Urls.ArticleShareMode == 0) {
			showTitleRes(R.id.title_share_gray);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		NBSActionInstrumentation.onMenuItemClickEnter(item, this);
		// The title-bar share item shares the current article URL; every item is still passed on
		// to the superclass.
		if (item.getItemId() == R.id.title_share_gray) {
			doShare(articleUrl);
		}

		boolean onMenuItemClick = super.onMenuItemClick(item);
		NBSActionInstrumentation.onMenuItemClickExit();
		return onMenuItemClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		// Logs an analytics event for opening the detail page before any intent data is read.
		String className = "ArticleDetailActivity";
		String event = "articleDetail";
		Map<String, Object> map = new HashMap<>();
		map.put("className", className);
		map.put("eventId", event);
		map.put("value", "资讯模块详情页");
		MobclickAgent.onEventObject(activity, event, map);
		Intent intent = getIntent();
		// Concatenating with "" turns each long extra into a string, so a missing id becomes "0".
		articleId = intent.getExtras().getLong("articleId") + "";
		siteId = intent.getExtras().getLong("siteId") + "";
		articleUrl = intent.getExtras().getString("articleUrl");
		articleTitle = intent.getExtras().getString("articleTitle");
		articleFrom = intent.getExtras().getString("siteName");
		commentNeedConfirm = intent.getIntExtra("commentNeedConfirm", 0);
		fromActivity = intent.getExtras().getString("fromActivity");
		userId = SeuMobileUtil.getCurrentUserId();
		if (Urls.TargetType == ConfigConstant.ClientType_suda) {
			commentState = 0;
			isShow = 0;
		} else {
			commentState = intent.getIntExtra("commentState", 0);
			isShow = intent.getIntExtra("isShow", 0);
		}
		// Without a siteName extra, the site row is looked up by id. A missing row gives an empty
		// name, while an SQLException leaves articleFrom null, and doFavor sends that value as
		// "from".
		if(articleFrom==null){
			try {
				siteDao = getHelper().getScienceSiteDao();
				ScienceSite site = siteDao.queryForId(Long.parseLong(siteId));
				if (site==null){articleFrom ="";}else{
					String name =site.getSiteName();
					articleFrom =name;
				}
			}catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

		}


		// Must run before the scroll callbacks and favorite handlers, which start downTranslate,
		// topTranslate and scaleAnimation.
		initAnim();

		// The byau client type hides the share control in the bottom bar.
		if(Urls.TargetType==ConfigConstant.ClientType_byau){
			findViewById(R.id.share_ll).setVisibility(View.GONE);
		}
		smallSizeTv = (TextView) findViewById(R.id.size_small);
		midSizeTv = (TextView) findViewById(R.id.size_mid);
		largeSizeTv = findViewById(R.id.size_large);
		botMenuLin = (LinearLayout) findViewById(R.id.bot_menu);
		menuTvSize = (LinearLayout) findViewById(R.id.menu_textsize);
		webView = (SeuWebView) findViewById(R.id.detail_webview_article);
		progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
		// The progress bar starts at zero and is handed to the web view, which then updates it
		// while the page loads.
		progressbar.setProgress(0);
		webView.setProgressBar(progressbar);
		// Only a launch from the download center passes this activity to the web view; null and
		// other caller names skip it.
		if(fromActivity != null){
			if(fromActivity.equals("LuasDownloadCenterActivity")){
				webView.setActivity(this);
			}
		}
		favIv = (ImageView) findViewById(R.id.fav_iv);
		shareIv = (ImageView) findViewById(R.id.share_iv);
		changeTxtSizeIv = (ImageView) findViewById(R.id.change_textsize_iv);
		favIv.setOnClickListener(this);
		shareIv.setOnClickListener(this);
		changeTxtSizeIv.setOnClickListener(this);
		smallSizeTv.setOnClickListener(this);
		midSizeTv.setOnClickListener(this);
		largeSizeTv.setOnClickListener(this);
		if (Urls.ArticleShareMode == 0) {
			botMenuLin.setVisibility(View.GONE);
		}
		// Scrolling up hides the bar and scrolling down shows it, and both close the size menu.
		// The isHidden check stops the same animation from replaying: two scroll-up events in a
		// row start downTranslate only once.
		webView.setOnScrollChangedCallback(new SeuWebView.OnScrollChangedCallback() {
			public void onScrollChangeUp() {
				if (!SudaScienceDetailActivity.this.isHidden) {
					SudaScienceDetailActivity.this.botMenuLin.startAnimation(SudaScienceDetailActivity.this.downTranslate);
					SudaScienceDetailActivity.this.isHidden = true;
				}
				if (SudaScienceDetailActivity.this.menuSizeIsShow) {
					SudaScienceDetailActivity.this.menuTvSize.setVisibility(View.GONE);
					SudaScienceDetailActivity.this.menuSizeIsShow = false;
				}
			}

			public void onScrollChangeDown() {
				if (SudaScienceDetailActivity.this.isHidden) {
					SudaScienceDetailActivity.this.botMenuLin.startAnimation(SudaScienceDetailActivity.this.topTranslate);
					SudaScienceDetailActivity.this.isHidden = false;
				}
				if (SudaScienceDetailActivity.this.menuSizeIsShow) {
					SudaScienceDetailActivity.this.menuTvSize.setVisibility(View.GONE);
					SudaScienceDetailActivity.this.menuSizeIsShow = false;
				}
			}
		});

		// Besides choosing the icon, isHasFavor stores the matching favorite id in this.id, which
		// the remove path relies on.
		if (isHasFavor()) {
			favIv.setImageResource(R.drawable.collect);
		} else {
			favIv.setImageResource(R.drawable.collect_default);
		}

		initData();

		NBSAppInstrumentation.activityCreateEndIns();

	}

	private void initData()
	{
		// The URL is loaded first, then the settings are applied: network images stay allowed,
		// while password saving, file access and JavaScript are turned off.
		webView.loadUrl(articleUrl);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setSavePassword(false);
		if(Urls.TargetType==ConfigConstant.ClientType_seu){
			webView.getSettings().setAllowFileAccess(false);
		}else{
			webView.getSettings().setAllowFileAccess(false);
		}
		webView.getSettings().setJavaScriptEnabled(false);
	}

	@Override
	public void onClick(View v)
	{
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.change_textsize_iv:
				showSizeMenu();
				break;
			case R.id.fav_iv:
				// Without a logged-in user, the tap opens the login screen and nothing else
				// happens.
				if(SeuMobileUtil.getCurrentUser() == null)
				{
					SeuUtil.passToLoginActivity(this, "收藏需要登录");
					break;
				}

				// Whether the tap adds or removes is decided by the local table, not by asking the
				// server.
				if (isHasFavor())
				{
					// 当前已经收藏了，是取消收藏
					deleteFavor(this.id);
				}
				else
				{
					// 当前没有收藏，是收藏
					doFavor();
				}
				break;
			case R.id.share_iv:
				doShare(articleUrl);
				break;
			// Each of the three size options maps to a WebSettings text size: larger, normal or
			// smaller.
			case R.id.size_large:
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				break;
			case R.id.size_mid:
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case R.id.size_small:
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Toggles the text size menu.
	 */
	private void showSizeMenu() {
		if (!this.menuSizeIsShow) {
			this.menuTvSize.setVisibility(View.VISIBLE);
			this.menuSizeIsShow = true;
		} else {
			this.menuTvSize.setVisibility(View.GONE);
			this.menuSizeIsShow = false;
		}
	}

	private void doShare(String articleUrl)
	{
		// The luas client opens its share panel and passes the title as both title and text. Other
		// clients send the URL as plain text through an ACTION_SEND intent.
		if(Urls.TargetType == ConfigConstant.ClientType_luas){
				JShareUtil mJshareUtil = new JShareUtil();
				mJshareUtil.showBroadView(SudaScienceDetailActivity.this, articleUrl, this.articleTitle,this.articleTitle);
		}else{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, articleUrl);
			intent.setType("text/plain");
			startActivity(intent);
		}

	}

	/**
	 * Posts the article fields with login required. On result "1" it stores the server's record
	 * locally, plays the pulse animation and switches to the filled icon. Any other result only
	 * logs the server's reason, and a failed request is left to the base handler.
	 */
	private void doFavor(){
		RequestParams params = new RequestParams();
		params.put("siteId", siteId);
		params.put("articleId", articleId);
		params.put("articleUrl", articleUrl);
		params.put("articleTitle", articleTitle);
		params.put("from", articleFrom);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Add_MyFavorite_URL, params, new SudyJsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				if(response != null)
				{
					try
					{
						// The result field is compared as the string "1", not as a number.
						if(response.getString("result").equals("1"))
						{
							JSONObject favorJson = response.getJSONObject("data");
							MyFavorite favor = new MyFavorite();
							// The ids and favTime come back as strings and are parsed into longs.
							// userId and the source name are taken from this activity rather than
							// from the response.
							favor.setId(Long.parseLong(favorJson.getString("id")));
							favor.setFavTime(Long.parseLong(favorJson.getString("favTime")));
							favor.setArticleTitle(favorJson.getString("articleTitle"));
							favor.setArticleId(Long.parseLong(favorJson.getString("articleId")));
							favor.setArticleUrl(favorJson.getString("articleUrl"));
							favor.setSiteId(Long.parseLong(favorJson.getString("siteId")));
							favor.setUserId(userId);
							favor.setFrom(articleFrom);

							// The database write runs in the background, and the icon and toast
							// update at once without waiting for it.
							new MyInsertFavorDBTask().execute(favor);
							SudaScienceDetailActivity.this.favIv.startAnimation(SudaScienceDetailActivity.this.scaleAnimation);
							SudaScienceDetailActivity.this.favIv.setImageResource(R.drawable.collect);
							toast("收藏成功");
						}
						else
						{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					}
					catch (JSONException e)
					{
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}
		});
	}
	/**
	 * 删除收藏
	 * @param favId
	 */
	public void deleteFavor(final long favId)
	{
		// Sends the favorite id remembered by isHasFavor. A "1" result removes the local row by
		// that id and restores the empty icon.
		RequestParams params = new RequestParams();
		params.put("id", favId + "");

		params.put("id", favId + "");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Delete_MyFavorite_URL,	params, new SudyJsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response)
			{
				if(response != null)
				{
					try
					{
						if(response.getString("result").equals("1"))
						{
							// A MyFavorite that carries only the id is enough, because the delete
							// task reads nothing else.
							MyFavorite favor = new MyFavorite();
							favor.setId(favId);
							new MyDeleteMyFavorDBTask().execute(favor);
							SudaScienceDetailActivity.this.favIv.startAnimation(SudaScienceDetailActivity.this.scaleAnimation);
							SudaScienceDetailActivity.this.favIv.setImageResource(R.drawable.collect_default);
							ToastUtil.show("取消收藏成功");
						} else
						{
							// Logs the server's reason, using the package name as the tag.
							SeuLogUtil.error(activity.getPackageName(), response.getString("reason"));
						}
					}
					catch (JSONException e)
					{
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}
		});
	}
	/**
	 * 插入收藏
	 */
	class MyInsertFavorDBTask extends AsyncTask<Object, Integer, MyFavorite>
	{
		@Override
		protected MyFavorite doInBackground(Object... arg0)
		{
			// Only the first argument is used. Any exception is logged, and the favorite is
			// returned either way.
			MyFavorite favor = (MyFavorite) arg0[0];
			try
			{
				// The DAO is fetched on the background thread and stored in the field that
				// insertFavorDB reads, so this line must come before the insert.
				myFavorDao = getHelper().getMyFavoriteDao();
				insertFavorDB(favor);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return favor;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyFavorite result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * createOrUpdate runs inside callBatchTasks, so an id that already exists is updated rather
	 * than inserted a second time.
	 */
	private void insertFavorDB(final MyFavorite favor) throws Exception
	{
		myFavorDao.callBatchTasks(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				myFavorDao.createOrUpdate(favor);
				return null;
			}
		});
	}

	/**
	 * 文章是否收藏了
	 */
	private boolean isHasFavor()
	{
		try
		{
			// Matches on both articleId and userId and keeps only the first row's id. No match, or
			// any exception, returns false.
			myFavDao = getHelper().getMyFavoriteDao();
			QueryBuilder<MyFavorite, Long> queryBuilder =  myFavDao.queryBuilder();
			queryBuilder.where().eq("articleId", articleId).and().eq("userId", userId);
			List<MyFavorite> favorList = queryBuilder.query();
			if(favorList.size() > 0)
			{
				this.id = favorList.get(0).getId();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return false;
	}

	/**
	 * 初始化动画
	 */
	private void initAnim()
	{
		// Y moves from 0 to 1.0 of the view's own height, so
		// a 120px bar slides 120px down, fully out of view.
		this.downTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);

		this.downTranslate.setDuration(500L);
		this.downTranslate.setFillAfter(true);

		// Moves from a full own-height offset back to 0, undoing downTranslate; for example, a
		// 120px bar rises 120px.
		this.topTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);

		this.topTranslate.setDuration(500L);
		this.topTranslate.setFillAfter(true);

		// Grows the icon from 1.0 to 1.2 about its center, so a 40px icon reaches 48px. There is
		// no fillAfter, so it snaps back after 300 ms.
		this.scaleAnimation = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
		this.scaleAnimation.setDuration(300L);
	}

	/**
	 * 监听删除自己的收藏
	 */
	class MyDeleteMyFavorDBTask extends AsyncTask<Object, Integer, MyFavorite>
	{
		@Override
		protected MyFavorite doInBackground(Object... arg0)
		{
			MyFavorite favor = (MyFavorite) arg0[0];
			try
			{
				myFavDao = getHelper().getMyFavoriteDao();
				// Raw delete on the favorites table, with the id passed as a bound string
				// argument.
				String sql = "delete from t_m_favorite where id=?";
				myFavDao.executeRaw(sql, favor.getId() + "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return favor;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyFavorite result)
		{
			super.onPostExecute(result);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	//生命周期开始

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	/**
	 * Starts false, meaning the bar is shown; only the scroll callbacks flip it.
	 */
	private boolean isHidden;
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
