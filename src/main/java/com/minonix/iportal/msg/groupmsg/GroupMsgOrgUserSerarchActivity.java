/*
 * Searches organisation users by keyword through paged server requests and shows them in a
 * pull-to-refresh list where each row can be added to the shared receiver list
 * GroupMsgSelectReceiverActivity.dataOption. The search button resets the page and the list,
 * prepares a loading view, and calls initData. initData sends a request only when no other request
 * is pending, tracked with needNet and isSearching. The response handler appends the users,
 * advances the page, turns load-more on or off, fetches the head-image display results, and marks
 * users who were already chosen directly or through their department. Pull-to-refresh restarts
 * from page 1, and load-more asks for the next page through the same guarded path.
 */
package com.minonix.iportal.msg.groupmsg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索用户ACTIVITY
 */
public class GroupMsgOrgUserSerarchActivity extends SudyActivity implements XListView.IXListViewListener{

    private XListView listView;
    private GroupMessageSelectReceiverAdapter adapter;
    private List<ContactItem> data = new ArrayList<ContactItem>();
    /**
     * Sent as the "page" parameter. It is increased only when a response returns at least one row.
     */
    private long page = 1; // 读取的页数
    /**
     * Sent as the request size and compared with the number of users returned to decide whether
     * more pages exist.
     */
    private long pageSize = 10;
    /**
     * Guards against overlapping requests: cleared when a request starts, set again when a
     * non-null response or a failure arrives.
     */
    private boolean needNet = true;
    
    private EditText searchEdit;
    private ImageView searchImg;
    private String searchContent;
    
    /**
     * Static, so it is shared by all instances. The progress dialog's cancel listener cancels the
     * most recent request through it.
     */
    private static RequestHandle getOrgUserHandler;
    
    private LinearLayout clearButton; //清空按钮
    private static ProgressDialog progressDialog; //loading的progressdialog
    /**
     * Created anew on each search and null until the first one, which is why the clear handler
     * checks it.
     */
    private GifMovieView emptyView;
    /**
     * Head-image display results keyed by user id. They accumulate across pages through putAll,
     * and the adapter reads them per row.
     */
    private Map<Long, ShowHeadResult> resultMap =  new HashMap<Long, ShowHeadResult> ();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 加载布局文件
        loadView();
    }

    @SuppressWarnings("deprecation")
	private void loadView(){
        this.setContentView(R.layout.activity_orguser_search);
        SeuUtil.hideActionBar(this);
        
        listView = (XListView) findViewById(R.id.app_search_listview);
        adapter = new GroupMessageSelectReceiverAdapter(this,data);
        
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a search starts, and the search click turns it on.
		listView.setPullLoadEnable(false);

		listView.setAdapter(adapter);	
		
		searchBack = (ImageView) findViewById(R.id.search_back);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchImg = (ImageView) findViewById(R.id.search_img);
		LinearLayout activity_orguser_search = (LinearLayout) findViewById(R.id.activity_orguser_search);
		dynamicAddSkinEnableView(activity_orguser_search, "background",R.drawable.app_bg);
		dynamicAddSkinEnableView(searchImg, "background", R.drawable.app_bg);
	    searchBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏软键盘
	             InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	             // getCurrentFocus can be null when nothing has focus, so the keyboard is hidden
	             // only when a focused view exists.
	             if (getCurrentFocus() != null)
	                      imm.hideSoftInputFromWindow(getCurrentFocus()
	                               .getWindowToken(),
	                               0);
				finish();
			}
		});

		searchImg.setOnClickListener(searchListener);
		clearButton = (LinearLayout)findViewById(R.id.clear_sc);
		clearButton.setOnClickListener(clearListener);
		clearButton.setVisibility(View.GONE);
		searchEdit.addTextChangedListener(textWatcher);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(GroupMsgOrgUserSerarchActivity.this,ContactUserDetailActivity.class);
				it.putExtra("fromType", "user");
				it.putExtra("fromActivity", "SearchContactActivity");
				// XListView puts its refresh header at position 0, so data index n shows at list
				// position n+1.
				it.putExtra("userName",data.get(position-1).getName());
				it.putExtra("user", data.get(position-1).getId());	
				startActivity(it);
			}
		});
		if(SettingManager.getInitBarNum(activity) == 0){
			activity_orguser_search.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			searchBack.setImageResource(R.drawable.red_back);
			searchImg.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			searchImg.setImageResource(R.drawable.red_search);
		}
    }
    //返回按钮
    private ImageView searchBack;
    /**
     * Shows the clear button only while the field holds at least one character.
     */
    private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//EditView改变的时候
			if(s.toString().length()>0){
				clearButton.setVisibility(View.VISIBLE);
			}else{
				clearButton.setVisibility(View.GONE);
			}
		}
	};
    private View.OnClickListener clearListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//点击清空按钮；清空里面的内容
			searchEdit.setText("");
			data.clear();
			adapter.notifyDataSetChanged();
			if(emptyView!=null){
				cancleDialogProgress();
				emptyView.setMovieResource(R.drawable.no_person);
			}
		}
	};
	/**
	 * Blocks further search clicks from the moment a request is sent until the response handler or
	 * onFailure resets it.
	 */
	private boolean isSearching =false;
    private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(!isSearching){
				// A new search always starts again at page 1 with an empty list, even when the
				// keyword has not changed.
				searchContent = searchEdit.getText().toString().trim();
				listView.setPullLoadEnable(true);
				page = 1;
				data.clear();
				adapter.notifyDataSetChanged();
				
				try {
					// An empty trimmed keyword only shows a toast and sends nothing, but the list
					// has already been cleared.
					if (!searchContent.equals("")) {
						
	                    // Only the suda client type gets a cancellable progress dialog. The other
	                    // types only get a loading animation as the list's empty view.
	                    if(Urls.TargetType==ConfigConstant.ClientType_suda){
	                        progressDialog = CommonProgressDialog.createCommonProgressDialog(activity, progressDialog, "正在加载...", getOrgUserHandler);
	                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                            @Override
	                            public void onCancel(DialogInterface dialog) {
	                                if(getOrgUserHandler != null){
	                                    getOrgUserHandler.cancel(true);
	                                }
	                            }
	                        });
	                        emptyView = SeuUtil.setListEmptyView(getApplicationContext(),listView, R.drawable.bg_gif_white);
	                   }else{
	                       emptyView = SeuUtil.setListEmptyView(getApplicationContext(),listView, R.drawable.iportal_loading);
	                   }

						isSearching = true;
						initData();
					} else {
						toast("请输入搜索内容");
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			
			
			}
            
		}
		
	};
    /**
     * 初始化数据
     */
	private void initData() {
		// When a request is still pending, needNet is false and the call does nothing. For
		// example, a load-more gesture during a search sends no second request.
		if(needNet){
			needNet = false;
			searchOrgUserFromNet();
		}
	}
	private void searchOrgUserFromNet() {
        // A department id of -1 searches from the current user: type 0 with ouId set to the user
        // id. Any other id, for example 25, sends type 1 with ouId "25".
        long deptId = GroupMsgSelectRolesActivity.currentDept.getId();
        String ouId;
        if(deptId == -1){
            ouId = ""+ SeuMobileUtil.getCurrentUserId();
        }else{
            ouId = ""+deptId;
        }
		RequestParams params = new RequestParams();
		String url = Urls.QueryOrgUser_URL;
		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));
		params.put("type",deptId == -1 ? 0 : 1);
		params.put("ouId",""+ouId);
		params.put("keyWord", searchContent);
        params.setNeedLogin(true);

        // The handle is kept so the dialog's cancel listener can stop this request.
        getOrgUserHandler =SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(response != null){
		            try {
		            	isSearching = false;
		            	needNet = true;
			            String result = response.getString("result");
			            if(result.equals("1")){
			            	JSONArray jArray = response.getJSONArray("data");
			            	// Rows are collected in a HashSet, so duplicates are dropped as far as
			            	// ContactItem equality defines them. The rows are appended in the
			            	// set's iteration order, not the server's order.
			            	Set<ContactItem> set = new HashSet<ContactItem>();
			            	if(jArray.length()>0){
			            		page = page + 1;
			            	}
			            	for(int i=0;i<jArray.length();i++){
			            		JSONObject obj = jArray.getJSONObject(i);
			            		// The id is turned into a string before parsing, so it parses
			            		// whether the JSON holds it as a number or as a string. orgId is
			            		// read the same way.
			            		long id = Long.parseLong(String.valueOf(obj.get("userId")));
			            		String name = obj.getString("userName");
			            		String headUrl = obj.getString("headUrl");
			            		User user = new User();
			            		user.setId(id);
			            		user.setUserName(name);
			            		user.setIconUrl(headUrl);
			            		user.setOrgId(Long.parseLong(obj.get("orgId").toString()));
			            		ContactItem item = new ContactItem(user);
			            		set.add(item);
			            	}
			            	data.addAll(set);
			            	// The size after de-duplication is used. With pageSize 10, a page of
			            	// 10 keeps load-more on, and a page of 7 turns it off.
			            	if(set.size()<pageSize){
			            		//返回数量不足一页时不再加载更多
			            		listView.setPullLoadEnable(false);
			            	}else{
			            		listView.setPullLoadEnable(true);
			            	}
			    			// Collects the ids of every loaded row, not only the new page, so each
			    			// response queries head results for the whole list again.
			    			String[] ids = new String[data.size()];
							for(int i=0;i<data.size();i++){
								ids[i] = data.get(i).getId() +"";
							}
							Map<Long, ShowHeadResult> _resultMap = new HashMap<Long, ShowHeadResult> ();
							_resultMap = ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids);
							resultMap.putAll(_resultMap);
							//如果是已经添加到组内人员 
		                   if(data.size()>0){
		                       // An entry counts as already added when dataOption holds the same
		                       // id with the same kind, both users or both departments. This stops
		                       // a user and a department that share an id number from matching
		                       // each other.
		                       if(GroupMsgSelectReceiverActivity.dataOption!=null && data!=null &&
		                               GroupMsgSelectReceiverActivity.dataOption.size()>0 && data.size()>0){
		                           for(ContactItem  item: data){
		                               for(ContactItem  r: GroupMsgSelectReceiverActivity.dataOption){
		                                   if(r.getId() == item.getId() && !r.isDept() && !item.isDept()){
		                                       item.setAdd(true);
		                                   }else if(r.getId() == item.getId() && r.isDept() && item.isDept()){
		                                       item.setAdd(true);
		                                   }
		                               }
		                           }
		                       }
		                       
		                       if(data!=null && data.size()>0){
		                           for(ContactItem  item: data){
		                               // 人员所属部门已被添加时，该人员也视为已添加
		                               if(!item.isDept()){
		                                   long dId = item.getParentDeptId();
		                                   if(contain(dId,GroupMsgSelectReceiverActivity.dataOption)){
		                                       item.setAdd(true);
		                                   }
		                               }
		                           }
		                       }
		                       cancleDialogProgress();
		                       adapter.notifyDataSetChanged();
		                   }else{
		                       cancleDialogProgress();
		                       if(emptyView != null){
		                           emptyView.setMovieResource(R.drawable.no_person);
		                       }
		                   } 
		                   // Both loading indicators stop once the result is handled.
		                   listView.stopLoadMore();
		                   listView.stopRefresh();
			            }else{
			            	// Non-"1" result logs the reason and stops the loading indicators.
			            	cancleDialogProgress();
			            	listView.stopLoadMore();
			            	listView.stopRefresh();
			            	SeuLogUtil.error(TAG,response.getString("reason"));
			            }
			        } catch (JSONException e) {
			        	SeuLogUtil.error(e);
			        }
		        }
				// The base handler runs for every success, including a null response or a non-"1"
				// result.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// needNet is reset here, so initData can send a new request after a failure.
				isSearching = false;
				needNet = true;
				cancleDialogProgress();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	@Override
	protected void onResume() {
		// The image loader is paused while the screen is not visible and resumed when it comes
		// back.
		ImageLoader.getInstance().resume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		ImageLoader.getInstance().pause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		searchEdit.removeTextChangedListener(textWatcher);
		super.onDestroy();
	}

	/**
	 * Paging and refresh both go through initData, so the same pending-request guard applies to
	 * them.
	 */
	private void loadMore(){
		initData();
	}
	
	@Override
	public void onRefresh() {
		// Refresh clears the list before sending. If a request is still pending, initData sends
		// nothing and the list stays empty.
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
     * Holds the same list object as the activity, so the activity's clear and add calls show up
     * after notifyDataSetChanged.
     */
    private class GroupMessageSelectReceiverAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ContactItem> data;
        private Context ctx;
        //头像
        private DisplayImageOptions options;
        public GroupMessageSelectReceiverAdapter(Context ctx,List<ContactItem> data) {
            this.ctx = ctx;
            this.data = data;
            this.inflater = LayoutInflater.from(ctx);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nologon_my)
                    .showImageOnFail(R.drawable.nologon_my)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new SimpleBitmapDisplayer()).build();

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
            // Returns the position as the id, not the user id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ContactItem item = (ContactItem) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_group_message_receiver, null);
                holder = new ViewHolder();
                holder.contacterName = (TextView) convertView.findViewById(R.id.contacter_name);
                holder.addView = (TextView)convertView.findViewById(R.id.group_msg_add_view);
                holder.addedView = (TextView)convertView.findViewById(R.id.group_msg_added_view);
                holder.headImg = (ImageView) convertView.findViewById(R.id.contacter_img);
                holder.contacterAddArrow = (ImageView)convertView.findViewById(R.id.contacter_add_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The arrow is hidden on every row, including recycled ones.
            holder.contacterAddArrow.setVisibility(View.GONE);
            // Each row shows exactly one of the two labels, "add" or "added", depending on the
            // item's added flag.
            if(!item.isAdd()){
                holder.addView.setVisibility(View.VISIBLE);
                holder.addedView.setVisibility(View.GONE);

            }else{
                holder.addedView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
            }
            
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isAdd check stops a second tap from adding the same item to dataOption
                    // again. Nothing is added when dataOption is null, though the row still
                    // switches to "added".
                    if(!item.isAdd()){
                        item.setAdd(true);
                    	if(GroupMsgSelectReceiverActivity.dataOption != null)
                    		GroupMsgSelectReceiverActivity.dataOption.add(data.get(position));
                    	
                        notifyDataSetChanged();
                    }
                }
            });

            holder.contacterName.setText(item.getName());
            // Users get their head image through ShowHeadUtil, using the cached result if one is
            // loaded. Departments always get the group icon.
            if (!item.isDept()) {
            	
            	ShowHeadUtil.getInstance(ctx).showListHead(resultMap.get(item.getId()), holder.headImg, item.getId());
            } else {
                holder.headImg.setImageResource(R.drawable.group_round);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView contacterName, addView, addedView;
            ImageView contacterAddArrow;
            ImageView headImg;
        }

    }
    
    /*查看是否包含在具体的列表里*/
    private boolean contain(long id,List<ContactItem> list){
       boolean flag = false;
        for (ContactItem temp : list) {
            if(flag){
               break;
            }
           if(temp.isDept()){
              if(id == temp.getId()){
                  flag = true;
              }
           }
        }
        return flag;
    }

    private void cancleDialogProgress(){
        // The dialog is only created for the suda client type, so it can still be null here. It is
        // dismissed only while it is showing.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

}
