/*
 * Shows one stored article in a web view. onCreate reads the "articleId" extra, gives the progress
 * bar to the web view and starts a background read. The read task fetches the FolderArticle by id
 * through a database helper that is created on first use, then hands it to render on the UI
 * thread, which loads the article's URL. A second task writes an article with createOrUpdate and
 * then renders again. onDestroy closes and clears the helper.
 */
package com.minonix.iportal.app.publisharticle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.FolderArticle;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.view.SeuActionBarView;

import java.util.concurrent.Callable;

public class ArticleDetailSimpleActivity extends SudyActivity {

	private FolderArticle article;
	// webView
	private SeuWebView webView;
	private ProgressBar progressbar;
	private DBHelper dbHelper;
	private Dao<FolderArticle, Long> articleDao;
	private String articleId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusColor(this.getResources().getColor(R.color.black_bg));
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Bundle.getLong returns 0 when the key is absent. The long is kept as a string and parsed
		// back in the read task, so 42 becomes "42" and then 42L.
		articleId = intent.getExtras().getLong("articleId") + "";
		this.setContentView(R.layout.activity_articledetailsimple);
		webView = (SeuWebView) this.findViewById(R.id.detailsimple_webview_article);
		progressbar = (ProgressBar) this.findViewById(R.id.webview_progressbar);
		progressbar.setProgress(0);
		// The bar is attached before any URL is loaded, so the web view can report progress from
		// the first load.
		webView.setProgressBar(progressbar);
		// The read finishes asynchronously, so render runs after onCreate has returned and the
		// action bar already exists.
		initData();

		initActionBar();

	}
	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		SeuActionBarView.ActionBarBuilder actionBarBuilder = new SeuActionBarView.ActionBarBuilder(this);
		actionBarBuilder.leftViewOptions1(R.drawable.nav_back_black, backListener);
		actionBarBuilder.rightViewOptions1(null);
		actionBarBuilder.centerViewOptions1(null);
		SeuActionBarView actionBarView = new SeuActionBarView(this, null);
		actionBarView.init(actionBarBuilder);
		// 设置actionbar
		CommonActionBar.getInstance().setActionBar(this, actionBarView, getResources().getDrawable(R.drawable.selectsite_bg_news));

		LinearLayout layout = (LinearLayout) actionBarView.findViewById(R.id.left_actionbar_base);
		// 添加换肤
		dynamicAddSkinEnableView(layout, "background", R.drawable.app_bg);
		LinearLayout rightlayout = (LinearLayout) actionBarView.findViewById(R.id.right_actionbar_base);
		dynamicAddSkinEnableView(rightlayout, "background", R.drawable.app_bg);
	}
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
	private void exitActivity() {
		finish();
	}

	/**
	 * Both tasks call this from background threads; the same helper instance is reused until
	 * onDestroy clears it.
	 */
	private DBHelper getHelper(){
		if(dbHelper == null){
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy(){
		// Only a helper that was actually obtained is closed. Setting it to null lets a later
		// getHelper call fetch a new one.
		if(dbHelper != null){
			dbHelper.close();
			dbHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		MyReadTask task = new MyReadTask();
		task.execute() ;
	}

	/**
	 * 插入或更新数据库表中
	 * @param articleInner
	 * @throws Exception
	 */
	private void insertOrUpdateDB(final FolderArticle articleInner) throws Exception {
		// The single createOrUpdate runs inside callBatchTasks. In ORMLite it inserts when no row
		// has the article's id and updates that row otherwise.
		articleDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				articleDao.createOrUpdate(articleInner);
				return null;
			}
		});
	}

	/**
	 * 渲染界面
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void render(){
		// article is null when the query failed or found no row, and then nothing is loaded.
		if(article != null){
			String params = "";
			// A draft status appends needRedirect=1, joined with & if the URL already has a query.
			// For example "a.html?id=5" becomes "a.html?id=5&needRedirect=1", and "a.html" becomes
			// "a.html?needRedirect=1".
			if(article.getStatus() != null && article.getStatus().equals("草稿")){
				if(article.getArticleUrl().indexOf("?") != -1){
					params = "&needRedirect=1";
				}else{
					params = "?needRedirect=1";
				}
			}
			webView.loadUrl(article.getArticleUrl() + params);
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}

	class MyReadTask extends AsyncTask<Object, Integer, FolderArticle>{

		@Override
		protected FolderArticle doInBackground(Object... params) {
			FolderArticle articleInner = null;
			try {
				articleDao = getHelper().getFolderArticleDao();
				// queryForId yields null when no row matches. Any exception, including a parse
				// failure of articleId, is logged and also leaves null.
				articleInner = articleDao.queryForId(Long.parseLong(articleId));
				
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

			return articleInner;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(FolderArticle result) {
			// Runs on the UI thread, so storing into the field and rendering needs no extra
			// synchronisation.
			article = result;
			render();
			super.onPostExecute(result);
		}

	}

	class MyInsertDBTask extends AsyncTask<Object, Integer, FolderArticle>{

		@Override
		protected FolderArticle doInBackground(Object... params) {
			// The article to save must be the first argument passed to execute.
			FolderArticle articleInner = (FolderArticle) params[0];

			try {
				articleDao = getHelper().getFolderArticleDao();
				insertOrUpdateDB(articleInner);

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return articleInner;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(FolderArticle result) {
			// render reads the activity's article field, not result, so the page shows whatever
			// article that field holds.
			render();
			super.onPostExecute(result);
		}

	}
}
