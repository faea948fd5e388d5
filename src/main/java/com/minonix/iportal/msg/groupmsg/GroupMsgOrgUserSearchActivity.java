/*
 * Lets the user search an organisation's people by keyword and mark results as receivers of a
 * group message. A search from the button or keyboard resets paging and clears the list, then
 * sends a paged POST whose results are appended to one shared list, which both the adapter and the
 * callbacks read. Pull-to-refresh restarts at page one, and load-more asks for the page after the
 * last one that returned rows. Each result row is marked as added when it, or its parent
 * department, is already in the receiver activity's static selection list, and tapping the add
 * button appends to that same list.
 */
package com.minonix.iportal.msg.groupmsg;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupMsgOrgUserSearchActivity extends SudyActivity implements XListView.IXListViewListener{
	/**
	 * Field for the instrumentation library's trace; nothing else in this class reads it.
	 */
	public NBSTraceUnit _nbs_trace;
	private XListView listView;
	private EditText searchEdit;
	private ImageView searchImg;
	private ImageView searchBack;
	private ProgressDialog progressDialog;
    /**
     * Shared by reference with the adapter, so clearing or appending here and then calling
     * notifyDataSetChanged is all that is needed to redraw the list.
     */
    private List<ContactItem> data = new ArrayList<ContactItem>();
	private GroupMessageSelectReceiverAdapter adapter;
	private RequestHandle getOrgUserHandler;
	/**
	 * Next page to ask for; reset to 1 by a new search or refresh and raised only after a response
	 * that contains rows.
	 */
	private long page = 1;
	private long pageSize = 10;
	/**
	 * Gate in initData: it is cleared before a request is sent and set again in both callbacks, so
	 * refresh and load-more cannot start a second request while one is pending.
	 */
	private boolean needNet = true;
	/**
	 * Head-image lookup results keyed by user id; it fills after each response and getView reads
	 * it.
	 */
	private Map<Long, ShowHeadResult> resultMap = new HashMap<Long, ShowHeadResult>();
	private String searchContent;
	private LinearLayout clearButton;
	
	  /**
	   * The lifecycle overrides wrap the superclass calls in instrumentation begin and end hooks
	   * keyed by the class name.
	   */
	  @Override
		public void onRestart() {
			NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
			super.onRestart();
			NBSAppInstrumentation.activityRestartEndIns();
		}

		@Override
		public void onResume() {
			NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
			super.onResume();
			NBSAppInstrumentation.activityResumeEndIns();
		}

		@Override
		public void onStart() {
			NBSApplicationStateMonitor.getInstance().activityStarted(
					this.getClass().getName());
			super.onStart();
			NBSAppInstrumentation.activityStartEndIns();
		}

		@Override
		public void onStop() {
			NBSApplicationStateMonitor
					.getInstance()
					.activityStopped(this.getClass().getName());
			super.onStop();
		}
	  
      @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
				return super.onKeyDown(keyCode, event);
		}
	  
	  
	  private TextWatcher textWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the field holds text, e.g. typing "a" shows
				// it and deleting it hides it again.
				if(s.toString().length()>0)
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.GONE);
			}
		};
		
		private View.OnClickListener clearListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Clearing also empties the results and dismisses any progress dialog, so the list
				// does not keep rows for text that is gone.
				searchEdit.setText("");
				data.clear();
				adapter.notifyDataSetChanged();
				// emptyView exists only after a non-empty search has run; until then there is no
				// empty image to swap.
				if(emptyView!=null){
					cancleDialogProgress();
					emptyView.setMovieResource(R.drawable.no_person);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		};
		
		@SuppressLint("InflateParams")
		private class GroupMessageSelectReceiverAdapter extends BaseAdapter{
			private List<ContactItem> data;
			private Context ctx;
			private LayoutInflater inflater;

			public GroupMessageSelectReceiverAdapter(Context ctx, List<ContactItem> data){
				this.ctx = ctx;
				// Stores the activity's list itself rather than a copy, which is why the activity
				// never hands the adapter new data.
				this.data = data;
				inflater =LayoutInflater.from(ctx);
			}
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ContactItem item =(ContactItem) getItem(position);
				ViewHolder viewHolder = null;
				
				// Rows are inflated once and then reused, with their child views cached in a
				// ViewHolder held in the view tag.
				if(convertView==null){
					convertView = inflater.inflate(R.layout.item_group_message_receiver, null);
					viewHolder = new ViewHolder();
					viewHolder.contactName = (TextView) convertView.findViewById(R.id.contacter_name);
					viewHolder.addView =  (TextView) convertView.findViewById(R.id.group_msg_add_view);
					viewHolder.addedView =  (TextView) convertView.findViewById(R.id.group_msg_added_view);
					viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.contacter_img);
					viewHolder.contactAddArrow = (ImageView) convertView.findViewById(R.id.contacter_add_arrow);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Every visibility is set on each call, because a reused row may still show the
				// state of another item.
				viewHolder.contactAddArrow.setVisibility(View.GONE);

				if(!item.isAdd()){
					viewHolder.addView.setVisibility(View.VISIBLE);
					viewHolder.addedView.setVisibility(View.GONE);
				}else{
					viewHolder.addedView.setVisibility(View.VISIBLE);
					viewHolder.addView.setVisibility(View.GONE);
				}
				
				// A new listener is set each time so that it captures the current item and
				// position of the reused row.
				viewHolder.addView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The isAdd check means an item is appended to the selection list at most
						// once from here; later taps do nothing.
						if(!item.isAdd()){
							item.setAdd(true);
							// The selection list is static on the receiver activity and may be
							// null, in which case only the row's flag changes.
							if(null != GroupMsgSelectReceiverActivity.dataOption){
								GroupMsgSelectReceiverActivity.dataOption.add(data.get(position));
							}
							notifyDataSetChanged();
						}
					}
				});
				
				viewHolder.contactName.setText(item.getName());
				
				// Users get a head image looked up by id, and departments get a fixed group icon.
				if(!item.isDept()){
					// show icon
					final ShowHeadResult tempShowHeadResult = resultMap.get(item.getId());
					ShowHeadUtil.getInstance(ctx).showListHead(tempShowHeadResult, viewHolder.headImg,item.getId());
				}else{
					viewHolder.headImg.setImageResource(R.drawable.group_round);
				}
				return convertView;
			}
			private class ViewHolder{
				TextView contactName;
				ImageView contactAddArrow;
				TextView addView;
				TextView addedView;
				CircleImageView headImg;
			}
		}
		
		private View.OnClickListener searchListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fetchData();
			}
		};
		private boolean isSearching = false;
		private GifMovieView emptyView;
		 
		/**
		 * Builds the layout, wires the adapter and listeners, and starts with load-more off until
		 * a search has run.
		 */
		private void loadView(){
			setContentView(R.layout.activity_orguser_search);
			SeuUtil.hideActionBar(this);
			listView = (XListView)findViewById(R.id.app_search_listview);
			adapter = new GroupMessageSelectReceiverAdapter(this, data);
			listView.setXListViewListener(this);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(false);
			listView.setAdapter(adapter);
			searchBack = (ImageView) findViewById(R.id.search_back);
			searchEdit = (EditText) findViewById(R.id.search_edit);
			searchImg = (ImageView) findViewById(R.id.search_img);
			searchBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The keyboard is hidden only when some view has focus, because
					// getCurrentFocus can return null.
					if (getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					finish();
				}
			});
			searchImg.setOnClickListener(searchListener);
			clearButton = (LinearLayout) findViewById(R.id.clear_sc);
			clearButton.setOnClickListener(clearListener);
			clearButton.setVisibility(View.GONE);
			searchEdit.addTextChangedListener(textWatcher);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the search key starts a search, yet true is returned for every action,
					// so the field consumes all editor actions.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) 
						fetchData();
					return true;
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(GroupMsgOrgUserSearchActivity.this, ContactUserDetailActivity.class);
					intent.putExtra("fromType", "user");
					intent.putExtra("fromActivity", "SearchContactActivity");
					// The list position is shifted down by one before indexing data, so position 1
					// maps to the first ContactItem.
					intent.putExtra("userName", data.get(position-1).getName());
					intent.putExtra("user", data.get(position-1).getId());
					startActivity(intent);
				}
			});
		}

		/**
		 * Starts a fresh search from the trimmed text; isSearching drops repeat calls while a
		 * search is in flight.
		 */
		private void fetchData(){
			if(isSearching)
				return;
			searchContent = searchEdit.getText().toString().trim();
			listView.setPullLoadEnable(true);
			page = 1;
			data.clear();
			adapter.notifyDataSetChanged();
			try{
				// Empty or whitespace-only input shows a prompt and sends nothing, and isSearching
				// stays false.
				if(!searchContent.equals("")){
					// A progress dialog is created only for this client type; for other types
					// progressDialog can stay null, and cancleDialogProgress then does nothing.
					if (Urls.TargetType == ConfigConstant.ClientType_suda) {
						progressDialog = CommonProgressDialog.createCommonProgressDialog(activity, progressDialog, "正在加载...", getOrgUserHandler);
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog aborts the pending request through its
								// handle, if one has been stored.
								if (getOrgUserHandler != null) {
									getOrgUserHandler.cancel(true);
								}
							}
						});
						emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.bg_gif_white);
					} else{
						emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.iportal_loading);
					}
					
					// Set before initData so that a second tap during the request returns early.
					isSearching = true;
					initData();
				}else{
					toast("请输入搜索内容");
				}
			}catch(Exception e){
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}

      @Override
	  protected void onCreate(Bundle savedInstanceState) {
    	  NBSTraceEngine.startTracing(this.getClass().getName());
    	  requestWindowFeature(Window.FEATURE_NO_TITLE);
    	  super.onCreate(savedInstanceState);
    	  this.loadView();
    	  NBSAppInstrumentation.activityCreateEndIns();
      }

      private void initData() {
	     // Calls made while a request is pending are dropped, not queued.
	     if (this.needNet) {
		    this.needNet = false;
			searchOrgUserFromNet();
		 }
	  }
	  
	  private void searchOrgUserFromNet() {
		  // A department id of -1 means the current user's id goes out as ouId with type 0;
		  // otherwise the department id goes out with type 1, e.g. id 42 sends ouId "42" and type
		  // 1.
		  long deptId = GroupMsgSelectRolesActivity.currentDept.getId();
		  String orgId="";
		  if(deptId == -1){
				orgId += SeuMobileUtil.getCurrentUserId();
			}else{
				orgId += deptId;
		  }
			RequestParams params = new RequestParams();
			String url = Urls.QueryOrgUser_URL;
			
			// page and pageSize are read here at send time, so page must already hold the next
			// page number.
			params.put("pageSize", String.valueOf(pageSize));
			params.put("page", String.valueOf(page));
			params.put("type",deptId == -1?0:1);
			params.put("ouId",orgId+"");
			params.put("keyWord",searchContent);
			params.setNeedLogin(true);
			getOrgUserHandler = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable responseString, JSONObject errorResponse) {
					// Both flags are reset on failure so that the user can search again or load
					// more.
					isSearching = false;
					needNet = true;
					cancleDialogProgress();
					super.onFailure(statusCode, headers, responseString, errorResponse);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if(response != null){
						try{
							// The flags are reset before the result code is read, so a reply whose
							// result is not "1" also unblocks later requests.
							isSearching = false;
							needNet = true;
							if(response.getString("result").equals("1")){
								JSONArray dataArray = response.getJSONArray("data");
								ContactItem item = null;
								// Rows pass through a HashSet, which keeps no order, so one page
								// may show in a different order from the reply; duplicates are
								// dropped as far as ContactItem equality allows.
								Set<ContactItem> set = new HashSet<ContactItem>();
								if(dataArray.length() > 0){
									// page moves on only when rows came back, so an empty reply
									// asks for the same page next time.
									page++;
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject tempObject = dataArray.getJSONObject(i);
										long userId = Long.parseLong(String.valueOf(tempObject.get("userId")));
										String userName = tempObject.getString("userName");
										String headUrl = tempObject.getString("headUrl");
										User user = new User();
										user.setId(userId);
										user.setUserName(userName);
										user.setIconUrl(headUrl);
										user.setOrgId(Long.parseLong(tempObject.get("orgId").toString()));
										item = new ContactItem(user);
										set.add(item);
									}
								}
								
								data.addAll(set);
								// A short page ends paging: with pageSize 10, 7 rows turn
								// load-more off, and exactly 10 leave it on.
								if(set.size() < pageSize)
									listView.setPullLoadEnable(false);
								else
									listView.setPullLoadEnable(true);	
								
								// Head results are queried for every row held so far, not just the
								// new page, and merged into resultMap.
								String[] userIds = new String[data.size()];
								for(int i=0;i<data.size();i++){
									userIds[i] = data.get(i).getId() + "";
								}
								ShowHeadUtil showUtil = ShowHeadUtil.getInstance(getApplicationContext());
								Map<Long, ShowHeadResult> resultMap1 = showUtil.queryShowHeadResult(userIds);
								resultMap.putAll(resultMap1);
								
								if(data.size()>0){
									if(null != GroupMsgSelectReceiverActivity.dataOption && null!= data
											&& GroupMsgSelectReceiverActivity.dataOption.size()>0 && data.size()>0){
										// A row counts as selected when an entry with the same id
										// and the same kind, user or department, is already in the
										// selection list.
										for(ContactItem contactItem:data){
											for(ContactItem contactItemOption:GroupMsgSelectReceiverActivity.dataOption){
                                                if(contactItemOption.getId() == contactItem.getId() && !contactItemOption.isDept()&& !contactItem.isDept()){
                                                    contactItem.setAdd(true) ;
                                                }else if(contactItemOption.getId() == contactItem.getId() && contactItemOption.isDept() && contactItem.isDept()){
                                                	contactItem.setAdd(true) ;
                                                }
											}
										}
									}
									// Users whose parent department is already selected are also
									// shown as added.
									if(data!= null&&data.size()>0){
										for(ContactItem temp : data){
											if(!temp.isDept()){
												long deptId =temp.getParentDeptId();
												if(contain(deptId,GroupMsgSelectReceiverActivity.dataOption)){
													temp.setAdd(true);
												}
											}
										}
									}
									cancleDialogProgress();
									adapter.notifyDataSetChanged();
								}else{
									cancleDialogProgress();
									if(emptyView!=null)
										emptyView.setMovieResource(R.drawable.no_person);
								}
							
								// Both list indicators are stopped only on a successful result
								// code.
								listView.stopLoadMore();
								listView.stopRefresh();
							}else{
								 SeuLogUtil.error(GroupMsgOrgUserSearchActivity.this.TAG,response.getString("reason"));
							 }
						}catch(JSONException e){
							SeuLogUtil.error(e);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
	  } 
	  
	  @Override
	  protected void onDestroy() {
	    	// The watcher is removed so it no longer touches clearButton once the activity is gone.
	    	searchEdit.removeTextChangedListener(textWatcher);
	    	super.onDestroy();
	  }
		
	  /**
	   * Load-more asks for the current page value, which the last reply that had rows has already
	   * raised.
	   */
	  private void loadMore(){
			initData();
	  }

	  @Override
	  public void onRefresh() {
		  // Refresh drops everything shown and asks again from page one with the last search text.
		  page = 1;
		  data.clear();
		  adapter.notifyDataSetChanged();
		  loadMore();
	  }

	  
		@Override
		public void onLoadMore() {
			loadMore();
		}
		
		/**
		 * 收件箱联系人列表判断当前联系人所属部门是否已经选了
		 */
		private boolean contain(long deptId,List<ContactItem> contactItems){
	        // Returns true as soon as a department entry's id equals deptId and stops scanning;
	        // user entries are skipped, and an empty list gives false.
	        boolean isIn = false;
			for(ContactItem temp : contactItems){
				if(isIn)
					  break;
				if(temp.isDept()){
					if(deptId == temp.getId()){
						isIn = true;
					}
				} 
			}
			return isIn;
		}
	  
		/**
		 * Safe to call when no dialog was ever made or it is already closed: it dismisses only a
		 * dialog that is showing.
		 */
		private void cancleDialogProgress() {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}	  
	  
	}
