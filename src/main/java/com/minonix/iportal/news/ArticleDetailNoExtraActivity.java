/*
 * Shows a news article in a SeuWebView from a URL passed in intent extras, and lets the user
 * comment on it, share its link and add or remove it as a favorite. onCreate reads the extras and
 * sets the comment and action-bar flags, then builds the action bar and the "more" popup. initData
 * then either fetches the comment settings from the server or applies them directly, and loads the
 * page. Server calls go through SeuHttpClient, and only a "result" of "1" counts as success; local
 * copies of favorites and comments are written through ORMLite DAOs on AsyncTasks. Listeners and
 * network callbacks share the fields userId, id, commentState, commentNeedConfirm and
 * clickChecked.
 */
package com.minonix.iportal.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.news.Comment;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * toast, TAG, activity and setStatusColor are not declared in this class and come from
 * SudyActivity.
 */
public class ArticleDetailNoExtraActivity extends SudyActivity {

	/**
	 * Assigned only inside MyInsertDBTask and MyReadTask, so insertOrUpdateDB(Article) needs one
	 * of them to run first.
	 */
	private Dao<Article, Long> articleDao;
	private DBHelper dbHelper;
	private ProgressBar progressbar;
	private SeuWebView webView;
	/**
	 * Kept as decimal strings of the long extras, e.g. 42L becomes "42"; a missing extra reads as
	 * 0 and gives "0".
	 */
	private String articleId, siteId;
	private String articleUrl, articleTitle;
	private LinearLayout articleCommentCountLayout, articleCommentLayout;
	private EditText contentView;
	/**
	 * Stays 0 until SeuMobileUtil returns an id; it keys the favorites lookup and is stored on
	 * saved favorites.
	 */
	private long userId = 0;
	private String articleFrom;
	/**
	 * If both this and commentState are -1, initData asks the server for the real values.
	 */
	private int commentNeedConfirm = 0; // 0不需要审核 1需要审核
	private int commentState = 0; // 0,不能评论 1可以评论，游客不能 2登录游客都可以评论
	/**
	 * Guard against duplicate submissions for commentState 1; cleared before the request and set
	 * back in both the success and failure callbacks.
	 */
	private boolean clickChecked = true;

	private LinearLayout shareLayout, favLayout;
	private Dao<Comment, Long> commentDao;
	/**
	 * myFavDao serves the lookup and delete paths, while myFavorDao serves inserts; both are
	 * fetched lazily from the helper.
	 */
	private Dao<MyFavorite, Long> myFavDao = null;

	private Dao<MyFavorite, Long> myFavorDao;
	private Dao<Site, Long> siteDao;

	private ImageView moreView, sendView;

	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Database id of the first favorite matched by isHasFavor; deleteFavor removes this row, so it
	 * is only current after isHasFavor has run.
	 */
	private long id;
	private ImageView favorImage;
    /**
     * 1 selects the search-article action bar, which has no favorite or more button.
     */
    private int isShow;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar colour is set before super.onCreate.
		setStatusColor(getResources().getColor(R.color.black_bg));
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// The extras hold longs, and appending "" turns them into strings.
		articleId = intent.getExtras().getLong("articleId") + "";

		siteId = intent.getExtras().getLong("siteId") + "";

		articleUrl = intent.getExtras().getString("articleUrl");
		
		articleTitle = intent.getExtras().getString("articleTitle");
		articleFrom = intent.getExtras().getString("siteName");

		// Read with default 0 for every target, whereas commentState and isShow are forced to 0
		// for the suda target below.
		commentNeedConfirm = intent.getIntExtra("commentNeedConfirm", 0);

		userId = SeuMobileUtil.getCurrentUserId();
        if(Urls.TargetType==ConfigConstant.ClientType_suda){
        	commentState=0;
        	isShow=0;
        }else{
        	commentState = intent.getIntExtra("commentState", 0);
        	isShow = intent.getIntExtra("isShow", 0);
        }
		// Falls back to the site name in the local Site table, or "" when no row exists; on an SQL
		// error it stays null.
		if (articleFrom == null) {
			try {
				siteDao = getHelper().getSiteDao();
				Site site = siteDao.queryForId(Long.parseLong(siteId));
				if (site == null) {
					articleFrom="";
				} else {
					articleFrom = site.getSiteName();
				}

			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
		setContentView(R.layout.activity_articledetail);
		webView= (SeuWebView)findViewById(R.id.detail_webview_article);
		moreView = (ImageView) findViewById(R.id.more_fun_detail);
		contentView = (EditText) findViewById(R.id.comment_detail_content);
		sendView = (ImageView) findViewById(R.id.send_comment_detail);
		moreView.setOnClickListener(moreListener);
		sendView.setOnClickListener(sendListener);
		initActionBar();
		progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
		progressbar.setProgress(0);

		// Lets the web view report loading progress into the bar.
		webView.setProgressBar(progressbar);
		articleCommentLayout = (LinearLayout) findViewById(R.id.article_comment_layout);

		// The popup is built once per activity and reused on each tap of the more button.
		if (null == popupWindow) {
			popupView = LayoutInflater.from(this).inflate(
					R.layout.more_detail_layout, null);
			shareLayout = (LinearLayout) popupView
					.findViewById(R.id.share_detail);
			favLayout = (LinearLayout) popupView.findViewById(R.id.fav_detail);
			if(Urls.IndexBarType==ConfigConstant.IndexBarType_NotNeed){
				favLayout.setVisibility(View.GONE);
			}
			// Popup is 90dp wide and as tall as its content.
			popupWindow = new PopupWindow(popupView, UICommonUtil.dp2px(this,
					90), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Runs last because initComment touches the layouts found above and render needs the web
		// view.
		initData();
	}

	/**
	 * Picks one of three bars. With isShow 1, only back and comments are shown. For suda,
	 * more_fun_detail1 is a favorite toggle bound to collectListener. Otherwise, more_fun_detail1
	 * opens the popup through moreListener.
	 */
	private void initActionBar() {
		if(isShow != 1){
			if(Urls.TargetType==ConfigConstant.ClientType_suda){
				CommonActionBar
				.getInstance()
				.setActionBar(
						this,
						R.layout.actionbar_suda_detail_news,
						getResources().getDrawable(R.drawable.selectsite_bg_news),
						"",
						R.id.commentcount_actionbar_detail,
						R.id.nav_back_icon_detail,
						backListener,
						R.id.comment_detail,funListener,R.id.more_fun_detail1,collectListener);
				// favorImage is assigned only in this branch, and deleteFavor is reached only from
				// this branch's collectListener.
				favorImage=(ImageView)findViewById(R.id.more_fun_detail1);

				// Besides choosing the icon, isHasFavor stores the matched favorite id in id.
				if(isHasFavor()){
					favorImage.setImageResource(R.drawable.add_favor_logo);
				}else{
					favorImage.setImageResource(R.drawable.add_favor_logo_gray);
				}

				
			}else{
				CommonActionBar
				.getInstance()
				.setActionBar(
						this,
						R.layout.actionbar_detail_news,
						getResources().getDrawable(R.drawable.selectsite_bg_news),
						"",
						R.id.commentcount_actionbar_detail,
						R.id.nav_back_icon_detail,
						backListener,
						R.id.comment_detail,funListener,R.id.more_fun_detail1,moreListener);
			}
		} else{
			CommonActionBar
					.getInstance()
					.setActionBar(
							this,
							R.layout.actionbar_detail_search_article,
							getResources().getDrawable(R.drawable.selectsite_bg_news),
							"",
							R.id.commentcount_actionbar_detail,
							R.id.nav_back_icon_detail,
							backListener,
							R.id.comment_detail,funListener);
        }
		articleCommentCountLayout = (LinearLayout) findViewById(R.id.comment_count_layout);
	}
	private View.OnClickListener moreListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPopupWindow(v);
		}
	};
	
	/**
	 * Login is required. For suda, a tap toggles based on the local table; on other targets it
	 * always adds.
	 */
	private View.OnClickListener collectListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!MainActivity.isLogin) {
				SeuUtil.passToLoginActivity(ArticleDetailNoExtraActivity.this,
						"收藏需要登录");
			} else {
				if(Urls.TargetType==ConfigConstant.ClientType_suda){
					// Re-queries the table on each tap, which also refreshes id before deleteFavor
					// uses it.
					if(isHasFavor()){
						deleteFavor(id);
					}else{
						doFavor();

					}
				}else{
					doFavor();
				}
				
			}
		}
	};
	
	/**
	 * Opens the comment list; the ids are passed on as strings, not the longs this activity
	 * received.
	 */
	private View.OnClickListener funListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ArticleDetailNoExtraActivity.this,
					ArticleCommentActivity.class);
			intent.putExtra("articleId", articleId);
			intent.putExtra("siteId", siteId);
			intent.putExtra("commentNeedConfirm", commentNeedConfirm);
			intent.putExtra("commentState", commentState);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener backListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Steps back through the web history before closing the screen.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				exitActivity();
			}
		}
	};
	
	private View.OnClickListener sendListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String content = contentView.getText().toString();

			// toString never yields null, and the emptiness check uses the raw text, so
			// whitespace-only input passes.
			if (content == null || content.isEmpty()) {
				toast("请填写评论内容");
			} else {
				// The limit uses the trimmed length, but the untrimmed text is sent; e.g. 195
				// characters plus 10 trailing spaces passes.
				if (contentView.getText().toString().trim()
						.length() > 200) {
					toast("输入的长度超过最大长度");
				} else {
					// 0 blocks commenting. 1 needs a login and the clickChecked guard. 2 posts at
					// once for anyone, without the guard.
					if (commentState == 0) {
						// 不能评论
						toast("该文章不能评论！");
					} else if (commentState == 1) {
						// 可以评论，但是是登录用户
						if (MainActivity.isLogin) {
							if (clickChecked) {
								clickChecked = false;
								createArticleComment(content);
							}
						} else {
							// After login, onActivityResult only refreshes userId; the comment is
							// not resent automatically.
							SeuMobileUtil
									.startLoginActivityForResult(ArticleDetailNoExtraActivity.this);
						}
					} else if (commentState == 2) {
						createArticleComment(content);
					}
				}
			}
		}
	};

	private void exitActivity() {
		webView.removeAllViews();
		finish();
	}

	@Override
	public void finish() {
		// Loads a blank page before closing so the article stops loading; every finish call passes
		// through here.
		webView.loadUrl("about:blank");
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from a successful login: refresh the current user id
		if (resultCode == RESULT_OK && requestCode == SettingManager.LoginActivity_ForResult) {
			// Only userId is refreshed here; MainActivity.isLogin is read elsewhere and not set
			// here.
			userId = SeuMobileUtil.getCurrentUserId();
		}
	}

	/**
	 * Created lazily; onDestroy closes it and nulls the field, so a later call obtains a new
	 * instance.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * render is called on both paths, so the page loads while the settings request is still in
	 * flight; until it returns, the comment layouts keep their layout defaults.
	 */
	private void initData() {
		if (commentNeedConfirm == -1 && commentState == -1) {
			// 评论设置未知，需要请求网络获取
			getArticleDetailFromNet();
		} else {
			initComment();
		}
		render();
	}

	/**
	 * The click listeners are reattached on every show. A background drawable is set so that
	 * outside touches can dismiss the popup. The popup drops 55dp to the left of the anchor.
	 */
	private void showPopupWindow(View parent) {
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, -UICommonUtil.dp2px(this, 55),
				UICommonUtil.dp2px(this, 0));
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare(articleUrl);
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
			}
		});
		// This entry always adds a favorite and never toggles.
		favLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MainActivity.isLogin) {
					SeuUtil.passToLoginActivity(
							ArticleDetailNoExtraActivity.this, "收藏需要登录");
				} else {
					doFavor();
				}
				if (null != popupWindow) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Writes the article in a batch with createOrUpdate, so an existing id is overwritten.
	 */
	private void insertOrUpdateDB(final Article articleInner) throws Exception {
		articleDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				articleDao.createOrUpdate(articleInner);
				return null;
			}
		});
	}

	/**
	 * Called from initData and from the post-execute step of MyInsertDBTask and MyReadTask;
	 * network images are allowed and JavaScript is turned on.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void render() {
		webView.loadUrl(articleUrl);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Sends only the URL as plain text through the system send intent.
	 */
	private void doShare(String shareUrl) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * Posts the article identity to the server. On result "1", a MyFavorite is built from the
	 * returned data, whose numbers arrive as strings and are parsed; userId and articleFrom come
	 * from this activity. The row is then saved off the main thread.
	 */
	private void doFavor() {
		RequestParams params = new RequestParams();
		params.put("siteId", siteId);
		params.put("articleId", articleId);
		params.put("articleUrl", articleUrl);
		params.put("articleTitle", articleTitle);
		params.put("from", articleFrom);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Add_MyFavorite_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								if(response.getString("result").equals("1")){
									JSONObject obj=response.getJSONObject("data");
								MyFavorite myFav = new MyFavorite();
								myFav.setId(Long.parseLong(obj.getString("id")));
								myFav.setFavTime(Long.parseLong(obj.getString("favTime")));
								myFav.setArticleTitle(obj.getString("articleTitle").toString());
								myFav.setArticleId(Long.parseLong(obj.getString("articleId")));
								myFav.setArticleUrl(obj.getString("articleUrl").toString());
								myFav.setSiteId(Long.parseLong(obj.getString("siteId")));
								myFav.setUserId(userId);
								myFav.setFrom(articleFrom);
								new MyInsertFavorDBTask().execute(myFav);
								// favorImage exists only for the suda target, hence the guard.
								if(Urls.TargetType==ConfigConstant.ClientType_suda){
									favorImage.setImageResource(R.drawable.add_favor_logo);
								}
								toast("收藏成功");
								} else {
									SeuLogUtil.error(TAG,
											response.getString("reason"));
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
					};
				});
	}
	
	/**
	 * The server delete must succeed before the local row with favId is removed and the icon turns
	 * grey.
	 */
	public void deleteFavor(final long favId){
		RequestParams params = new RequestParams();
		params.put("id", favId+"");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(
				Urls.Delete_MyFavorite_URL, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								if(response.getString("result").equals("1")){
								MyFavorite myfav=new MyFavorite();
								myfav.setId(favId);
								new MyDeleteMyFavorDBTask().execute(myfav);
								favorImage.setImageResource(R.drawable.add_favor_logo_gray);
								} else {
									SeuLogUtil.error(activity.getPackageName(),
											response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					};
				});
	}

	/**
	 * Matches on articleId (as a string) and userId, so a logged-out user with id 0 sees only rows
	 * saved under 0. Any exception is logged and counts as not favorited.
	 */
	private boolean isHasFavor() {
		List<MyFavorite> myFavs = new ArrayList<MyFavorite>();
		try {
			myFavDao = getHelper().getMyFavoriteDao();
			QueryBuilder<MyFavorite, Long> builder = myFavDao.queryBuilder();
			builder.where().eq("articleId", articleId).and()
					.eq("userId", userId);
			myFavs = builder.query();
			if (myFavs.size() > 0) {
				id=myFavs.get(0).getId();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return false;
	}

	/**
	 * createOrUpdate is keyed by the server id, so saving the same favorite again replaces the
	 * row.
	 */
	private void insertFavorDB(final MyFavorite articleInner) throws Exception {
		myFavorDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				myFavorDao.createOrUpdate(articleInner);
				return null;
			}
		});
	}

	/**
	 * The URL depends on login state, so with commentState 2 a guest posts to the no-user
	 * endpoint.
	 */
	private void createArticleComment(String content) {
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("siteId", siteId);
		params.put("content", content);
		final String url;
		if(MainActivity.isLogin){
			url=Urls.CreateCommentByArticleId_URL;
		} else{
			url=Urls.CreateCommentNoUserByArticleId_URL;
		}
		SeuHttpClient.getClient().post(url, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Re-enables sending after a failed request.
						clickChecked = true;
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								if(response.getString("result").equals("1")){
								// With 1, the user is only told to wait for review. With 0, the
								// returned comment is stored locally. Any other value just clears
								// the input.
								if (commentNeedConfirm == 1) {
									// 需要审核
									toast("评论成功，等待管理员审核");
								} else if (commentNeedConfirm == 0) {
									toast("评论成功");
									Comment comment = new Comment();
									JSONObject object = response.getJSONObject("data");
									comment.setId(Long.parseLong(object
											.getString("id")));
									comment.setArticleId(Long
											.parseLong(articleId));
									comment.setContent(object.getString("content"));
									comment.setPublishTime(object.getString("pubTime"));
									comment.setUserHeadUrl(object.getString("userHeadUrl"));
									comment.setUserId(Long.parseLong(object
											.getString("userId")));
									comment.setUserName(object.getString("userName"));
									new MyInsertCommentDBTask()
											.execute(comment);
								}
								contentView.setText("");
								}else{
									SeuLogUtil.error(TAG,
											response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						// Reset even when the result is not "1" or parsing failed, so the user can
						// retry.
						clickChecked = true;
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}

	/**
	 * Obtains commentDao and then inserts; failures are logged and the comment is still returned.
	 */
	class MyInsertCommentDBTask extends AsyncTask<Object, Integer, Comment> {

		@Override
		protected Comment doInBackground(Object... params) {
			Comment comment = (Comment) params[0];
			try {
				commentDao = getHelper().getCommentDao();
				insertOrUpdateDB(comment);

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Comment result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Uses create rather than createOrUpdate, so a duplicate id throws, and the task catches and
	 * logs it.
	 */
	private void insertOrUpdateDB(final Comment comment) throws Exception {
		commentDao.callBatchTasks(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				commentDao.create(comment);

				return null;
			}
		});

	}

	/**
	 * Fetches isNeedConfirm and commentState as strings, parses them, and applies them through
	 * initComment.
	 */
	private void getArticleDetailFromNet() {
		RequestParams params = new RequestParams();
		params.put("siteId", siteId);
		params.put("articleId", articleId);
		SeuHttpClient.getClient().post(Urls.MyFavorite_Detail_Url, params,

		new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null) {
					try {
						if(response.getString("result").equals("1")){
							JSONObject obj = response.getJSONObject("data");
							commentNeedConfirm=Integer.parseInt(obj
									.getString("isNeedConfirm"));
							commentState=Integer.parseInt(obj
									.getString("commentState"));
							initComment();
						} else {
							SeuLogUtil.error(TAG,
									response.getString("reason"));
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
	 * Maps commentState to layout visibility: 0 hides both, 1 shows the comment box only when
	 * logged in, 2 shows both. Other values, such as -1 after a failed fetch, leave the layouts
	 * unchanged.
	 */
	private void initComment() {
		if (commentState == 0) {
			articleCommentCountLayout.setVisibility(View.GONE);
			articleCommentLayout.setVisibility(View.GONE);
		} else if (commentState == 1) {
			articleCommentCountLayout.setVisibility(View.VISIBLE);
			if (MainActivity.isLogin) {
				articleCommentLayout.setVisibility(View.VISIBLE);
			} else {
				articleCommentLayout.setVisibility(View.GONE);
			}
		} else if (commentState == 2) {
			articleCommentCountLayout.setVisibility(View.VISIBLE);
			articleCommentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the given article, then renders articleUrl.
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, Article> {

		@Override
		protected Article doInBackground(Object... params) {
			Article articleInner = (Article) params[0];
			try {
				articleDao = getHelper().getArticleDao();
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
		protected void onPostExecute(Article result) {
			render();
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the article by id on a background thread; render runs whether or not a row was found.
	 */
	class MyReadTask extends AsyncTask<Object, Integer, Article> {

		@Override
		protected Article doInBackground(Object... params) {
			Article articleInner = null;
			try {
				articleDao = getHelper().getArticleDao();
				articleInner = articleDao.queryForId(Long
						.parseLong(articleId));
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
		protected void onPostExecute(Article result) {
			render();
			super.onPostExecute(result);
		}

	}

	/**
	 * Obtains myFavorDao, then saves the favorite; errors are logged.
	 */
	class MyInsertFavorDBTask extends AsyncTask<Object, Integer, MyFavorite> {

		@Override
		protected MyFavorite doInBackground(Object... params) {
			MyFavorite articleInner = (MyFavorite) params[0];
			try {
				myFavorDao = getHelper().getMyFavoriteDao();
				insertFavorDB(articleInner);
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
		protected void onPostExecute(MyFavorite result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Deletes by id with raw SQL on t_m_favorite, passing the id as a string argument.
	 */
	class MyDeleteMyFavorDBTask extends AsyncTask<Object, Integer, MyFavorite> {

		@Override
		protected MyFavorite doInBackground(Object... params) {
			MyFavorite myFav = (MyFavorite) params[0];
			try {
				myFavDao = getHelper().getMyFavoriteDao();
				myFavDao.executeRaw("delete from t_m_favorite where id=?",
		                myFav.getId()+"");
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return myFav;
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

}
