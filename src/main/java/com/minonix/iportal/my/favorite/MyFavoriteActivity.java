/*
 * Shows the user's saved articles in a pull-to-refresh list, using FavoritePresenters for loading
 * and deleting. Presenter results come back through fetchedData and deletedData, and each replaces
 * the shared favorites list in place, so the adapter built over that same list sees the change.
 * The action bar's right button switches the adapter between normal and edit mode, and its label
 * follows the mode and whether the list is empty. Delete taps open a confirm dialog before the
 * presenter is asked to delete. Each resume and each pull-down reloads the list, and tapping a row
 * opens the article detail screen.
 */
package com.minonix.iportal.my.favorite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.adapters.my.favorite.MyFavoriteArticleAdapter;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.listeners.OnItemClickListener;
import com.minonix.iportal.news.ArticleDetailNoExtraActivity;
import com.minonix.iportal.presenters.my.favorite.FavoritePresenters;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.news.FavoriteViewInterface;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.ListViewSwipeGesture;
import com.minonix.iportal.view.SeuActionBarView;
import com.minonix.iportal.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity  extends SudyActivity<FavoriteViewInterface, FavoritePresenters> implements XListView.IXListViewListener, FavoriteViewInterface{
    private SeuActionBarView barView;
    private GifMovieView emptyView;
    private TextView rightTtext;
	private XListView listView;
	private MyFavoriteArticleAdapter mAdapter;
	/**
	 * Shared with the adapter; it is only cleared and refilled, never reassigned, so the adapter
	 * always reads the current contents.
	 */
	private List<MyFavorite> favorites = new ArrayList<MyFavorite>();
	private boolean isRefresh = false;
	private long userId = 0;
	private ProgressDialog progressDialog;
	/**
	 * Edit mode: when true the adapter is told to show delete controls and the right label reads
	 * "完成"; otherwise it reads "编辑".
	 */
	private boolean isShow = false;
	
	ListViewSwipeGesture.TouchCallbacks swipeListener=new ListViewSwipeGesture.TouchCallbacks(){ 
        @Override
        public void textViewClick(int position) { 
            // List positions are one past the favorites index, so position 1 refers to
            // favorites.get(0).
            toast(favorites.get(position-1).getArticleTitle()+"delete");
        } 
    }; 
	
	
   private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    private View.OnClickListener rightListener = new View.OnClickListener() {

    	@Override
		public void onClick(View v) {
    		// Flips the mode, then redraws every row so each one picks up the new setting.
    		isShow = !isShow;
    		if(isShow){
    			rightTtext.setText("完成");
    		}else {
    			rightTtext.setText("编辑");
    		}
    		mAdapter.setShow(isShow);
    		mAdapter.notifyDataSetChanged();
    		
    	}
	};
	
	/**
	 * Set by showLoading and cleared by hideLoading and by render.
	 */
	private boolean isRefreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mPresenter is assigned before the base onCreate runs.
		this.initPresenter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite);
		// A failure here is logged and creation continues, so the adapter and action bar are still
		// set up.
		try {
			initData();
			
		} catch (Exception e) {
			e.printStackTrace();
            SeuLogUtil.error(e);
		}
		userId = SeuMobileUtil.getCurrentUserId();
		
		initAdapter();
		initActionBar();
	}
	
	protected void initAdapter() {
		
		mAdapter = new MyFavoriteArticleAdapter(this, favorites);
		// Deleting is a two-step flow: the adapter reports the tapped item, the user confirms, and
		// the presenter deletes by favorite ID and answers through deletedData.
		mAdapter.setmDeleteItemClickListener(new OnItemClickListener<MyFavorite>(){
			@Override
			public void onClick(MyFavorite item, final int position) {
				AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener(){
					@Override
					public void onConfirm() {
						// Checked again at confirm time because the list may have been reloaded
						// while the dialog was open; a stale position past the end is ignored.
						if (favorites != null && favorites.size() > 0 && position < favorites.size()) {
							mPresenter.deleteFavor(favorites.get(position).getId(), position);
						}
					}
				}, "确认删除？");
			}
		});
		listView = (XListView) findViewById(R.id.listView_myfavorite);
		listView.setAdapter(mAdapter);
		listView.setPullLoadEnable(true);
		// 设置监听器
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// As with the swipe callback, position 1 is the first favorite; positions past the
				// end open nothing.
				if (position - 1 < favorites.size()) {
					MyFavorite myFavor = favorites.get(position - 1);
					Intent intent = new Intent(MyFavoriteActivity.this, ArticleDetailNoExtraActivity.class);
					intent.putExtra("articleId", myFavor.getArticleId());
					intent.putExtra("siteId", myFavor.getSiteId());
					intent.putExtra("articleUrl", myFavor.getArticleUrl());
					intent.putExtra("articleTitle", myFavor.getArticleTitle());
					intent.putExtra("commentNeedConfirm", -1);
					intent.putExtra("commentState", -1);
					startActivity(intent);
				}
			}
		});
		// The returned view is kept so fetchedData and deletedData can swap in the no-data image.
		emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.bg_gif_white);
	}
	
	public void initPresenter() {
		mPresenter = new FavoritePresenters();
	}
	
	private void initActionBar() {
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
	    LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
	    leftActionBar.setOnClickListener(backListener);
	    dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
	    TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
	    centerText.setText("文章收藏");
	    rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
	    rightTtext.setText("编辑");
	    GifMovieView gifMovieView = (GifMovieView)view.findViewById(R.id.right_actionbar_icon_base);
	    gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
	    LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
	    rightActionBar.setOnClickListener(rightListener);
	    dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
	    // A bar setting of 0 switches the bar to the suda_bg background with actionbar_bg_normal
	    // text and a red back arrow.
	    if(SettingManager.getInitBarNum(activity)==0L) {
	    	leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
	    	rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		    centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		    rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		    ImageView leftImage =(ImageView)findViewById(R.id.leftFun_actionbar_base);
		    leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));	
		    gifMovieView.setImageDrawable(getResources().getDrawable(R.color.suda_bg));		    
		    action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
	    }   
	}
	
	/**
	 * Clears any earlier rows and builds the loading spinner that render later dismisses.
	 */
	private void initData() throws Exception {
		favorites.clear();
		progressDialog = CommonProgressDialog
				.createCommonProgressDialog(this, progressDialog);//加载转圈
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Ends a load cycle: redraws rows, sets the right label, dismisses the spinner and stops both
	 * pull animations.
	 */
	private void render() {
		mAdapter.setShow(isShow);
		mAdapter.notifyDataSetChanged();
		// This can turn off loading more even when fetchedData just enabled it; with a PageSize of
		// 20, a result of 7 rows ends with load-more off.
		if (mAdapter.getCount() < SettingManager.PageSize) {
			listView.setPullLoadEnable(false);
		}
		// An empty list blanks the right label, since there is nothing to edit.
		if (mAdapter.getCount() == 0) {
			rightTtext.setText("");
		} else if (isShow) {
			rightTtext.setText("完成");
		} else {
			rightTtext.setText("编辑");
		}
		progressDialog.dismiss();
		listView.stopLoadMore();
		listView.stopRefresh();
		isRefreshing = false;
	}
	
	@Override
	public void showLoading() {
		isRefreshing = true;
	}
	
	@Override
	public void hideLoading() {
		isRefreshing = false;
	}
	
	@Override
	public void fetchedData(List<MyFavorite> result, boolean pullEnd) {
		if(result.size() == 0) {
			emptyView.setMovieResource(R.drawable.no_data);
		}
		favorites.clear();
		favorites.addAll(result);
		// pullEnd is applied first, and render may still disable loading more.
		listView.setPullLoadEnable(pullEnd);
		render();
		
	}
	
	@Override
	public void deletedData(List<MyFavorite> result) {
		toast("删除收藏成功");
		favorites.clear();
		favorites.addAll(result);
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount() == 0) {
			emptyView.setMovieResource(R.drawable.no_data);
			rightTtext.setText("");
		}else if(isShow) {
			rightTtext.setText("完成");
		}else {
			rightTtext.setText("编辑");
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			mPresenter.fetchFavorites(true, false);
		}catch(Exception e) {
			e.printStackTrace();
            SeuLogUtil.error(e);
		}		
	}
	
	@Override
	public void onRefresh() {
		try {
			mPresenter.fetchFavorites(true, false);
		}catch(Exception e) {
			e.printStackTrace();
            SeuLogUtil.error(e);
		}
	}

	@Override
	public void onLoadMore() {
		try {
			mPresenter.fetchFavorites(false, false);
		}catch(Exception e) {
			e.printStackTrace();
            SeuLogUtil.error(e);
		}
	}
}
