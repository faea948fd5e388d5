/*
 * Shows one app's details and its user comments on a single screen, with a radio group switching
 * between the detail panel and the comment panel. On start, the cached CacheApp row for the app id
 * is read from the local database. When the network is up, the row is refreshed from the server
 * before initViews renders it. Comments are paged by publish time through a cycle: a local read
 * triggers a server fetch, the fetch is saved into the AppComment table, and then the table is
 * read again. The flags hasMoreOnNet and isRefresh, and the cursor lastPubTime, are shared by that
 * cycle and decide which step runs next.
 */
package com.minonix.iportal.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppComment;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.EvaluateView;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.HorizontalListView;
import com.minonix.iportal.view.xlistview.ScrollListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情界面
 */
public class AppDetailActivity extends SudyActivity implements ScrollListView.IXListViewListener{

	/**
	 * Parent of both panels; it is scrolled back to the top on every tab switch.
	 */
	private ScrollView appDetailScrollView;
	private LinearLayout detailLayout;
	private LinearLayout commentsLayout;
	
	private TextView openInstall;
	private TextView titleView;
	private TextView appSizeView;
	private TextView appCategoryView;
	private TextView appRankcountView;
	
	/**
	 * Id of the app being shown, taken from the launching intent; it is 0 when the extra is
	 * absent.
	 */
	private long appId;
	/**
	 * Cached app record that every view is filled from; it stays null until a database row exists
	 * or a server response arrives.
	 */
	private CacheApp app;
	private String appName;
	/**
	 * Category text, set only from a successful detail response, so it is empty when offline.
	 */
	private String categoryNames;
	
	private HorizontalListView mainUrlView;
	private ImageView iamgeView;
	private DisplayImageOptions options;
	
	private TextView newFunctionView;
	private TextView detailView;
	private TextView detailMoreView;
	
	private TextView developersView;//开发者
	private TextView developerView;
	private TextView sortView;//分类
	private TextView updateTimeView;//更新时间
	private TextView versionView;//版本
	private TextView sizeView;//大小
	private TextView compatibilityView;//兼容性
	
	private AppMainUrlAdapter appMainUrlAdapter;
	/**
	 * Screenshot URLs backing appMainUrlAdapter; initViews clears and refills this list in place,
	 * so the adapter keeps the same list reference.
	 */
	private List<String> appMainUrls = new ArrayList<String>();
	
	private RadioGroup radioGroup;
	private RadioButton detailRadio;
	private RadioButton commentRadio;
	
	//评论的相关视图
	private ScrollListView commentsListView;//评分页面列表视图
	private AppCommentAdapter commentsAdapter;//评分页面适配器
	/**
	 * Comment rows backing commentsAdapter; a tab switch or refresh clears it, and each completed
	 * page is appended to it.
	 */
	private List<AppComment> comments = new ArrayList<AppComment>();//评论集合
	private EvaluateView evaluateViewNormal;//评分页面平均评分
	private EvaluateView evaluateViewFive;//评分页面五颗星
	private EvaluateView evaluateViewFour;
	private EvaluateView evaluateViewThree;
	private EvaluateView evaluateViewTwo;
	private EvaluateView evaluateViewOne;
	/**
	 * The header rating uses star size 18, while evaluateViewNormal on the comment panel uses 12.
	 */
	private EvaluateView evaluateView;//详情页面应用的平均评分
	private ProgressBar progressBarFive;
	private ProgressBar progressBarFour;
	private ProgressBar progressBarThree;
	private ProgressBar progressBarTwo;
	private ProgressBar progressBarOne;
	private TextView rankDesView;//评分页面应用评分描述
	private TextView createCommentView;//评分页面创建评分
	
	/**
	 * Created lazily by getHelper; the three DAO fields below are fetched from it on demand.
	 */
	private DBHelper dbHelper = null;
	private Dao<CacheApp, Long> cappDao = null;
	private Dao<MicroApp, Long> microAppDao = null;
	private Dao<AppComment, Long> appCommentDao = null;
	
	/**
	 * Read by initViews to decide which panel is visible.
	 */
	private int state = 0;//状态为0------详情页面  状态为1-------评论界面
	/**
	 * When true, the next local read goes to the server before showing anything;
	 * getCommentsDataFromNet sets it to false so the read that follows the save uses local rows
	 * only.
	 */
	private boolean hasMoreOnNet = true;//是否有网络数据未加载到本地  预定为 有
	/**
	 * Paging cursor: local reads take comments strictly older than this time, and the server
	 * receives it as lastCommentTime. After each page it moves to the oldest loaded comment's
	 * publish time.
	 */
	private long lastPubTime = System.currentTimeMillis();//查询应用评论使用到的   参数
	
	/**
	 * Intent extra keys shared with callers and with CreateAppCommentActivity.
	 */
	public static String AppId = "appId";
	public static String AppName = "appName";
	/**
	 * True means the next server page replaces the whole AppComment table; onLoadMore sets it to
	 * false so pages accumulate instead.
	 */
	private boolean isRefresh = true;
	private GifMovieView emptyView;//评论界面没有内容的视图
	/**
	 * Set by initViews from AppOperationUtil.checkState, and set to true after a successful
	 * install. It picks the install/open button style and whether comments may be created.
	 */
	private boolean installOrNot = false;//安装判断  true为已安装  
	/**
	 * Guards against opening the comment editor twice; onResume resets it when the user returns.
	 */
	private boolean clickCheck = true;//设置去评论的点击是否可用
	
	/**
	 * Lazily fetches the shared DBHelper so every DAO lookup uses one instance.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The app id and name must be read before setContentView, because deleteNewApp and later
		// loads use appId.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		appId = intent.getLongExtra(AppId, 0);
		appName = intent.getStringExtra(AppName);
		setContentView(R.layout.activity_app_detail);
		// 删除new标签
		MainActivity.deleteNewApp(this.getApplicationContext(), appId);
		appDetailScrollView = (ScrollView) this.findViewById(R.id.app_detail_scroll_view);
		detailLayout = (LinearLayout) this.findViewById(R.id.app_detail_layout);
		commentsLayout = (LinearLayout) this.findViewById(R.id.app_comments_layout);
		initActionBar();
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_mainurl) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.app_mainurl) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer()) // 设置图片的显示方式
				.build(); // 创建配置过得DisplayImageOption对象

		radioGroup = (RadioGroup)this.findViewById(R.id.radio_group_detail);
		detailRadio = (RadioButton)this.findViewById(R.id.app_detail);
		commentRadio = (RadioButton)this.findViewById(R.id.app_comments);
		
		// Choosing the comment tab restarts paging from now with an empty list. hasMoreOnNet is
		// not reset here, so after the first server page a later switch reads from the local table
		// only.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				if (checkId == detailRadio.getId()) {
					detailRadio.setTextColor(getResources().getColor(R.color.white_bg));
					commentRadio.setTextColor(getResources().getColor(R.color.fun_window_pressed));
					state = 0;
				} else {
					commentRadio.setTextColor(getResources().getColor(R.color.white_bg));
					detailRadio.setTextColor(getResources().getColor(R.color.fun_window_pressed));
					state = 1;
					comments.clear();
					lastPubTime = System.currentTimeMillis();
					try {
						initCommentsData();
					} catch (Exception e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}
				// Both branches end by re-rendering through initViews so the panel visibility
				// follows the new state.
				appDetailScrollView.smoothScrollTo(0, 0);
				try {
					initViews();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		});
		
		mainUrlView = (HorizontalListView)findViewById(R.id.app_mainurls);
		appMainUrlAdapter = new AppMainUrlAdapter(getApplicationContext(),appMainUrls, options);
		mainUrlView.setAdapter(appMainUrlAdapter);
		
		evaluateView = (EvaluateView)findViewById(R.id.evaluate_view);
		detailView = (TextView)findViewById(R.id.app_detail_detail);
		detailMoreView = (TextView)findViewById(R.id.app_detail_more);
		detailMoreView.setOnClickListener(detailmoreLisener);
		
		iamgeView = (ImageView)findViewById(R.id.app_icon_img);
		titleView = (TextView)findViewById(R.id.app_name_text);
		appSizeView = (TextView)findViewById(R.id.app_size_text);
		appCategoryView = (TextView)findViewById(R.id.app_category);
		appRankcountView = (TextView)findViewById(R.id.app_rankcount);
		openInstall = (TextView)findViewById(R.id.app_detail_open_install);
		newFunctionView = (TextView)findViewById(R.id.app_detail_new_function);
		developersView = (TextView)findViewById(R.id.app_developers);
		developerView = (TextView)findViewById(R.id.app_developer);
		sortView = (TextView)findViewById(R.id.app_sort);
		updateTimeView = (TextView)findViewById(R.id.app_update_time);
		versionView = (TextView)findViewById(R.id.app_version);
		sizeView = (TextView)findViewById(R.id.app_size_name);
		compatibilityView = (TextView)findViewById(R.id.app_compatibility);
		commentsListView =  (ScrollListView) findViewById(R.id.listview_articlecomment);
		// The adapter is given the comments list itself, so changes to that list show after render
		// notifies it.
		commentsAdapter = new AppCommentAdapter(getApplicationContext(), comments);
		commentsListView.setAdapter(commentsAdapter);
		commentsListView.setXListViewListener(this);
		// Pull-to-refresh is turned off, so onRefresh only runs from onActivityResult after a
		// comment is created.
		commentsListView.setPullRefreshEnable(false);
		evaluateViewNormal = (EvaluateView)findViewById(R.id.evaluate_view_normal);
		rankDesView = (TextView)findViewById(R.id.app_rank_des);
		evaluateViewFive = (EvaluateView)findViewById(R.id.evaluate_view_five);
		evaluateViewFour = (EvaluateView)findViewById(R.id.evaluate_view_four);
		evaluateViewThree = (EvaluateView)findViewById(R.id.evaluate_view_three);
		evaluateViewTwo = (EvaluateView)findViewById(R.id.evaluate_view_two);
		evaluateViewOne = (EvaluateView)findViewById(R.id.evaluate_view_one);
		progressBarFive = (ProgressBar)findViewById(R.id.progressBar_five);
		progressBarFour = (ProgressBar)findViewById(R.id.progressBar_four);
		progressBarThree = (ProgressBar)findViewById(R.id.progressBar_three);
		progressBarTwo = (ProgressBar)findViewById(R.id.progressBar_two);
		progressBarOne = (ProgressBar)findViewById(R.id.progressBar_one);
		createCommentView = (TextView)findViewById(R.id.comment_detail_ac);
		// Fixed star rows: each row shows a set number of filled stars out of 5, from five down to
		// one, next to its progress bar.
		evaluateViewFive.setData(5, 5, true);
		evaluateViewFour.setData(5, 4, true);
		evaluateViewThree.setData(5, 3, true);
		evaluateViewTwo.setData(5, 2, true);
		evaluateViewOne.setData(5, 1, true);
		// The returned GIF view is kept so later code can swap in the no-comment image when a page
		// is empty.
		emptyView = SeuUtil.setListEmptyView(getApplicationContext(), commentsListView, R.drawable.iportal_loading);
		try {
			// Loading starts only after every view above has been bound, because initViews and the
			// network callbacks write into them.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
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
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("应用详情");
		// An init-bar value of 0 selects the alternate colour scheme: the bar and both side areas
		// get suda_bg, and the back icon turns red.
		if(SettingManager.getInitBarNum(activity)==0){
			RelativeLayout action_common_two=(RelativeLayout)view.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView imageView = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			imageView.setImageResource(R.drawable.red_back);
			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	/**
	 * Cancels every request tied to the application context before finishing, so no network
	 * callback runs after the screen closes.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//当点击返回键时，取消操作
			SeuHttpClient.getClient().cancelByContext(getApplicationContext());
			AppDetailActivity.this.finish(); 
		}
	};

	/**
	 * 初始化视图数据
	 * @throws Exception
	 */
	private void initData() throws Exception {
		// Reads the cached row first, so the offline path and a failed request can still render
		// whatever was cached.
		dbHelper = getHelper();
		cappDao = dbHelper.getCacheAppDao();
		app = cappDao.queryForId(appId);
		if(NetWorkHelper.isNetworkAvailable(getApplicationContext())){
			getDataFromNet();
		}else{
			initViews();
		}
	}
	
	/**
	 * 初始化详情界面数据（包括评论 标签）
	 * @throws Exception
	 */
	private void initViews() throws Exception {
		//控制详情界面  评论界面  视图
		if (state==0) {
			detailLayout.setVisibility(View.VISIBLE);
			commentsLayout.setVisibility(View.GONE);
		} else {
			detailLayout.setVisibility(View.GONE);
			commentsLayout.setVisibility(View.VISIBLE);
		}
		if(app!=null){
			ImageUtil.showNetWorkRoundImage(app.getIconUrl(), iamgeView, options);
			//显示描述信息
			detailView.setText(app.getDescription());
			// The more toggle is shown only for descriptions of three or more lines, and those
			// start collapsed with an end ellipsis.
			if (detailView.getLineCount()<3) {
				detailMoreView.setVisibility(View.GONE);
			} else {
				detailMoreView.setVisibility(View.VISIBLE);
				detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			}
			if (app.isTest()) {
				titleView.setText("[测试版]"+ appName);
			} else {
				titleView.setText(appName);
			}
			appSizeView.setText(app.getAppSize());
			appCategoryView.setText(categoryNames);
			appRankcountView.setText("("+app.getRankCount()+")");
			newFunctionView.setText(app.getNewFunction());
			developersView.setText(app.getDeveloper());
			developerView.setText(app.getAuthor());
			sortView.setText(categoryNames);
			updateTimeView.setText(DateUtil.convertLongToStringZh(app.getPublishTime()));
			versionView.setText(app.getVersion());
			sizeView.setText(app.getAppSize());
			compatibilityView.setText(app.getCompatibility());
			evaluateView.setData(5, app.getRankAmount(), 18);
			evaluateViewNormal.setData(5, app.getRankAmount(), 12);
			// Each bar shows its star count as an integer percentage of all ratings. For example,
			// 3 five-star ratings out of 4 gives 3*100/4 = 75. The zero check skips the bars when
			// there are no ratings, which would otherwise divide by zero.
			if (app.getRankCount()!=0) {
				progressBarFive.setProgress(app.getFiveRank()*100/app.getRankCount());
				progressBarFour.setProgress(app.getFourRank()*100/app.getRankCount());
				progressBarThree.setProgress(app.getThreeRank()*100/app.getRankCount());
				progressBarTwo.setProgress(app.getTwoRank()*100/app.getRankCount());
				progressBarOne.setProgress(app.getOneRank()*100/app.getRankCount());
			}
			rankDesView.setText("版本  "+app.getVersion()+" 的  "+app.getRankCount()+" 个评分");
			// Comments may only be created for an installed app, and the IndexBarType check below
			// can hide the button anyway.
			installOrNot = AppOperationUtil.checkState(app.getId());
			if (app!=null&&installOrNot) {
				createCommentView.setVisibility(View.VISIBLE);
				createCommentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guests are sent to log in first; a successful login comes back through
						// onActivityResult and reloads the comments.
						if (MainActivity.isLogin) {
							if (clickCheck) {//点击操作可行性
								//防止连续点击
								clickCheck = false;
								Intent intent = new Intent(AppDetailActivity.this, CreateAppCommentActivity.class);
								intent.putExtra(AppId, appId);
								startActivityForResult(intent, SettingManager.CreateAppCommentActivity_ForResult);
							}
						} else {
							SeuMobileUtil.startLoginActivityForResult(AppDetailActivity.this);
						}
					}
				});
			} else {
				createCommentView.setVisibility(View.GONE);
			}
			if(Urls.IndexBarType==ConfigConstant.IndexBarType_NotNeed){
				createCommentView.setVisibility(View.GONE);
			}
			
			appMainUrls.clear();
			// Screenshots arrive as one comma-separated string, for example "a.png,b.png" becomes
			// two list entries. The adapter is notified only when at least one entry exists.
			if(app.getScreenshots() != null && app.getScreenshots().length() > 0){
				String[] screenshots = app.getScreenshots().split(",");
				for(String screenshot : screenshots){
					appMainUrls.add(screenshot);
				}
				appMainUrlAdapter.notifyDataSetChanged();
			}
		}
		// Button label rules: a non-test app shows Update or Install when not installed, and Open
		// when installed. A test app, or a null app, shows the test label or Open.
		if (app!=null&&!app.isTest()) {
			if (!installOrNot) {
				boolean result = AppOperationUtil.hasInstallOldVersion(app);
				if (result) {
					openInstall.setText("更新");
				} else {
					openInstall.setText("安装");
				}
				openInstall.setBackgroundResource(R.drawable.corner_view_app_install);
				openInstall.setTextColor(getResources().getColor(R.color.white_bg));
			} else {
				openInstall.setText("打开");
				openInstall.setBackgroundResource(R.drawable.corner_view_app_open);
				openInstall.setTextColor(getResources().getColor(R.color.app_normal));
			}
		} else {
			if (app!=null&&!installOrNot) {
				openInstall.setText("测试版");
				openInstall.setBackgroundResource(R.drawable.corner_view_app_install_test);
				openInstall.setTextColor(getResources().getColor(R.color.white_bg));
			} else {
				openInstall.setText("打开");
				openInstall.setBackgroundResource(R.drawable.corner_view_app_open_test);
				openInstall.setTextColor(getResources().getColor(R.color.app_test));
			}
		}
		
		// A new listener is attached on each render; it replaces the previous one and reads app
		// and installOrNot when tapped, not when attached.
		openInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests with user id 0 are sent to log in unless the app's auth type is 2, 3 or
				// 5. Nothing happens while app is not loaded.
				if (app == null) {
					return;
				}
				if(SeuMobileUtil.getCurrentUserId() == 0 && app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && app.getAuthType() != IportalApp.AUTHTYPE_PROXY && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS){
					//没有打开权限
					SeuMobileUtil.startLoginActivityForResult(AppDetailActivity.this);
				} else {
					// Not installed: install through AppOperationUtil, and on success flip the
					// button to its opened style.
					if (app!=null&&!installOrNot) {
						AppOperationUtil.getInstance(AppDetailActivity.this.activity, AppOperationUtil.MODE_NORMAL)
						.setInstallListener(new AppInstallListener() {
							@Override
							public void onInstallSuccess() {
								openInstall.setText("打开");
								installOrNot = true;
								if (app.isTest()) {//当是安装的测试版时，改变样式
									openInstall.setBackgroundResource(R.drawable.corner_view_app_open_test);
									openInstall.setTextColor(getResources().getColor(R.color.app_test));
								} else {
									openInstall.setBackgroundResource(R.drawable.corner_view_app_open);
									openInstall.setTextColor(getResources().getColor(R.color.app_normal));
								}
								try {
									// The install count, download flag and hideActionbar copy
									// change only the in-memory app; this handler does not write
									// them back through cappDao.
									microAppDao = getHelper().getMicroAppDao();
									MicroApp _app = microAppDao.queryForId(app.getId());
									app.setInstallCount(app.getInstallCount() + 1);
									app.setDownload(true);
									app.setHideActionbar(_app.getHideActionbar());
								} catch (SQLException e) {
									SeuLogUtil.error(e);
								}
							}
						})
						.installApp(app);
					}else {
						//使用 打开的方式
						MicroApp _app = null;
						// Opening uses the MicroApp row with the same id; if the query fails, _app
						// stays null and is still passed to openAppMethod.
						try {
							_app = getHelper().getMicroAppDao().queryForId(app.getId());
						} catch (SQLException e) {
							e.printStackTrace();
							SeuLogUtil.error(e);
						}
						AppOperationUtil util = AppOperationUtil.getInstance(AppDetailActivity.this.activity);
						// Both open failure and deletion close this screen, since the details
						// shown would no longer match.
						util.setOpenListener(new AppOpenListener() {
							@Override
							public void onOpenFailure() {
								AppDetailActivity.this.finish();
							}
							@Override
							public void onDelete() {
								AppDetailActivity.this.finish();
							}
						});
						util.openAppMethod(_app);
					}
				}
			}
		});
	}
	
	private View.OnClickListener detailmoreLisener = new View.OnClickListener() {
		// The flag is true while the description is collapsed. Each tap swaps between unlimited
		// lines and two ellipsized lines, and relabels the toggle.
		boolean flag = true;
		@Override
		public void onClick(View v) {
			if(flag){
				flag = false;
				detailView.setEllipsize(null);
				detailView.setSingleLine(flag);
				detailMoreView.setText("收缩");
			}else{
				flag = true;
				detailView.setLines(2);
				detailView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				detailMoreView.setText("更多");
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		//当点击返回键时，取消操作
		SeuHttpClient.getClient().cancelByContext(getApplicationContext());
		AppDetailActivity.this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The whole if/else-if chain is the body of the RESULT_OK check, so cancelled results do
		// nothing.
		if (resultCode == Activity.RESULT_OK)
			if (requestCode == SettingManager.CreateAppCommentActivity_ForResult) {
				// A new comment triggers a full reload of both the details and the first comment
				// page.
				onRefresh();
			}else if (requestCode == SettingManager.LoginActivity_ForResult) {
				// After login only the comment list is reset and fetched again from now; the
				// details are left as they are.
				isRefresh = true;
				comments.clear();
				hasMoreOnNet = true;
				try {
					lastPubTime = System.currentTimeMillis();
					getCommentsDataFromNet();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
	}
	
	/**
	 * 获取详情界面数据
	 */
	private void getDataFromNet() {
		// Both the success and the failure callbacks end in initViews, so the screen renders even
		// when the request fails.
		RequestParams params = new RequestParams();
		params.put("id", appId);
		SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				try {
					initViews();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						// Result "1" marks success; any other value logs the server's reason and
						// renders from the cached row.
						if(result.equals("1")){
							JSONObject data = response.getJSONObject("data");
							try {
								// Re-reading the row keeps server fields merged into the latest
								// stored copy; when no row exists, a new CacheApp is filled
								// instead.
								app = cappDao.queryForId(appId);
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							if (app==null) {
								app = new CacheApp();
							}
							// 设置应用属性
							JSONObjectUtil.setApp(data, app);
							// Rank counts arrive as strings and are parsed into ints for the
							// percentage bars in initViews.
							app.setFiveRank(Integer.parseInt(data.getString("fiveRank")));
							app.setFourRank(Integer.parseInt(data.getString("fourRank")));
							app.setThreeRank(Integer.parseInt(data.getString("threeRank")));
							app.setTwoRank(Integer.parseInt(data.getString("twoRank")));
							app.setOneRank(Integer.parseInt(data.getString("oneRank")));
							categoryNames = data.getString("allCategorys");
							//更新数据库
							try {
								cappDao.update(app);
							} catch (Exception e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				try {
					initViews();
				} catch (Exception e) {
					e.printStackTrace();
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
	 *为评论界面初始化数据
	 * @throws Exception
	 */
	private void initCommentsData() throws Exception {
		// Starts the local-read step of the comment cycle on a background thread.
		new MyReadTask().execute();
	}
	
	/**
	 * Reads up to PageSize comments for this app that are older than lastPubTime, newest first. It
	 * returns null if the query throws.
	 */
	class MyReadTask extends AsyncTask<Object, Integer, List<AppComment>>{
		@Override
		protected List<AppComment> doInBackground(Object... params) {
			List<AppComment>  comments = null;
			try {
				appCommentDao = getHelper().getAppCommentDao();
				try {
					QueryBuilder<AppComment, Long> builder = appCommentDao.queryBuilder();
					builder.limit(Long.valueOf(SettingManager.PageSize));
					builder.orderBy("publishTime", false);
					builder.where().lt("publishTime", lastPubTime).and().eq("appId", appId);
					comments = builder.query();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return comments;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<AppComment> result) {
			// When the server still has unseen data and the network is up, the local result is
			// dropped and a server fetch runs instead. That fetch saves its rows, and this task
			// then runs again.
			if (hasMoreOnNet && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {//有网络，且没有完全加载网络数据情况下
				getCommentsDataFromNet();
			} else {
				comments.addAll(result);
				// A short page means nothing older remains, so load-more is turned off; a full
				// page turns it back on.
				if (result.size()<SettingManager.PageSize) {//改变 能否进行 加载更多操作
					commentsListView.setPullLoadEnable(false);
				} else {
					commentsListView.setPullLoadEnable(true);
				}
				if (comments==null||comments.size()==0) {
					//此处有加载数据为空的界面
					emptyView.setMovieResource(R.drawable.no_comment);
				} else {
					// Publish times are stored as strings of milliseconds; the oldest shown one
					// becomes the cursor for the next page.
					lastPubTime = Long.parseLong(comments.get(comments.size()-1).getPublishTime());
				}
				render();
			}
			super.onPostExecute(result);
		}
	}
	
	private void getCommentsDataFromNet() {
		// Cleared before posting, so the read task that follows the save takes the local branch
		// and the cycle stops after one round.
		hasMoreOnNet = false;
		RequestParams params = new RequestParams();
		params.put("appId", appId);
		params.put("pageSize", SettingManager.PageSize + "");
		params.put("lastCommentTime", lastPubTime+"");
		// The server returns up to pageSize comments older than lastCommentTime for this app.
		SeuHttpClient.getClient().post(Urls.AppsCommentsByAppId_URL, params, new SudyJsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						if(result.equals("1")){
							JSONArray data = response.getJSONArray("data");
							List<AppComment> _comments = new ArrayList<AppComment>();
							for(int i=0;i<data.length();i++){
								AppComment comment = new AppComment();
								JSONObject item = data.getJSONObject(i);
								// Ids, user ids and times arrive as strings. The app id comes from
								// this screen, not the payload, and a missing title becomes an
								// empty string.
								comment.setId(Long.parseLong(item.getString("id")));
								comment.setAppId(appId);
								comment.setContent(item.getString("content"));
								comment.setPublishTime(item.getString("commentTime"));
								comment.setUserHeadUrl(item.getString("commentUserImage"));
								comment.setUserId(Long.parseLong(item.getString("commentUserId")));
								comment.setUserName(item.getString("commentUserName"));
								comment.setTitle(item.has("title") ? item.getString("title") : "");
								_comments.add(comment);
							}
							 // Saving runs off the UI thread; when it finishes it starts a new
							 // MyReadTask so the list shows rows from the table.
							 MyInsertDBTask task = new MyInsertDBTask();
							 task.execute(_comments);
						}else{
							//此处展示没有值的界面
							emptyView.setMovieResource(R.drawable.no_comment);
							SeuLogUtil.error(TAG, response.getString("reason"));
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
	 * Writes one server page into the AppComment table, then hands control back to a local read.
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<AppComment>>{
		@SuppressWarnings("unchecked")
		@Override
		protected List<AppComment> doInBackground(Object... params) {
			List<AppComment> comments = (List<AppComment>)params[0];
			try {
				// On refresh, the whole AppComment table is emptied, for every app, before the new
				// page is written.
				if (isRefresh) {
					TableUtils.clearTable(getHelper().getConnectionSource(), AppComment.class);
				}
				appCommentDao = getHelper().getAppCommentDao();
				insertOrUpdateDB(comments);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return comments;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<AppComment> result) {
			MyReadTask task = new MyReadTask();
			task.execute();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Runs every createOrUpdate as one ORMLite batch, so the rows are written together. A comment
	 * whose id already exists overwrites the stored row instead of adding a duplicate.
	 */
	private void insertOrUpdateDB(final List<AppComment> comments)
			throws Exception {
		appCommentDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for(AppComment comment : comments){
					appCommentDao.createOrUpdate(comment);
				}
				return null;
			}
		});
	}
	
	/**
	 * Shows the updated list and ends any refresh or load-more indicator still showing.
	 */
	private void render() {
		commentsAdapter.notifyDataSetChanged();
		commentsListView.stopRefresh();
		commentsListView.stopLoadMore();
	}
	
	@Override
	protected void onResume() {
		// Resumes image loading paused in onPause and re-enables the comment button and app
		// opening.
		ImageLoader.getInstance().resume();
		clickCheck = true;
		AppCollectUtil.isOpening = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		ImageLoader.getInstance().pause();
		// Stops any pending app-open request so its callback does not fire while the screen is in
		// the background.
		if(AppOperationUtil.appOpenHandler != null){
			SeuHttpClient.getClient().cancel(AppOperationUtil.appOpenHandler);
		}
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Full reset: details are reloaded and comment paging restarts from now with table
		// replacement. The direct server fetch means the first page comes from the network without
		// a local read first.
		isRefresh = true;
		comments.clear();
		hasMoreOnNet = true;
		try {
			lastPubTime = System.currentTimeMillis();
			initData();
			getCommentsDataFromNet();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	@Override
	public void onLoadMore() {
		// Keeps stored rows and asks the server for the page older than the current cursor. The
		// read task sees hasMoreOnNet set and fetches before it shows anything.
		isRefresh = false;
		hasMoreOnNet = true;
		try {
			initCommentsData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
}
