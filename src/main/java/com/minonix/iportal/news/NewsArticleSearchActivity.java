/*
 * Searches news articles by keyword on the server and lists the matches page by page, opening a
 * detail screen when one is tapped. The search button trims the query, clears the list, resets
 * pageIndex to 1 and sends the request. Load-more increments pageIndex and sends the next page.
 * Each reply is parsed into Article objects and appended to dataList, which the adapter displays.
 * A loading gif or a cancellable progress dialog, chosen by client type, covers the request and is
 * hidden when it ends.
 */
package com.minonix.iportal.news;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.NewsListView;
import com.minonix.iportal.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleSearchActivity extends SudyActivity implements XListView.IXListViewListener {
	
	private final String TAG = "AppSearchActivity";
	private EditText searchEdit;
	private ImageView searchImg;
	private  GifMovieView emptyView;
	
	private ImageView searchBack;
	private NewsListView listView;
	private NewsArticleSearchAdapter adapter;
	private LinearLayout clearButton;
	/**
	 * Static, so the dialog is shared by every instance of this screen; cancleDialogProgress
	 * checks it exists and is showing before dismissing.
	 */
	private static ProgressDialog progressDialog;
	private String searchContent;
	/**
	 * 1-based page number sent to the server; rolled back on a failed load-more so a retry asks
	 * for the same page.
	 */
	private long pageIndex ;
	/**
	 * Static handle of the latest request, read by the dialog's cancel listener to abort it.
	 */
	private static RequestHandle serchNewsHandler;
	private TextView searchCount;
	private int Count;
	
	/**
	 * Held as Object rows; item clicks ignore entries that are not an Article.
	 */
	private List<Object> dataList ;
	
	public NewsArticleSearchActivity(){
		pageIndex = 1;
		dataList = new ArrayList<Object>();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_search_article);
		emptyView = (GifMovieView) findViewById(R.id.empty_gif_view);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		// The loading gif starts hidden and is shown only while a search runs on non-suda clients
		// or when a reply cannot be parsed.
		emptyView.setVisibility(View.GONE);
		LinearLayout activity_news_search = (LinearLayout)findViewById(R.id.activity_news_search);
		//background
		dynamicAddSkinEnableView(activity_news_search, "background", R.drawable.app_bg);
		clearButton = (LinearLayout)findViewById(R.id.app_clear_sc);
		clearButton.setOnClickListener(clearListener);
		clearButton.setVisibility(View.GONE);
		searchBack = (ImageView)findViewById(R.id.search_back);
		searchEdit = (EditText)findViewById(R.id.app_search_edit);
		searchImg = (ImageView)findViewById(R.id.search_img);
		
		searchCount = (TextView)findViewById(R.id.searchCount);
		
		listView = (NewsListView)findViewById(R.id.app_search_listview);
	
		searchBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				NewsArticleSearchActivity.this.finish();
			}
		});
		
		searchImg.setOnClickListener(searchListener);
		dynamicAddSkinEnableView(searchImg, "background", R.drawable.app_bg);		
		adapter = new NewsArticleSearchAdapter(this, dataList);
		
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Load-more stays off until a reply fills a page, and pull-to-refresh is never enabled
		// here, so onRefresh has nothing to do.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(itemListener);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edieble) {
				// The clear button is visible only while the box has text.
				if(edieble.toString().length()>0){
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Bar setting 0 switches the screen to the red background and icons.
		if(SettingManager.getInitBarNum(activity)==0){
			activity_news_search.setBackgroundColor(this.getResources().getColor(R.color.suda_bg));
			searchBack.setImageResource(R.drawable.red_back);
			searchImg.setImageResource(R.drawable.red_search);
		}
		
	}
	
	private View.OnClickListener clearListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			searchEdit.setText("");
		}
		
	};
	
	private View.OnClickListener searchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Trimmed, so a query of only spaces counts as empty and gets the prompt instead of a
			// request.
			searchContent = searchEdit.getText().toString().trim();
			try {
				if(!searchContent.equals("")){
					// A new search drops the old results and restarts at page one before the
					// request goes out.
					dataList.clear();
					adapter.notifyDataSetChanged();
					pageIndex = 1;
					if(Urls.TargetType != ConfigConstant.ClientType_suda){
						emptyView.setVisibility(View.VISIBLE);
					}else{
						progressDialog = CommonProgressDialog.createCommonProgressDialog(activity,
								progressDialog, "正在加载...", serchNewsHandler);
						// The listener reads the static handle at cancel time, when it holds the
						// request started by initData below.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

								if (serchNewsHandler != null)
									serchNewsHandler.cancel(true);
							}
						});
					}
					initData();
				}else{
					toast("请输入搜索内容");
				}
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}		
		}
	};
	
	private void initData() {
			getLAppFromNet(searchContent);
		}
	
	/***
	 * 获取网络数据
	 */
	private void getLAppFromNet(String searchContent) {
		String url = Urls.SEARCH_ARTICLE_URL;
		RequestParams params = new RequestParams();
		//pageIndex=1&rowCount=10&keyword=%E5%90%83
		params.put("pageIndex", pageIndex);
		params.put("rowCount", SettingManager.rowCount);
		params.put("keyword", searchContent);

		
		 serchNewsHandler =SeuHttpClient.getClient().post(url, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Undoing the increment made by onLoadMore keeps pageIndex on the last
						// page that loaded.
						if (pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						emptyView.setVisibility(View.GONE);
						cancleDialogProgress();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								if (response.getString("result").equals("1")) {
									JSONObject data = response
											.getJSONObject("data");
									JSONArray articleArray = data.getJSONArray("articles");
									// count is the total number of matches shown above the list,
									// not the size of this page.
									Count = data.getInt("count");
									searchCount.setText("共找到"+Count+"条资讯");
									List<Article> articles = new ArrayList<Article>();
									for (int i = 0; i < articleArray.length(); i++) {
										Article article = new Article();
										JSONObject object = articleArray
												.getJSONObject(i);
										article.setId(Long.parseLong(object
												.getString("id")));
										article.setArticleUrl(object
												.getString("articleUrl"));
										article.setFrom(object
												.getString("from"));
										article.setIconUrls(object
												.getString("iconUrls"));
										
										//将标题中的html转义字符还原
										String titleOld = object.getString("title");
										article.setKeyword(object.getString("keyword"));
									  SeuMobileUtil util = new SeuMobileUtil();
									  String title = util.escapeCharacter(titleOld);
									  article.setTitle(title);
										
										article.setPublishTimestamp(Long
												.parseLong(object
														.getString("publishTimestamp")));
										article.setRowId(Long.parseLong(object.getString("rowId")));
										
										// Comment settings and the date format are optional in the
										// reply; missing values default to 0 and yyyy-MM-dd HH:mm.
										article.setCommentState(object.has("commentState")?object.getInt("commentState"):0);
										article.setCommentNeedConfirm(object.has("isNeedConfirm")?object.getInt("isNeedConfirm"):0);
										if(object.has("dateFormat")){
											article.setDateFormat(object.getString("dateFormat"));
										}else{
											article.setDateFormat("yyyy-MM-dd HH:mm");
										}									
										// jsonarray 转为arraylist
										String iconUrlArray = article.getIconUrls();
										JSONArray array;
										// A bad icon list is logged and the article is still
										// added, with no icons.
										try {
											array = new JSONArray(iconUrlArray);
											for (int j = 0; j < array.length(); j++) {
												article.getIconUrlList().add(array.get(j).toString());
											}
										} catch (JSONException e) {
											e.printStackTrace();
											SeuLogUtil.error(e);
										}
										
										articles.add(article);

									}
									if (articles != null && articles.size() > 0) {
										dataList.addAll(articles);
										listView.setPullLoadEnable(true);
									} else {
										listView.stopLoadMore();
									}

									// Load-more is enabled only when this page reached PageSize
									// items, overriding the setting above; for example, with a
									// PageSize of 10, a reply of 6 articles turns it off.
									if (articles.size() < SettingManager.PageSize) {
										listView.setPullLoadEnable(false);
									}else{
										listView.setPullLoadEnable(true);
									}
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									cancleDialogProgress();
								} else {
									// A result other than "1" is only logged; the loading gif and
									// dialog are not changed in this branch.
									SeuLogUtil.error("AppSearchActivity",response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
								// An unparseable reply swaps the loading gif for the no-data
								// image.
								emptyView.setVisibility(View.VISIBLE);
								emptyView.setMovieResource(R.drawable.no_data);
								cancleDialogProgress();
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


	@Override
	public void onRefresh() {
		
	}
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// List positions run one ahead of dataList, so position 0 has no entry and is ignored.
			if(position == 0) return;
			 if(!(dataList.get(position-1) instanceof Article)){
					return;
			}
			
			Article article  = (Article)dataList.get(position-1);
			
			// The detail screen receives the article fields it needs as extras, with siteId passed
			// as an empty string and isShow as 1.
			Intent intent = new Intent(activity,ArticleDetailNoExtraActivity.class);  
			intent.putExtra("articleId", article.getId()); 
			intent.putExtra("siteId", "");  
			intent.putExtra("articleUrl", article.getArticleUrl()); 
			intent.putExtra("articleTitle", article.getTitle());    
			intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());    
			intent.putExtra("commentState", article.getCommentState());    
			intent.putExtra("isShow",1);    
			startActivity(intent);
		}

	
	};


	@Override
	public void onLoadMore() {
		// Asks for the next page; onFailure steps pageIndex back if it does not load.
		pageIndex = pageIndex+1;
		initData();
	}
	@Override
	protected void onResume() {
		
		// Image loading is paused while the screen is not in the foreground and resumed on return.
		ImageLoader.getInstance().resume();
		super.onResume();
	}	
	
	@Override
	protected void onPause() {
		ImageLoader.getInstance().pause();
		super.onPause();
		
	}
	
	private void cancleDialogProgress(){
		// Does nothing when no dialog has been created or it is already closed.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
