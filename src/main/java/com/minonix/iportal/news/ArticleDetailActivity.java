/*
 * Shows one news article in a web view and lets the signed-in user favorite it, share it and
 * change its text size. onCreate reads the article identity from intent extras, fills in the site
 * name from the local Site table when the caller gave none, wires the bottom menu and loads the
 * URL. Favoriting always goes to the server first: only a reply whose "result" is "1" leads to the
 * local MyFavorite table being changed on a background AsyncTask, which the later isHasFavor
 * lookups then see. The field id links the two paths: isHasFavor stores the matching local
 * record's id there, and deleteFavor sends that id to the server. Scroll callbacks slide the
 * bottom menu out and back with the translate animations and close the text-size menu, with
 * isHidden and menuSizeIsShow tracking that state.
 */
package com.minonix.iportal.news;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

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
import com.minonix.iportal.customized.IntegralObtainUtil;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.shareui.JShareUtil;
import com.minonix.iportal.util.PreferenceUtil;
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

/**
 * Marked for the instrumentation agent, which goes with the enter/exit and begin/end calls wrapped
 * around the click handlers and lifecycle methods below.
 */
@NBSInstrumented
public class ArticleDetailActivity extends SudyActivity{
	public NBSTraceUnit _nbs_trace;
	private DBHelper dbHelper;
	private SeuWebView webView;
	private String articleTitle;
	private String articleUrl;
	/**
	 * articleId and siteId hold the long extras as decimal strings, e.g. an extra of 42 becomes
	 * "42"; they are sent as request parameters and used in the favorite lookup.
	 */
	private String articleId;
	private String siteId;
	private String articleFrom;
	private Dao<Site, Long> siteDao;
	/**
	 * Primary key of the local favorite found by isHasFavor; it stays 0 until a match is found,
	 * and deleteFavor sends it to the server.
	 */
	private long id;
	private String fromActivity;
	private ProgressBar progressbar;
	private LinearLayout botMenuLin;
	private LinearLayout menuTvSize;
	private ImageView favIv,shareIv, changeTxtSizeIv;
	/**
	 * True once the bottom menu has slid out, so each scroll direction starts its animation only
	 * once per change of direction.
	 */
	private boolean isHidden;
	private boolean menuSizeIsShow;
	private TextView smallSizeTv, midSizeTv;
	private View largeSizeTv;
	private TranslateAnimation topTranslate, downTranslate;
	private ScaleAnimation scaleAnimation;
	/**
	 * Taken from the current user in onCreate; it scopes the favorite lookup and is stamped on
	 * each record inserted after a successful favorite.
	 */
	private long userId = 0;
	/**
	 * Comment-related values read from the intent; for the suda client type commentState and
	 * isShow are forced to 0 instead.
	 */
	private int commentNeedConfirm = 0;
	private int commentState = 0; //评论状态
	private int isShow; //是否允许评论
	
	
	/**
	 * Both DAO fields are assigned from getMyFavoriteDao: myFavDao serves the lookup and delete
	 * paths, myFavorDao serves the insert path.
	 */
	private Dao<MyFavorite, Long> myFavDao=null;		
	private Dao<MyFavorite, Long> myFavorDao;
	/**
	 * Fetches the shared DBHelper on first use and caches it; DAO lookups on the UI thread and in
	 * the background tasks all go through here.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}


	@Override
	protected void setRootView() {
		super.setRootView();
		// Supplies the layout whose view ids onCreate looks up after super.onCreate.
		setContentView(R.layout.activity_article_detail);
	}
	@Override
	protected void initWidght() {
		super.initWidght();
		// Title text depends on the client build type: the luas client shows a fixed title and the
		// others show an empty one.
		if(com.minonix.iportal.util.Urls.TargetType == ConfigConstant.ClientType_luas){
			setTitleName("文理资讯");
		}else{
			setTitleName("");
		}

		setTitleBack(true ,R.drawable.nav_back_black);
		// In share mode 0 the share action moves to the title bar, and onCreate hides the bottom
		// menu in the same mode.
		if(Urls.ArticleShareMode == 0){
			showTitleRes(R.id.title_share_gray);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		NBSActionInstrumentation.onMenuItemClickEnter(item, this);
		// The share item shares the article URL, and the item is then still passed to the base
		// handler, whose result is returned.
		if(item.getItemId() == R.id.title_share_gray){
			doShare(articleUrl);
		}
		boolean handled = super.onMenuItemClick(item);
		NBSActionInstrumentation.onMenuItemClickExit();
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

        // Records one analytics event each time an article detail screen is created.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("className","ArticleDetailActivity");
        map.put("eventId","articleDetail");
        map.put("value","资讯模块详情页");
        MobclickAgent.onEventObject(activity, "articleDetail", map);

		Intent intent = getIntent();

		// The intent must carry extras; a missing long extra reads as 0, so the id string becomes
		// "0".
		articleId = ""+intent.getExtras().getLong("articleId");
		siteId = ""+intent.getExtras().getLong("siteId");
		articleUrl = intent.getExtras().getString("articleUrl");
		articleTitle = intent.getExtras().getString("articleTitle");
		articleFrom = intent.getExtras().getString("siteName");
		commentNeedConfirm = intent.getIntExtra("commentNeedConfirm",0);



		fromActivity = intent.getExtras().getString("fromActivity");
		userId = SeuMobileUtil.getCurrentUserId();

		if(com.minonix.iportal.util.Urls.TargetType == ConfigConstant.ClientType_suda){
			commentState = 0;
			isShow = 0;
		}else{
			commentState = intent.getIntExtra("commentState",0);
			isShow = intent.getIntExtra("isShow",0);
		}

		// When the caller passed no site name, it is looked up by siteId: a missing row gives an
		// empty string, while an SQL failure is logged and leaves articleFrom null.
		if(articleFrom == null){
			try {
				siteDao = getHelper().getSiteDao();
				Site site = siteDao.queryForId(Long.parseLong(siteId));
				if(site == null){
					articleFrom = "";
				}else{
					articleFrom = site.getSiteName();
				}

			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
		// The animation objects must exist before the scroll callback and the favorite handlers
		// use them.
		initAnim();
		if(com.minonix.iportal.util.Urls.TargetType == ConfigConstant.ClientType_byau){
			findViewById(R.id.share_ll).setVisibility(View.GONE);
		}
		smallSizeTv = (TextView)findViewById(R.id.size_small);
		midSizeTv = (TextView)findViewById(R.id.size_mid);
		largeSizeTv = findViewById(R.id.size_large);
		botMenuLin = (LinearLayout)findViewById(R.id.bot_menu);
		menuTvSize = (LinearLayout)findViewById(R.id.menu_textsize);
		webView = (SeuWebView)findViewById(R.id.detail_webview_article);
		progressbar=(ProgressBar)findViewById(R.id.webview_progressbar);
		progressbar.setProgress(0);
		webView.setProgressBar(progressbar);
		// Only a caller identifying itself as the download center activity gets this activity
		// attached to the web view.
		if(fromActivity != null && fromActivity.equals("LuasDownloadCenterActivity")){
			webView.setActivity(this);
		}
		favIv = (ImageView)findViewById(R.id.fav_iv);
		shareIv = (ImageView)findViewById(R.id.share_iv);
		changeTxtSizeIv = (ImageView)findViewById(R.id.change_textsize_iv);

		favIv.setOnClickListener(this);
		shareIv.setOnClickListener(this);
		changeTxtSizeIv.setOnClickListener(this);
		smallSizeTv.setOnClickListener(this);
		midSizeTv.setOnClickListener(this);
		largeSizeTv.setOnClickListener(this);
		if(com.minonix.iportal.util.Urls.ArticleShareMode == 0){
			//隐藏整个功能栏
			botMenuLin.setVisibility(View.GONE);
		}

		//获取是否领取积分的标志
		String HasIntegral = PreferenceUtil.getInstance(this).queryPersistSysString("HasIntegral");
		// When the persisted flag is "1", points are awarded for opening an article.
		if(HasIntegral.equals("1")){
			IntegralObtainUtil.obtainIntegral(this,IntegralObtainUtil.TYPE_OBTAIN_ARTICLE);
		}

		// Scrolling up plays downTranslate, which pushes the bar down by its own height and holds
		// it there; scrolling down plays topTranslate, which brings it back. Both directions close
		// an open text-size menu.
		webView.setOnScrollChangedCallback(new SeuWebView.OnScrollChangedCallback() {
			@Override
			public void onScrollChangeUp() {
				if (!isHidden) {
					botMenuLin.startAnimation(downTranslate);
					isHidden = true;
				}
				if (menuSizeIsShow) {
					menuTvSize.setVisibility(View.GONE);
					menuSizeIsShow = false;
				}

			}

			@Override
			public void onScrollChangeDown() {
				if (isHidden) {
					botMenuLin.startAnimation(topTranslate);
					isHidden = false;
				}
				if (menuSizeIsShow) {
					menuTvSize.setVisibility(View.GONE);
					menuSizeIsShow = false;
				}

			}
		});

		// The initial icon comes from the local table; this call also sets id when a favorite
		// exists.
		if(isHasFavor()){
			setImageTint(favIv);
		}else {
			favIv.setImageResource(R.drawable.collect_default);
		}
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}


	/**
	 * Wraps the filled icon so the tint is applied to the wrapped drawable, then shows it tinted
	 * in the collect color.
	 */
	private void setImageTint(ImageView view){
		Drawable checkIcon   = ContextCompat.getDrawable(activity,R.drawable.collect);
		Drawable dfb = DrawableCompat.wrap(checkIcon);

		DrawableCompat.setTint(dfb,ContextCompat.getColor(activity,R.color.seu_article_collect));
		view.setImageDrawable(dfb);
	}

	/**
	 * Loads the article and then sets its web settings: network images allowed, file access off
	 * and JavaScript on.
	 */
	private void initData() {
		webView.loadUrl(articleUrl);

		webView.getSettings().setBlockNetworkImage(false);

		if(com.minonix.iportal.util.Urls.TargetType == ConfigConstant.ClientType_seu){
			webView.getSettings().setAllowFileAccess(false);
		}else{
			webView.getSettings().setAllowFileAccess(false);
		}

		webView.getSettings().setJavaScriptEnabled(true);
	}


	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
		//取消或收藏
		case R.id.fav_iv:
			// Favoriting requires login; without a current user the login screen is opened with a
			// prompt instead.
			if(SeuMobileUtil.getCurrentUser() == null){
				SeuUtil.passToLoginActivity(this,"收藏需要登录");
			}else{
				// The local table is checked again on each click, so id is refreshed and the
				// toggle reflects any insert the background task has finished.
				if(isHasFavor()){
					deleteFavor(id);
				}else{
					doFavor();
				}
			}
			break;
			//分享
		case R.id.share_iv:
			doShare(articleUrl);
			break;
		case R.id.change_textsize_iv:
			showSizeMenu();
			break;
		// Each size option sets a WebSettings text-size step on the loaded page; the size menu
		// stays open afterwards.
		case R.id.size_small:
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case R.id.size_mid:
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case R.id.size_large:
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			break;

		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Toggles the size menu and keeps menuSizeIsShow in step, since the scroll handlers read it to
	 * decide whether to close the menu.
	 */
	private void showSizeMenu(){
		if(!menuSizeIsShow){
			menuTvSize.setVisibility(View.VISIBLE);
			menuSizeIsShow = true;
		}else{
			menuTvSize.setVisibility(View.GONE);
			menuSizeIsShow = false;
		}


	}

	/**
	 * The luas client uses its share board, with the title passed as both title and text; the
	 * other clients start a plain-text ACTION_SEND intent carrying the URL.
	 */
	private void doShare(String shareUrl){
		if(com.minonix.iportal.util.Urls.TargetType == ConfigConstant.ClientType_luas){
			JShareUtil jShareUtil = new JShareUtil();
			jShareUtil.showBroadView(this,shareUrl,articleTitle,articleTitle);
		}else{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			intent.setType("text/plain");
			startActivity(intent);
		}

	}

	/**
	 * Posts the article fields to the server. On success the reply's "data" object becomes the
	 * local record, including the server-assigned id, with its numeric fields parsed from strings.
	 */
	private void doFavor() {
		RequestParams params = new RequestParams();
		params.put("siteId", siteId);
		params.put("articleId",articleId);
		params.put("articleUrl", articleUrl);
		params.put("articleTitle", articleTitle);
		params.put("from", articleFrom);
		params.setNeedLogin(true);

		SeuHttpClient.getClient().post(Urls.Add_MyFavorite_URL, params,new SudyJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				toast("添加收藏失败");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(response != null){
					String result = null;
					try {
						result = response.getString("result");


						// Only "1" counts as success; any other result just logs the server's
						// "reason", with no toast.
						if(result.equals("1")){
							JSONObject favJsonObject = response.getJSONObject("data");
							MyFavorite myFavorite = new MyFavorite();
							myFavorite.setId(Long.parseLong(favJsonObject.getString("id")));
							myFavorite.setFavTime(Long.parseLong(favJsonObject.getString("favTime")));
							myFavorite.setArticleTitle(favJsonObject.getString("articleTitle"));
							myFavorite.setArticleId(Long.parseLong(favJsonObject.getString("articleId")));
							myFavorite.setArticleUrl(favJsonObject.getString("articleUrl"));
							myFavorite.setSiteId(Long.parseLong(favJsonObject.getString("siteId")));
							myFavorite.setUserId(userId);
							myFavorite.setFrom(articleFrom);
							// The database write runs off the UI thread; the icon and toast update
							// right away without waiting for it to finish.
							new MyInsertFavorDBTask().execute(myFavorite);

							favIv.startAnimation(scaleAnimation);
							setImageTint(favIv);
							toast("收藏成功");
						}else{
							SeuLogUtil.error(TAG, response.getString("reason")); //打印错误原因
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
	 * Posts the favorite's id. On a "1" result the local row with that id is deleted in the
	 * background and the icon returns to its default image.
	 */
	public void deleteFavor(final long id){
		RequestParams params = new RequestParams();
		params.put("id", ""+id);
		params.put("id", ""+id);
		params.setNeedLogin(true);

		SeuHttpClient.getClient().post(Urls.Delete_MyFavorite_URL, params,new SudyJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.show("取消收藏失败");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(response != null){
					String result = null;
					try {
						result = response.getString("result"); 

						if(result.equals("1")){
							MyFavorite myFavorite = new MyFavorite();
							myFavorite.setId(id);

							new MyDeleteMyFavorDBTask().execute(myFavorite);

							favIv.startAnimation(scaleAnimation);
							favIv.setImageResource(R.drawable.collect_default);
							ToastUtil.show("取消收藏成功");
						}else{
							SeuLogUtil.error(activity.getPackageName(), response.getString("reason")); //打印错误原因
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
	 * Inserts the record built from the server reply; any exception is logged and the record is
	 * returned unchanged, and onPostExecute adds nothing.
	 */
	class MyInsertFavorDBTask extends AsyncTask<Object, Integer, MyFavorite>{

		@Override
		protected MyFavorite doInBackground(Object... params) {
			MyFavorite myFavorite = (MyFavorite)params[0];
			try {
				myFavorDao = getHelper().getMyFavoriteDao();
				insertFavorDB(myFavorite);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return myFavorite;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyFavorite result) {
			super.onPostExecute(result);
		}


	}

	/**
	 * Deletes by id with raw SQL against the favorite table, passing the id as a string argument;
	 * failures are only logged.
	 */
	class MyDeleteMyFavorDBTask extends AsyncTask<Object, Integer, MyFavorite>{

		@Override
		protected MyFavorite doInBackground(Object... params) {
			MyFavorite myFavorite = (MyFavorite)params[0];
			try {
				myFavDao = getHelper().getMyFavoriteDao();
				myFavDao.executeRaw("delete from t_m_favorite where id=?", ""+myFavorite.getId());
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return myFavorite;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(MyFavorite result) {
			super.onPostExecute(result);
		}


	}

	/**
	 * createOrUpdate inserts the record or overwrites an existing row with the same id, inside
	 * callBatchTasks on myFavorDao, which must already be assigned.
	 */
	private void insertFavorDB(final MyFavorite myFavorite) throws Exception{
		myFavorDao.callBatchTasks(new Callable<Void>() {  
			public Void call() throws Exception {
				//保存我的收藏
				myFavorDao.createOrUpdate(myFavorite);  
				return null;  
			}  
		});
	}

	/**
	 * Looks up rows matching both this articleId and this userId; the first match's id is stored
	 * in id. Any exception is logged and treated as not favorited.
	 */
	private boolean isHasFavor() {
		try{
			myFavDao = getHelper().getMyFavoriteDao();
			QueryBuilder<MyFavorite, Long> qb = myFavDao.queryBuilder();
			qb.where().eq("articleId", articleId).and().eq("userId",userId);
			List<MyFavorite> myFavList = qb.query();
			if(myFavList.size() > 0){
				id = myFavList.get(0).getId() ;
				return true;
			}

		} catch(Exception e){
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

		return false;
	}
	private void initAnim() {
		// Moves Y from 0 to 1.0 of the view's own height over 500 ms; fillAfter keeps the bar at
		// its end position, out of view below.
		downTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
		downTranslate.setDuration(500);
		downTranslate.setFillAfter(true);

		// The reverse of downTranslate, from one view height down back to 0, also held at its end
		// position.
		topTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		topTranslate.setDuration(500);
		topTranslate.setFillAfter(true);

		// Grows the icon to 1.2 times its size around its center over 300 ms; with no fillAfter,
		// it returns to normal size when done.
		scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 
				Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(300);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * These lifecycle overrides only wrap the super call with the agent's begin/end or
	 * started/stopped notifications.
	 */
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

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
