/*
 * Shows one site's news in two modes. At the top level, each of the site's top-level columns
 * becomes a tab in a ViewPager backed by a NewsIndexFragment. Opening a sub-column switches to a
 * breadcrumb row plus a pull-to-refresh list of that column's sub-columns and articles.
 * horColumnData is the shared navigation stack: its size picks the mode and its last entry sets
 * currentColumnId. Data always reaches the screen through the ORMLite tables; HTTP callbacks parse
 * JSON and hand lists to AsyncTasks that write the tables and then start read tasks that fill the
 * UI. The getOnNet and needQueryOnNet flags let the read after a write show stored rows instead of
 * fetching again.
 */
package com.minonix.iportal.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.news.Column;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ColumnToEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.HorizontalListView;
import com.minonix.iportal.view.HorizontalListViewAdapter;
import com.minonix.iportal.view.xlistview.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempNewsMainActivity extends SudyActivity implements XListView.IXListViewListener{
	
	private ViewPager pager;
	private PagerSlidingTabStrip indicator;
	private ColumnFragmentAdapter adapter;
	private DBHelper dbHelper;
	
	/**
	 * Tab fragments keyed by pager position; renderIndicator fills keys 0 to rssColumns.size()-1
	 * and ColumnFragmentAdapter reads them back.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	/**
	 * Top-level columns of the site (parentColumnId 0); the pager's page count and titles come
	 * from this list.
	 */
	private List<Column> rssColumns = new ArrayList<Column>();
	/**
	 * When true, MyReadTask and renderHomePageFragment may refresh the top-level columns from the
	 * network; both network calls clear it so the read that follows their database write stays
	 * local.
	 */
	public boolean needQueryOnNet = true;
	private Site defaultSite;
	private LinearLayout emptyLayout;
	private GifMovieView emptyFirstView;
	private Dao<Column, Long> columnDao;
	private Dao<RssOption, Long> rssOptionDao;
	private Dao<NavigationRss, Long> navRssDao;
	private TextView centerTextView;
	private String fromSource;
	private String columlcolumnPath;
	private long currentColumnId = 0;
	
	private HorizontalListView horColumnListView;
	/**
	 * Breadcrumb stack of the columns opened so far. Index 0 is the selected tab's column, and a
	 * size above 1 means the activity is inside a sub-column.
	 */
	private ArrayList<Column> horColumnData = new ArrayList<Column>();
	private HorizontalListViewAdapter horColumnAdapter;
	
	private XListView articleListView;
	private TempNewsMainAdapter articleAdapter;
	private List<ColumnArticleItem> articleData = new ArrayList<ColumnArticleItem>();
	/**
	 * Paging cursor: the rowId of the last article shown. 0 means first page, which also lists
	 * sub-columns and the banner item.
	 */
	private long rowId = 0;
	/**
	 * Set by onRefresh and cleared by onLoadMore; a true value makes the insert task replace this
	 * column's stored rows and makes renderContent record the refresh time.
	 */
	private boolean isRefresh = false;
	private String lastRefershTime = "";
	/**
	 * Column path parsed from the columnPath extra; in homePageLink mode it is kept the same
	 * length as horColumnData so MyReadTask can rebuild the breadcrumb from it.
	 */
	private List<Column> homePageLinkhorColumnData = new ArrayList<Column>();
	private Dao<Article, Long> articleDao;
	private LinearLayout fistLevelLayout;
	private LinearLayout childLevelLayout;
	private FrameLayout firstLevelFrameLayout;
	private GifMovieView emptySecondView;
	private DisplayImageOptions options;
	private TextView indexView;
	/**
	 * Subscription lookups and requests use this id; userSubscription refuses to send anything
	 * while it is 0.
	 */
	private long currentFragmentColumnId = 0;//当前显示的Fragment对应的ID
	private String currentFragmentColumnName = "";//当前显示的Fragment对应的columnName
	private TextView rightTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything writes centerTextView or rightTextView, because those fields
		// are assigned inside initActionBar.
		initActionBar();
		setContentView(R.layout.activity_temp_news_main);
		
		Intent intent = this.getIntent();
		defaultSite = new Site();
		// The site comes only from the intent; a missing siteId extra gives 0 and a missing
		// siteName gives null.
		defaultSite.setId(intent.getLongExtra("siteId", 0));
		defaultSite.setSiteName(intent.getStringExtra("siteName"));
		
		// A fromSource of "homePageLink" makes the activity start inside the column path given
		// below instead of at the tabs.
		if(intent.getStringExtra("fromSource") != null){
			fromSource = intent.getStringExtra("fromSource");
		}
		
		if(intent.getStringExtra("columnPath") != null){
			columlcolumnPath = intent.getStringExtra("columnPath");
		}
		
		// Example: "/12:Campus:0/34:Sports:12" splits into "", "12:Campus:0" and "34:Sports:12";
		// the loop starts at 1 to skip the empty lead segment and yields column 12 (root, hasChild
		// true) and column 34 (parent 12, hasChild false).
		if(columlcolumnPath != null){
			String[] pathSegments = columlcolumnPath.split("/");
			homePageLinkhorColumnData.clear();
			if(pathSegments != null && pathSegments.length > 0){					
				for(int i = 1;i < pathSegments.length;i++){
					
					// Each segment needs at least three colon-separated parts with numeric first
					// and third parts, otherwise the index or Long.parseLong throws out of
					// onCreate.
					String[] segmentParts = pathSegments[i].split(":");
					String columnId = segmentParts[0];
					String columnName = segmentParts[1];
					String parentColumnId = segmentParts[2];	
					
					Column item = new Column();

					item.setId(Long.parseLong(columnId));	
					item.setColumnName(columnName);
					item.setParentColumnId(Long.parseLong(parentColumnId));
					item.setSiteId(intent.getLongExtra("siteId", 0));
					// The first segment is forced to parent 0 so it matches the top-level rows
					// that MyReadTask queries.
					if(i == 1){
						item.setParentColumnId(0);
					}
					// Only the last segment is marked as a leaf; every earlier one is marked as
					// having children.
					if(i == pathSegments.length - 1){
						item.setHasChild(false);
					}
					else{
						item.setHasChild(true);
					}
					
					homePageLinkhorColumnData.add(item);
					
				}
			}
		}
		
		pager = (ViewPager)this.findViewById(R.id.fragment_view_pager);
		indicator = (PagerSlidingTabStrip)this.findViewById(R.id.fragment_pager_sliding);
		indicator.setTextSize(UICommonUtil.sp2px(this, 16));
		dynamicAddSkinEnableView(indicator, "pstsIndicatorColor", R.color.actionbar_bg_normal);
		dynamicAddSkinEnableView(indicator, "pstsSelectedTextColor", R.color.actionbar_bg_normal);
 		
		// Both fragments and rssColumns are still empty here, so the pager has no pages until
		// renderIndicator fills them.
		adapter = new ColumnFragmentAdapter(this.getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(pageChangeListener);
		emptyLayout = (LinearLayout)this.findViewById(R.id.empty_layout);
		emptyFirstView = (GifMovieView)this.findViewById(R.id.empty_gif_view);
		emptyFirstView.setMovieResource(R.drawable.iportal_loading);
		// The loading animation stays up until a read task or a network reply decides between the
		// tabs and the no-data image.
		emptyLayout.setVisibility(View.VISIBLE);
		
		firstLevelFrameLayout = (FrameLayout)this.findViewById(R.id.first_level_frameLayout);
		
		//XListView布局
		articleListView = (XListView)this.findViewById(R.id.child_level_listiew);
		articleListView.setPullLoadEnable(true);
		articleListView.setXListViewListener(this);
		articleAdapter = new TempNewsMainAdapter(TempNewsMainActivity.this, articleData, options, defaultSite.getId(), currentColumnId);
		articleListView.setAdapter(articleAdapter);
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is treated as the list's header row, so data rows are at position -
				// 1; a click on position 0 does nothing.
				if(arg2 != 0){
					//新闻
					if(articleData.get(arg2 - 1).getType() == 1){
						ColumnArticleItem article = articleData.get(arg2 - 1);
						Intent intent = new Intent(getApplicationContext(), ArticleDetailNoExtraActivity.class);
						intent.putExtra("articleId", article.getId());
						intent.putExtra("siteId", defaultSite.getId());
						intent.putExtra("articleUrl", article.getArticleUrl()); 
						intent.putExtra("articleTitle", article.getName());
						
						intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm()); 
						intent.putExtra("commentState",  article.getCommentState());
						
						startActivity(intent);
					}
					//子栏目
					else if(articleData.get(arg2 - 1).getType() == 0){
						// Cleared so the next MyReadArticleTask fetches the newly opened column
						// from the network before showing it.
						getOnNet = false;
						long _columnId = articleData.get(arg2 - 1).getId();
						Column column = new Column();
						column.setId(_columnId);						
						column.setColumnName(articleData.get(arg2 - 1).getName());
						// Opening a sub-column pushes it as the deepest breadcrumb entry;
						// renderFragment then switches to the list view for it.
						horColumnData.add(column);	
						// In homePageLink mode both stacks grow together, because MyReadTask later
						// rebuilds horColumnData from homePageLinkhorColumnData.
						if(fromSource != null && fromSource.equals("homePageLink")){
							homePageLinkhorColumnData.add(column);	
						}
						renderFragment();
					}
				}
			}
			
		});
		// Empty-state view of the article list; MyReadArticleTask swaps it to the no-data image
		// when a page comes back with no rows.
		emptySecondView = SeuUtil.setListEmptyView(getApplicationContext(), articleListView, R.drawable.iportal_loading);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.imgload_news)
		.showImageOnFail(R.drawable.imgload_news)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		initActionBar();
		indexView = (TextView)this.findViewById(R.id.news_to_index);
		// The label leads back to site selection by simply finishing this activity.
		indexView.setText("站点选择");
		indexView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		horColumnListView = (HorizontalListView)this.findViewById(R.id.tabs_news);		
		horColumnListView = (HorizontalListView)this.findViewById(R.id.tabs_news);				
		horColumnAdapter = new HorizontalListViewAdapter(this, horColumnData);				
		horColumnListView.setAdapter(horColumnAdapter);			
		// Keeps the breadcrumb scrolled to its deepest entry.
		horColumnListView.setSelection(horColumnData.size() - 1);		
		horColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				// Truncates the breadcrumb to index + 1 entries; for example with 4 entries and a
				// click on index 1, entries 3 and 2 are removed and 2 remain.
				for(int i = horColumnData.size() - 1;i > index;i--){
					horColumnData.remove(i);
				}
				// The home-page path is cut at the same index so the two stacks stay aligned.
				if(homePageLinkhorColumnData != null && homePageLinkhorColumnData.size() >0 ){
					for(int i = homePageLinkhorColumnData.size() - 1;i > index;i--){
						homePageLinkhorColumnData.remove(i);
					}
				}
				
				// Cleared so the re-rendered column is fetched from the network again.
				getOnNet = false;
				horColumnAdapter.notifyDataSetChanged();
				if(fromSource != null && fromSource.equals("homePageLink")){
					renderHomePageFragment();
				}
				else{
					renderFragment();
				}					                           
			}
		});	
		
		fistLevelLayout = (LinearLayout)this.findViewById(R.id.fist_level_layout);
		childLevelLayout = (LinearLayout)this.findViewById(R.id.child_level_layout);
		
		// Starts in the tab view; renderFragment and renderHomePageFragment toggle these two
		// layouts later.
		fistLevelLayout.setVisibility(View.VISIBLE);
		childLevelLayout.setVisibility(View.GONE);
		
		// Logged-in users get their subscription list loaded, which updates the button when
		// stored. Logged-out users only get a label: blank when subscriptions are hidden, the
		// subscribe text otherwise.
		if(MainActivity.isLogin){
			getRssOptionDataFromNet();
		}else{
			if(Urls.RssShowType == ConfigConstant.RssShowType_NotNeed){
				rightTextView.setText(" ");
			}else{
				rightTextView.setText("订阅");
			}
		}
		
		// Exceptions from initData are logged rather than allowed to end onCreate.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	
	/**
	 * Otto delivers this only while the activity is registered, between onResume and onPause. The
	 * posted column is pushed as a new breadcrumb level with no duplicate check, so a column
	 * posted twice appears twice.
	 */
	@Subscribe
	public void onFragmentItemClick(ColumnToEvent event) {
		if(horColumnData != null){
			horColumnData.add(event.column);
			if(fromSource != null && fromSource.equals("homePageLink")){
				homePageLinkhorColumnData.add(event.column);
			}
			if(fromSource != null && fromSource.equals("homePageLink")){
				renderHomePageFragment();
			}
			else{
				renderFragment();
			}
				
		}
    }
	
	/**
	 * Switches between the list view for the deepest breadcrumb column and the tab view, depending
	 * on the breadcrumb size.
	 */
	private void renderFragment(){	
		// More than one entry means a sub-column is open; one entry is just the selected tab set
		// by onPageSelected or MyReadTask.
		if(horColumnData.size() > 1){	
			currentColumnId = horColumnData.get(horColumnData.size() - 1).getId();			
			currentFragmentColumnId = currentColumnId;
			fistLevelLayout.setVisibility(View.GONE);
			childLevelLayout.setVisibility(View.VISIBLE);
			firstLevelFrameLayout.setVisibility(View.GONE);
			articleListView.setVisibility(View.VISIBLE);
			// Runs before the reload so the subscribe button reflects the new column straight
			// away.
			checkCurrentIsRss();
			try {
				// initData resets paging and reruns MyReadTask, which, with more than one
				// breadcrumb entry, starts MyReadArticleTask for currentColumnId.
				initData();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			centerTextView.setText(horColumnData.get(horColumnData.size() - 1).getColumnName());
			currentFragmentColumnName = horColumnData.get(horColumnData.size() - 1).getColumnName();
		}
		else{
			firstLevelFrameLayout.setVisibility(View.VISIBLE);
			articleListView.setVisibility(View.GONE);
			fistLevelLayout.setVisibility(View.VISIBLE);
			childLevelLayout.setVisibility(View.GONE);	
			// Back at the top level: rebuild the tabs and reselect the one matching the breadcrumb
			// root.
			renderIndicator();	
			centerTextView.setText(defaultSite.getSiteName());
		}	
	}
	
	/**
	 * Home-page counterpart of renderFragment: it resets paging itself and starts the article read
	 * directly instead of going through initData and MyReadTask.
	 */
	private void renderHomePageFragment(){	
		rowId = 0;
		articleData.clear();
		if(horColumnData.size() > 1){	
			currentColumnId = horColumnData.get(horColumnData.size() - 1).getId();			
			currentFragmentColumnId = currentColumnId;
			fistLevelLayout.setVisibility(View.GONE);
			childLevelLayout.setVisibility(View.VISIBLE);
			firstLevelFrameLayout.setVisibility(View.GONE);
			articleListView.setVisibility(View.VISIBLE);
			checkCurrentIsRss();
			new MyReadArticleTask().execute();
			centerTextView.setText(horColumnData.get(horColumnData.size() - 1).getColumnName());
			currentFragmentColumnName = horColumnData.get(horColumnData.size() - 1).getColumnName();
		}
		else{
			firstLevelFrameLayout.setVisibility(View.VISIBLE);
			articleListView.setVisibility(View.GONE);
			fistLevelLayout.setVisibility(View.VISIBLE);
			childLevelLayout.setVisibility(View.GONE);	
			centerTextView.setText(defaultSite.getSiteName());
			
			// This branch reads the refresh timestamp under the key without the site id, the same
			// key getColumnsBySiteIdFromNet writes.
			long lastTime = PreferenceUtil.getInstance(this.getApplicationContext()).queryCacheSysLong("TempNewsMainActivity_First_Column");
			if(needQueryOnNet && NetWorkHelper.isNetworkAvailable(getApplicationContext())
					&& !DateUtil.isInTenMinutes(lastTime) ){
				getColumnsBySiteIdFromNet();
				
			}
			else{
				// Reads the top-level columns on the calling thread, unlike MyReadTask, which does
				// the same query in the background.
				List<Column> columnInners = new ArrayList<Column>();
				try{
					columnDao = getHelper().getColumnDao();
					QueryBuilder<Column,Long> builder = columnDao.queryBuilder();
					builder.where().eq("siteId", defaultSite.getId()).and()
					.eq("parentColumnId", 0);
					columnInners = builder.query();
				}catch (Exception ex) {
					ex.printStackTrace();
					SeuLogUtil.error(ex);
				}
				rssColumns.clear();
				rssColumns.addAll(columnInners);
				
				if(horColumnData.size() > 1){
					if(columnInners != null && !columnInners.isEmpty()){							
						new MyReadArticleTask().execute();				
					}
					else{
						articleListView.setPullLoadEnable(false);
					}
					
					renderTitle();
				}
				else if(rssColumns != null && rssColumns.size() > 0){
					// Columns exist, so the tabs are shown and rebuilt.
					emptyLayout.setVisibility(View.GONE);
					pager.setVisibility(View.VISIBLE);
					renderIndicator();
				}
				else{
					// No stored columns: the pager is hidden and the empty layout shows the
					// no-data image.
					renderIndicator();
					fragments.clear();
					emptyLayout.setVisibility(View.VISIBLE);
					emptyFirstView.setMovieResource(R.drawable.no_data);
					pager.setVisibility(View.INVISIBLE);
				}
			}	
		}	
	}
	
	/**
	 * 初始化actionbar内容
	 */
	private void initActionBar(){
		// Installs the shared custom action bar: back area on the left, title in the centre,
		// subscribe area on the right.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		View view = actionBar.getCustomView();
		
		RelativeLayout action_common_one = (RelativeLayout)view.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
		
		LinearLayout leftActionBar = (LinearLayout)view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		
		centerTextView = (TextView)view.findViewById(R.id.title_actionbar_base);
		centerTextView.setText("新闻");
		rightTextView = (TextView)view.findViewById(R.id.right_actionbar_text_base);
		
		GifMovieView gifMovieView = (GifMovieView)view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
		LinearLayout rightActionBar = (LinearLayout)view.findViewById(R.id.right_actionbar_base);		
		rightActionBar.setOnClickListener(rightListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		
		// When getInitBarNum returns 0, the bar uses the suda_bg background with
		// actionbar_bg_normal text and the red back icon.
		if(SettingManager.getInitBarNum(activity)==0){
			//设置原来的背景色+字体颜色+图标颜色
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			centerTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			ImageView leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView.setImageDrawable(getResources().getDrawable(R.color.suda_bg));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}		
	}
	
	/**
	 * Back pops one breadcrumb level; at the root it closes the activity.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(horColumnData.size() > 1){
				horColumnData.remove(horColumnData.size() - 1);				
				// The home-page path is popped only while it is longer than the breadcrumb. For
				// example, 3 and 3 become 2 and 2, so both end at the same length.
				if(fromSource != null && fromSource.equals("homePageLink")
						&& homePageLinkhorColumnData.size() > horColumnData.size()){
					homePageLinkhorColumnData.remove(homePageLinkhorColumnData.size() - 1);
				}
				getOnNet = false;
				if(fromSource != null && fromSource.equals("homePageLink")){
					renderHomePageFragment();
				}
				else{
					renderFragment();
				}				
			}
			else{			
				finish();
			}			
		}
	};
	
	/**
	 * Guards the subscribe button against repeated taps while a dialog or request is pending;
	 * every exit path below resets it.
	 */
	private boolean isClicking = false;
	//订阅
	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Urls.RssShowType == ConfigConstant.RssShowType_NotNeed){
				return;
			}
			if(isClicking){
				return ;
			}
			isClicking = true;
			if(MainActivity.isLogin){				
				// type is set by checkCurrentIsRss: 0 system subscription, 1 removable
				// subscription, 2 not subscribed.
				if(type == 0){
					//系统订阅/不可退订
						toast("对不起，这是系统订阅，无法退订哦！");					
						isClicking = false;
				}else if(type == 1){
					//可退订
								AlertDialogUtil.confirm(activity,new AlertDialogConfirmListener(){
									@Override
								     public void onConfirm() { 
										userSubscription(false);
								     } 
									 @Override
                                     public void onCancel() {
										super.onCancel();
										isClicking = false;
									}
								},new String[]{"是否退订此栏目？","","退订"});
				}else if(type == 2){
					//可订阅
								userSubscription(true);
				}
			}else{
				isClicking = false;
				// After login, onActivityResult reloads the subscription list when the login
				// screen returns RESULT_OK.
				SeuUtil.passToLoginActivity(TempNewsMainActivity.this, "订阅需要登录");
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == SettingManager.LoginActivity_ForResult){
				getRssOptionDataFromNet();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected tab becomes the column for subscription checks and requests.
			currentFragmentColumnId = rssColumns.get(arg0).getId();
			currentFragmentColumnName = rssColumns.get(arg0).getColumnName();
			
			// The breadcrumb is reset to just this tab, so a later drill-down starts from it.
			horColumnData.clear();
			horColumnData.add(rssColumns.get(arg0));
			checkCurrentIsRss();
		}

	};
	
	/**
	 * Button mode chosen by checkCurrentIsRss and read by rightListener: 0 system subscription, 1
	 * removable, 2 subscribable.
	 */
	private int type=0;
	/**
	 * True once getArticleDataFromNet has been called; while true, MyReadArticleTask shows stored
	 * rows instead of fetching. Every navigation path clears it.
	 */
	private boolean getOnNet = false;
	
	private void initData() throws Exception {
		// Lets MyReadTask consider a network refresh of the top-level columns again; paging is
		// also reset to the first page.
		needQueryOnNet = true;	
		articleData.clear();
		rowId = 0L;
		centerTextView.setText(defaultSite.getSiteName());
		new MyReadTask().execute();
	}
	
	private void renderIndicator(){
		
		// Finds the tab matching the deepest breadcrumb entry by id and site id. For example, tab
		// ids 5, 7 and 9 with breadcrumb end 7 give index 1; with no match the first tab is used.
		int index = 0;
		if(horColumnData != null && horColumnData.size() > 0){
			boolean isInList = false;
			for(Column rss:rssColumns){
				if(rss.getId() == horColumnData.get(horColumnData.size() - 1).getId()
					&& rss.getSiteId() == horColumnData.get(horColumnData.size() - 1).getSiteId()){
					isInList = true;
					break;
				}
				index++;
			}
			if(!isInList){
				index = 0;
			}
		}
		
		// New fragment instances every time; getItemPosition then reports the old ones as
		// POSITION_NONE, so the pager replaces its pages.
		for(int i = 0; i < rssColumns.size();i++){
			NewsIndexFragment fragement = NewsIndexFragment.newInstance(rssColumns.get(i).getSiteId(), rssColumns.get(i).getId(),rssColumns.get(i).getLinkUrl());
			fragments.put(i, fragement);
		}
		indicator.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		// The current item must be set before getCurrentItem is read for the column id and name.
		pager.setCurrentItem(index);
		if(rssColumns != null && rssColumns.size() > 0){
			currentFragmentColumnId = rssColumns.get(pager.getCurrentItem()).getId();
			currentFragmentColumnName = rssColumns.get(pager.getCurrentItem()).getColumnName();
		}
		checkCurrentIsRss();
	}
	
	/**
	 * Only acts when logged in. A stored RssOption row for this site and column shows the
	 * unsubscribe label; no row shows the subscribe label with type 2. Logged out, or on a query
	 * error, the label and type are left as they were.
	 */
	private void checkCurrentIsRss(){

		if(MainActivity.isLogin){
			if(Urls.RssShowType == ConfigConstant.RssShowType_NotNeed){
				rightTextView.setText(" ");
			}else{
				try {
					rssOptionDao = dbHelper.getRssOptionDao();
					// If several rows match, only the first decides the mode.
					List<RssOption> rss = rssOptionDao.queryBuilder().where().eq("siteId", defaultSite.getId()).and().eq("columnId", currentFragmentColumnId).query();
					if(rss != null && rss.size() > 0){
						rightTextView.setText("退订");
						RssOption op = rss.get(0);
						// Column types 0 and 1 are system subscriptions that cannot be removed.
						if(op.getColumnType() == 0 || op.getColumnType() == 1){
							type = 0;
						}else{
							type = 1;
						}
					}else{
						rightTextView.setText("订阅");						
						type = 2;
					}
				} catch (Exception e) {
					SeuLogUtil.error(e);
				}
			}
		}
		
	}
	
	/**
	 * Plain create is used because MyInsertDBTask first deletes this site's top-level rows.
	 * Wrapping the loop in callBatchTasks lets ORMLite run the inserts as one batch.
	 */
	private void insertDB(final List<Column> columns) throws Exception{
		columnDao.callBatchTasks(new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				for (Column column : columns) {
					columnDao.create(column);
				}
				return null;
			}
		});
	}
	
	/**
	 * 根据站点从网络获取新闻分类列表
	 */
	private void getColumnsBySiteIdFromNet(){
		// Cleared before the request so the MyReadTask that runs after the reply, or after a
		// failure, reads the database instead of calling here again.
		needQueryOnNet = false;		
		RequestParams params = new RequestParams();
		// The same site id is sent under both parameter names.
		params.put("sId", ""+defaultSite.getId());
		params.put("siteParamId", ""+defaultSite.getId());
		SeuHttpClient.getClient().post(Urls.ColumnByParentId_URL, params, new SudyJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					final Throwable throwable,final JSONObject errorResponse) {
				// On failure the stored columns are shown instead.
				new MyReadTask().execute();				
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The timestamp is saved on any successful HTTP reply, even one whose result is
				// not "1".
				PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("TempNewsMainActivity_First_Column", System.currentTimeMillis());
				if (response != null) {
					JSONArray data;
					try {
						if (response.getString("result").equals("1")) {
							data = response.getJSONArray("data");
							List<Column> columns = new ArrayList<Column>();
							for (int i = 0; i < data.length(); i++) {
								Column column = new Column();
								
								JSONObject object = data.getJSONObject(i);
								column.setId(Long.parseLong(object.getString("id")));
								column.setIconUrl(object.getString("iconUrl"));
								column.setColumnName(object.getString("name"));
								// hasChild is true only for the string "1".
								column.setHasChild((object.getString("hasChild") != null) && object.getString("hasChild").equals("1")? true : false);
								column.setSiteId(defaultSite.getId());
								// Columns from this call are always top-level, so parent id 0.
								column.setParentColumnId(0);
								
								if(object.has("linkUrl")){
									column.setLinkUrl(object.getString("linkUrl"));
								}
								columns.add(column);
							}							
							// Stored first; MyInsertDBTask then starts MyReadTask, which renders
							// the tabs from the database.
							new MyInsertDBTask().execute(columns);
						} else {	
							// A result other than "1" shows the no-column image and logs the
							// server's reason.
							emptyFirstView.setMovieResource(R.drawable.no_column);			
					        emptyLayout.setVisibility(View.VISIBLE);			        			
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						articleListView.setPullLoadEnable(false);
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
	 * Lazily fetches the shared helper; onDestroy closes it and nulls the field, so a later call
	 * fetches it again.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null)
			dbHelper = DBHelper.getInstance(this.getApplicationContext());
		return dbHelper;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dbHelper != null){
			dbHelper.close();
			dbHelper = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}	
	
	private void getArticleDataFromNet(){
		// Set before the reply so the read that follows the database write shows stored rows
		// instead of fetching once more.
		getOnNet = true;
		RequestParams params= new RequestParams();
		params.put("siteId", ""+defaultSite.getId());
		params.put("columnId", ""+currentColumnId);
		// rowId 0 asks for the first page; any other value asks for the page after that article.
		params.put("rowId", ""+rowId);
		params.put("pageSize", ""+SettingManager.PageSize);
		
		SeuHttpClient.getClient().post(Urls.Query_SubColumn_Article, params, new SudyJsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,final JSONObject errorResponse) {
				new MyReadArticleTask().execute();				
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null) {
					JSONArray articleData;
					JSONArray columnData;
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							JSONObject data = response.getJSONObject("data");
							// The banner "pics" array is stored as a JSON string on the column
							// row; MyReadArticleTask turns it into the banner item.
							JSONArray topArray = data.getJSONArray("pics");
							
							try {
								Dao<Column,Long> columnDao = getHelper().getColumnDao();
								Column column = columnDao.queryForId(currentColumnId);
								// The banner is saved only if the column is already stored
								// locally.
								if(column != null){
									column.setTopArticles(topArray.toString());
									columnDao.update(column);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							
							articleData = data.getJSONArray("articles");
							List<Article> articles = new ArrayList<Article>();
							for (int i = 0; i < articleData.length(); i++) {
								com.minonix.iportal.db.news.Article article = new com.minonix.iportal.db.news.Article();
									
								JSONObject object = articleData.getJSONObject(i);
								article.setId(Long.parseLong(object.getString("id")));
								article.setArticleUrl(object.getString("articleUrl"));
								article.setCommentCount(Integer.parseInt(object.getString("commentCount")));
								article.setFrom(object.getString("from"));
								
								article.setIconUrls(object.getString("iconUrls"));
								//标题需要做转义符处理
								String title = new SeuMobileUtil().escapeCharacter(object.getString("title"));
								article.setTitle(title);
								article.setSpecialTopic((object.getString("isSpecialTopic") != null) && object.getString("isSpecialTopic").equals("1")? true : false);
								article.setPublishTimestamp(Long.parseLong(object.getString("publishTimestamp")));
								article.setColumnId(currentColumnId);
								article.setSiteId(defaultSite.getId());
								article.setRowId(Long.parseLong(object.getString("rowId")));
								// Optional fields default to 0 for both comment flags and to
								// "yyyy-MM-dd HH:mm" for the date format.
								article.setCommentState(object.has("commentState") ? object.getInt("commentState"):0);
								article.setCommentNeedConfirm(object.has("isNeedConfirm") ? object.getInt("isNeedConfirm"):0);
								if(object.has("dateFormat")){
									article.setDateFormat(object.getString("dateFormat"));
								}else{
									article.setDateFormat("yyyy-MM-dd HH:mm");
								}
								//轮播图片url转换为iconurllist
								String iconUrlArray = article.getIconUrls();
								// iconUrls is expected to be a JSON array string; if it is not,
								// the error is logged and the article is still kept.
								try {
									JSONArray array = new JSONArray(iconUrlArray);
									for(int j = 0; j < array.length(); j++){
										article.getIconUrlList().add(array.get(j).toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}	
								articles.add(article);
							}

							columnData = data.getJSONArray("subColumns");
							List<Column> columns = new ArrayList<Column>();
							
							for (int i = 0; i < columnData.length(); i++) {
								Column column = new Column();
								
								JSONObject object = columnData.getJSONObject(i);
								column.setId(Long.parseLong(object.getString("id")));
								column.setColumnName(object.getString("name"));
								column.setHasChild((object.getString("hasChild") != null) && object.getString("hasChild").equals("1")? true : false);
								
								// Sub-columns are parented to the open column so MyReadArticleTask
								// finds them by parentColumnId.
								column.setParentColumnId(currentColumnId);
								column.setSiteId(defaultSite.getId());
								if(object.has("linkUrl")){
									column.setLinkUrl(object.getString("linkUrl"));
								}
								
								columns.add(column);
							}
							// Write, then re-read: MyInsertArticleDBTask starts MyReadArticleTask
							// once the rows are stored.
							new MyInsertArticleDBTask().execute(articles, columns);							
						} else {
							// A result other than "1", or unparsable JSON, falls back to the
							// stored articles.
							SeuLogUtil.error(TAG, response.getString("reason"));
							new MyReadArticleTask().execute();
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
						new MyReadArticleTask().execute();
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
	 * createOrUpdate replaces rows with the same id, so fetching a page again does not duplicate
	 * it. Articles and columns are written in two separate batches, and the column batch does not
	 * run if the article batch throws.
	 */
	private void insertArticleDB(final List<Article> articles,final List<Column> columns) throws Exception{
		articleDao.callBatchTasks(new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				for (Article article : articles) {
					articleDao.createOrUpdate(article);
				}
				return null;
			}
		});
		columnDao.callBatchTasks(new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				for (Column column : columns) {
					columnDao.createOrUpdate(column);
				}
				return null;
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Makes MyInsertArticleDBTask delete this column's stored articles and sub-columns before
		// inserting, and makes renderContent record the refresh time.
		isRefresh = true;
		articleData.clear();
		articleAdapter.notifyDataSetChanged();
		getOnNet = false;
		try {
			// A refresh always restarts from the first page.
			rowId = 0;
			getArticleDataFromNet();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}


	@Override
	public void onLoadMore() {
		isRefresh = false;

		getOnNet = false;
		try {
			new MyReadArticleTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	/**
	 * Scrolls the breadcrumb to its last entry and redraws it.
	 */
	private void renderTitle(){
		horColumnListView.setSelection(horColumnData.size() - 1);
		horColumnAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 刷新内容
	 */
	private void renderContent(){
		if(isRefresh){
			lastRefershTime = DateUtil.convertDateToString(Calendar.getInstance().getTime());
			// The time is saved per site and column, for example RefershArticleKey + "3_42" for
			// site 3, column 42.
			PreferenceUtil.getInstance(this).saveCacheSys(SettingManager.RefershArticleKey + defaultSite.getId() + "_" + currentColumnId, lastRefershTime);
			articleListView.setRefreshTime(DateUtil.getDateStr(lastRefershTime));
		}
		articleAdapter.notifyDataSetChanged();
		// Both the refresh and load-more indicators are stopped, whichever one started the load.
		articleListView.stopRefresh();
		articleListView.stopLoadMore();
	}
	
	/**
	 * Pager adapter whose pages come from the fragments map and whose count and titles come from
	 * rssColumns, so both must be filled before a notify.
	 */
	private class ColumnFragmentAdapter extends FragmentStatePagerAdapter {
		public ColumnFragmentAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return rssColumns.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return rssColumns.get(position).getColumnName();
		}

		@Override
		public int getItemPosition(Object object) {
			// Lookup is by fragment identity. Fragments replaced by renderIndicator are not found,
			// so -1 becomes POSITION_NONE and the pager drops and rebuilds those pages.
			int index = fragments.indexOfValue((Fragment)object);
			if(index == -1){
				index = POSITION_NONE;
			}			
			return index;
		}

	}
	
	@Override
	public void onResume(){
		super.onResume();	
		// Image loading resumes and the bus registers together in onResume, and both are undone in
		// onPause, so fragment click events only arrive while resumed.
		ImageLoader.getInstance().resume();
		BusProvider.getInstance().register(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
	}
	
	/**
	 * 从网络获取订阅框
	 */
	private void getRssOptionDataFromNet(){
		String url = Urls.QueryRecAndUserSub_URL;
		// Cleared here, but onCreate calls initData right after this, which sets it back to true.
		needQueryOnNet = false;	
		RequestParams params=new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null) {
					JSONObject jsonData;
					JSONArray data;
					try {
						if (response.getString("result").equals("1")) {
							jsonData = response.getJSONObject("data");
							List<RssOption> rsss = new ArrayList<RssOption>();
							data = jsonData.getJSONArray("subs");
							  
							for (int i = 0; i < data.length(); i++) {
								RssOption c = new RssOption();
								JSONObject object = data.getJSONObject(i);
								// Empty objects in the array are skipped.
								if(object == null || object.length() == 0){
									continue;
								}
								// The id combines the server id and type, for example "15,2", so
								// the same id with a different type gives a separate row.
								c.setId(object.getLong("id")+","+ object.getString("type"));
								c.setColumnName(object.getString("columnName"));
								c.setColumnType(Integer.parseInt(object.getString("type").toString()));								
								c.setColumnId(object.getLong("columnId"));
								c.setSiteId(object.getLong("siteId"));
								rsss.add(c);
							}
							
							// MyInsertRssColumnDBTask replaces the whole subscription table with
							// this list.
							new MyInsertRssColumnDBTask().execute(rsss);
						} else {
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
	 * Plain create is used because MyInsertRssColumnDBTask clears the table first; rssOptionDao
	 * must already be set.
	 */
	private void insertRssColumnDB(final List<RssOption> rsss) throws Exception{
		rssOptionDao.callBatchTasks(new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				for (RssOption c : rsss) {
					rssOptionDao.create(c);
				}
				return null;
			}
		});
	}
	
	/**
	 * 设置新闻订阅
	 * @param isAdd true添加订阅；false取消订阅
	 */
	private void userSubscription(boolean isAdd){
		// No column is selected (id 0), so nothing is sent and the tap guard is released.
		if(currentFragmentColumnId == 0){
			isClicking = false;
			toast("没有栏目,无法订阅");
			return ;
		}
		String url;
		if(isAdd){
			url = Urls.AddUserSub_URL;
		}
		else{
			url = Urls.CancelUserSub_URL;
		}
		RequestParams params = new RequestParams();
		// Example: site 3, column 42 named Sports gives
		// [{'siteId':3,'columnId':42,'columnName':'Sports'}].
		String columnIds = "[" + "{'siteId':"+defaultSite.getId()+","+"'columnId':"+currentFragmentColumnId+",'columnName':'"+currentFragmentColumnName+"'}" + "]";
		params.put("columnIds", columnIds);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable,final JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				isClicking = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The tap guard is released as soon as the reply arrives, before parsing.
				isClicking = false;
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							
							if(!isAdd){
								toast("退订成功");	
								// Unsubscribing removes the local rows for
								// currentFragmentColumnId.
								new MyDeleteDBTask().execute();
							}
							else{
								toast("您已成功订阅");	
								List<RssOption> rsss = new ArrayList<RssOption>();
								List<NavigationRss> navv = new ArrayList<NavigationRss>();
								JSONObject data = response.getJSONObject("data");
								// Both arrays are required; if either is missing, a JSONException
								// is logged and nothing is stored, though the success toast has
								// already shown.
								JSONArray rsssArray = data.getJSONArray("userSub");
								JSONArray navvArray = data.getJSONArray("navigate");
								for (int i = 0; i < rsssArray.length(); i++) {
									RssOption c = new RssOption();
									JSONObject object = rsssArray.getJSONObject(i);
									if(object == null || object.length() == 0){
										continue;
									}
									c.setId(object.getLong("id")+","+ object.getString("type"));
									c.setColumnName(object.getString("name"));
									c.setColumnType(Integer.parseInt(object.getString("type").toString()));								
									c.setColumnId(object.getLong("columnId"));
									c.setSiteId(object.getLong("siteId"));
									// Rows from this reply are marked as subscribed before being
									// stored.
									c.setRss(true);
									rsss.add(c);
								}
								for (int i = 0; i < navvArray.length(); i++) {
									NavigationRss c = new NavigationRss();
									JSONObject object = navvArray.getJSONObject(i);
									if(object == null || object.length() == 0){
										continue;
									}
									c.setId(object.getLong("id"));
									c.setName(object.getString("name"));
									
									c.setQueryType(Integer.parseInt(object.getString("type").toString()));								
									c.setColumnId(object.getLong("columnId"));
									c.setSiteId(object.getLong("siteId"));
									
									navv.add(c);
								} 
								new MyAddDBTask().execute(rsss,navv);
							}
						} else {
							SeuLogUtil.error(TempNewsMainActivity.class.toString(), response.getString("reason"));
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
	
	class MyInsertRssColumnDBTask extends AsyncTask<Object,Integer, List<RssOption>> {
		
		@Override
		protected List<RssOption> doInBackground(Object... arg){
			// Expects one argument, the parsed subscription list.
			List<RssOption> rsss = (List<RssOption>) arg[0];
			try{
				// Clears the whole RssOption table, every site included, before inserting the new
				// list.
				TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
				rssOptionDao = getHelper().getRssOptionDao();
				insertRssColumnDB(rsss);//订阅框数据
			}catch(Exception ex){
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			return rsss;			
		}
		
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(List<RssOption> result) {			
			// Runs on the UI thread after the write, so the button reflects the new table.
			checkCurrentIsRss();	
			super.onPostExecute(result);
		}
	}
	/**
	 * 添加本地数据库rss数据
	 */
	class MyAddDBTask extends AsyncTask<Object,Integer, String> {
		
		@Override
		protected String doInBackground(Object... arg){
			// Expects two arguments: the subscription rows, then the navigation rows.
			List<RssOption> rsss = (List<RssOption>) arg[0];
			List<NavigationRss> navv = (List<NavigationRss>) arg[1];
			try{
				columnDao = getHelper().getColumnDao();
				rssOptionDao = getHelper().getRssOptionDao();
				navRssDao = getHelper().getNavRssDao();
				for(RssOption rss : rsss){
					// Flags the matching column of the same site as subscribed; rows are then
					// upserted so repeated replies overwrite by id.
					columnDao.executeRaw("update t_m_column set isRss = 1 where id=? and siteId=? ", ""+rss.getColumnId(), ""+rss.getSiteId());
					rssOptionDao.createOrUpdate(rss);						
				}
				for(NavigationRss nav :navv){
					navRssDao.createOrUpdate(nav);
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			return "";     		
		}

		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(String result) {			
			checkCurrentIsRss();
			super.onPostExecute(result);
		}
	}
	
	class MyDeleteDBTask extends AsyncTask<Object,Integer, Column> {
		
		@Override
		protected Column doInBackground(Object... arg){
			// All three tables are cleaned using currentFragmentColumnId as it is when the
			// background step runs.
			try{
				columnDao = getHelper().getColumnDao();
				rssOptionDao = getHelper().getRssOptionDao();
				navRssDao = getHelper().getNavRssDao();
				rssOptionDao.executeRaw("delete from t_m_rssoption where columnId=? and siteId=? ", ""+currentFragmentColumnId, ""+defaultSite.getId());
				columnDao.executeRaw("update t_m_column set isRss = 0 where id=? and siteId=? ", ""+currentFragmentColumnId, ""+defaultSite.getId());
				navRssDao.executeRaw("delete from t_m_navigationrss  where columnId=? and siteId=? ", ""+currentFragmentColumnId, ""+defaultSite.getId());
				//退订之后清空缓存
				PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser("NewsIndexFragment_"+defaultSite.getId()+ "_" +currentFragmentColumnId, 0L);
				
			}catch(Exception ex){
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			return null;     		
		}
		
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(Column result) {			
			checkCurrentIsRss();
			super.onPostExecute(result);
		}
	}
		
	
	/**
	 * 插入子栏目、articles详细信息到数据库
	 */
	class MyInsertArticleDBTask extends AsyncTask<Object,Integer, List<Article>> {
		
		@Override
		protected List<Article> doInBackground(Object... arg){
			// Expects two arguments: the parsed articles, then the parsed sub-columns.
			List<Article> articles = (List<Article>) arg[0];
			List<Column> columns = (List<Column>) arg[1];
			
			try{
				articleDao = getHelper().getArticleDao();
				columnDao = getHelper().getColumnDao();
				// On a refresh, the column's stored articles and direct sub-columns are deleted
				// first, so rows the server dropped disappear.
				if (isRefresh) {
					articleDao.executeRaw("delete from t_m_article where columnId=?", "" + currentColumnId);
					columnDao.executeRaw("delete from t_m_column where parentColumnId=?", "" + currentColumnId);
				}
				insertArticleDB(articles,columns);
			}catch(Exception ex){
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			return articles;			
		}
		
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(List<Article> result) {			
			// Shows the stored page; getOnNet is still true here, so the read does not fetch
			// again.
			new MyReadArticleTask().execute();			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 从本地数据库获取子栏目和文章列表
	 * @return 从数据库得到的列表
	 */
	class MyReadArticleTask extends AsyncTask<Object,Integer, List<ColumnArticleItem>> {
		
		@Override
		protected List<ColumnArticleItem> doInBackground(Object... arg){			
			List<ColumnArticleItem> result = new ArrayList<ColumnArticleItem>();			
			// Only the first page (rowId 0) lists the open column's sub-columns, ordered by id and
			// placed ahead of the articles.
			if(rowId == 0){
				List<Column> columns = new ArrayList<Column>();
				try{
					columnDao = getHelper().getColumnDao();
					QueryBuilder<Column,Long> builder = columnDao.queryBuilder();
					builder.orderBy("id", true);
					builder.where().eq("parentColumnId", currentColumnId);
					columns = builder.query();
				}catch (Exception ex) {
					ex.printStackTrace();
					SeuLogUtil.error(ex);
				}
				for (Column column : columns) {
					ColumnArticleItem columnItem = new ColumnArticleItem(column);
					result.add(columnItem);
				}
			}
			
			List<Article> articles = new ArrayList<Article>();
			try{
				articleDao = getHelper().getArticleDao();
				
				QueryBuilder<Article,Long> builder = articleDao.queryBuilder();
				// One page of at most PageSize articles after the cursor, pinned ("top") rows
				// first, then ascending rowId.
				builder.limit(Long.valueOf(SettingManager.PageSize)); 
				builder.orderBy("top", false);		
				builder.orderBy("rowId", true);
				builder.where().gt("rowId", rowId).and()
				.eq("columnId",currentColumnId);
				

				articles = builder.query();
				for (Article article : articles) {
					//轮播图片url转换为iconurllist，跳过empty.gif
					String iconUrlArray = article.getIconUrls();
					if(iconUrlArray != null){
					JSONArray array = new JSONArray(iconUrlArray);
					for(int j = 0; j < array.length(); j++){
						String s = array.get(j).toString();
						// Icon URLs containing empty.gif are left out of the image list.
						if(!s.contains("empty.gif")){
							article.getIconUrlList().add(array.get(j).toString());
						}										
					}}									
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			for (Article article : articles) {
				
				ColumnArticleItem articleItem = new ColumnArticleItem(article);
				result.add(articleItem);
				
			}
			return result;			
		}
		
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(List<ColumnArticleItem> result) {
			// On the first page, the list is rebuilt and starts with a banner item when the column
			// holds a non-empty banner array.
			if(rowId == 0){
				articleData.clear();
				try {
					Dao<Column,Long> columnDao = getHelper().getColumnDao();
					Column column = columnDao.queryForId(currentColumnId);
					if(column != null && column.getTopArticles() != null && column.getTopArticles().length() > 0){
						JSONArray array = new JSONArray(column.getTopArticles());
						if(array.length() > 0){
							articleData.add(new ColumnArticleItem(column.getTopArticles()));
						}					
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				
				
			}
			// With getOnNet cleared and a network available, this result is discarded and the
			// chain continues through getArticleDataFromNet; otherwise the stored page is shown.
			if(!getOnNet && NetWorkHelper.isNetworkAvailable(getApplicationContext())){
				getArticleDataFromNet();
			}else{
				
				int articleCount = 0;
				for(ColumnArticleItem item:result){
					if(item.getType() == 1){
						articleCount++;
					}
				}
				if(result.size() == 0){
					emptySecondView.setMovieResource(R.drawable.no_data);
				}else{
					if(articleCount > 0){
						// The cursor moves to the last item's rowId, which is an article because
						// articles are appended after sub-columns.
						rowId = result.get(result.size() - 1).getRowId();
					}
					articleData.addAll(result);
				}
				// Load-more stays enabled only after a full page. For example, with PageSize 10,
				// 10 articles keep it on and 7 turn it off.
				if(articleCount < SettingManager.PageSize){
					articleListView.setPullLoadEnable(false);
				}else{
					articleListView.setPullLoadEnable(true);
				}
				renderContent();
			}
			
			renderTitle();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 从本地数据库获取新闻分类列表
	 * @return 从数据库得到的列表
	 */
	class MyReadTask extends AsyncTask<Object,Integer, List<Column>> {
		
		@Override
		protected List<Column> doInBackground(Object... arg){
			// Loads the site's top-level columns (parent id 0) from the database.
			List<Column> columnInners = new ArrayList<Column>();
			try{
				columnDao = getHelper().getColumnDao();
				QueryBuilder<Column,Long> builder = columnDao.queryBuilder();
				builder.where().eq("siteId", defaultSite.getId()).and()
				.eq("parentColumnId", 0);
				columnInners = builder.query();
			}catch (Exception ex) {
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			return columnInners;				
		}
		
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(List<Column> result) {
			rssColumns.clear();
			// In homePageLink mode the breadcrumb is rebuilt from the full path and its last entry
			// becomes the open column.
			if(fromSource != null && fromSource.equals("homePageLink")){
				

				horColumnData.clear();
				// homePageLinkhorColumnData must hold at least one entry here, otherwise get(-1)
				// throws.
				currentColumnId = homePageLinkhorColumnData.get(homePageLinkhorColumnData.size() - 1).getId();
				currentFragmentColumnId = currentColumnId;
				currentFragmentColumnName = homePageLinkhorColumnData.get(homePageLinkhorColumnData.size() - 1).getColumnName();
				horColumnData.addAll(homePageLinkhorColumnData);
				renderHomePageFragment();
			}
			else{
				// Here the refresh timestamp is read under a per-site key.
				long lastTime = PreferenceUtil.getInstance(getApplicationContext()).queryCacheSysLong("TempNewsMainActivity_First_Column_"+ defaultSite.getId());
				if(needQueryOnNet && NetWorkHelper.isNetworkAvailable(getApplicationContext()) 
						&& !DateUtil.isInTenMinutes(lastTime)){
					getColumnsBySiteIdFromNet();
				}
				else{
					rssColumns.addAll(result);
					// Inside a sub-column, articles are read only when the site has stored
					// top-level columns; otherwise load-more is turned off.
					if(horColumnData.size() > 1){
						if(result != null && !result.isEmpty()){							
							new MyReadArticleTask().execute();				
						}
						else{
							articleListView.setPullLoadEnable(false);
						}
						
						renderTitle();
					}
					else if(rssColumns != null && rssColumns.size() > 0){
						emptyLayout.setVisibility(View.GONE);
						// At the top level the breadcrumb root becomes the first column, which
						// renderIndicator then selects.
						horColumnData.clear();
						horColumnData.add(result.get(0));
						pager.setVisibility(View.VISIBLE);
						renderIndicator();
					}
					else{
						// No columns: the pager is cleared and hidden, and the no-data image is
						// shown.
						renderIndicator();
						fragments.clear();
						emptyLayout.setVisibility(View.VISIBLE);
						emptyFirstView.setMovieResource(R.drawable.no_data);
						pager.setVisibility(View.INVISIBLE);
					}
				}	
			}	
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 将新闻分类列表插入本地数据库
	 */
	class MyInsertDBTask extends AsyncTask<Object,Integer, List<Column>> {
		
		@Override
		protected List<Column> doInBackground(Object... arg){
			// Expects one argument, the parsed top-level columns.
			List<Column> columns = (List<Column>) arg[0];
			try{
				columnDao = getHelper().getColumnDao();
				// Removes this site's previous top-level rows so insertDB's plain create starts
				// from a clean set.
				columnDao.executeRaw("delete from t_m_column where parentColumnId=? and siteId=?","0", "" + defaultSite.getId());
				insertDB(columns);
			}catch (Exception ex) {
				ex.printStackTrace();
				SeuLogUtil.error(ex);
			}
			return columns;			
		}
		
		@Override
		protected void onPreExecute() { 
			super.onPreExecute(); 
		}
		
		
		@Override
		protected void onPostExecute(List<Column> result) {
			
			// Re-reads from the database; needQueryOnNet is false by now, so MyReadTask renders
			// instead of fetching again.
			new MyReadTask().execute();	
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the login flag and the site so they can be restored after recreation.
		outState.putBoolean("isLogin", MainActivity.isLogin);
		outState.putLong("siteId", defaultSite.getId());
		outState.putString("siteName", defaultSite.getSiteName());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the shared static login flag from the saved state.
		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
		long siteId = savedInstanceState.getLong("siteId");
		String siteName = savedInstanceState.getString("siteName");
		// onCreate has already built the site from the intent, so this only fills it when the
		// field is still null.
		if(defaultSite == null){
			defaultSite = new Site();
			defaultSite.setId(siteId);
			defaultSite.setSiteName(siteName);
		}
		try {
			// Reloads the columns with the restored state; errors are logged.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
}
