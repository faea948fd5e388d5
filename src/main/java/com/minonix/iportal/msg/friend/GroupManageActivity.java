/*
 * Lets the signed-in user rename, create, delete and reorder their friend groups, keeping a local
 * ORMLite table and the server in step. Every change is first posted to the server; only when the
 * JSON reply has result "1" is the stored "friend_list_version" bumped, the local row written, and
 * the list reloaded through initData. Reordering is held in memory through the DragSortListView
 * and uploaded by sortGroups when the user leaves, and the activity finishes only after that
 * upload succeeds. The adapter wraps the same list object as groupsData, so edits made through
 * either one show up in the other.
 */
package com.minonix.iportal.msg.friend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends SudyActivity{
	
	/* 分组顺序是否被拖动修改过 */
	public static boolean sortHasChange = false;

	/* 分组列表视图 */
	private DragSortListView groupListView;
	private DBHelper dbHelper;
	private GroupManageAdapter groupManageAdapter;
	private GifMovieView emptyView;
	/**
	 * Id of the group whose delete icon was tapped last; read later by the confirm callback.
	 */
	private long currentGroupId;
	//当前用户所能操作的组别集合
	private List<Group> groupsData=new ArrayList<Group>();
	/**
	 * Holds only the group pending deletion; cleared and refilled on each delete tap before being
	 * handed to deleteDataFromNet.
	 */
	private List<Group> groupListForDelete = new ArrayList<Group>();
	
	/**
	 * Captured once in onCreate; the delete query and new groups use it, while other queries call
	 * getLoginUserId each time.
	 */
	private long ownerId;
	private 	Dao<Group, Long> groupDao;
    /**
     * 点击列表项目事件
     */
	private OnItemClickListener editGroupListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("InflateParams")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Rows with id -1 open no dialog. The row is looked up by adapter position, so it
			// follows any reorder already made by dragging.
			if(groupsData.get(position).getId()!=-1){
				View textEntryView = LayoutInflater.from(GroupManageActivity.this)
						.inflate(R.layout.item_msg_group_dialog, null);
				final EditText etCon = (EditText) textEntryView.findViewById(R.id.edittext_edit);
				
				final Group group = groupsData.get(position);
                etCon.setText(group.getName());
	            // Puts the cursor after the current name so typing appends to it.
	            etCon.setSelection(group.getName().length());
				((TextView) textEntryView.findViewById(R.id.edittext_view)).setText("编辑分组名称");
				TextView m_btnConfirm = (TextView) textEntryView.findViewById(R.id.plsBtnConfirm);
				TextView m_btnCancel = (TextView) textEntryView.findViewById(R.id.plsBtnCancel);
				final AlertDialog m_currDlg = new AlertDialog.Builder(GroupManageActivity.this).create();
				m_currDlg.setView(textEntryView);
				m_currDlg.show();
				// A dialog that can't be cancelled closes only through the two buttons below.
				m_currDlg.setCancelable(false);
				
				OnClickListener clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						long id = v.getId();
						if(id == R.id.plsBtnConfirm){
							String str = etCon.getText().toString().trim();
							// Blank or whitespace-only input falls back to a fixed default name
							// instead of being rejected.
							if(str.length()==0){
								str ="我的分组";
							}
							// Names over 20 characters (after trimming) show a toast and leave the
							// dialog open so the user can shorten the text.
							if (str.length() > 20) {
	                            toast("输入的长度超过最大长度");
	                        } else {
	                            m_currDlg.cancel();
	                            updateGroupNameOnLine(str,group.getId());
	                        }
						}else if(id == R.id.plsBtnCancel){
							m_currDlg.cancel();
						}
					}
				};
				
				m_btnConfirm.setOnClickListener(clickListener);
				m_btnCancel.setOnClickListener(clickListener);
			}
		}
	};

	/**
	 * Fetches the DBHelper singleton on first use and keeps it for the lifetime of the activity.
	 */
	private DBHelper getHelper() {
		if(dbHelper==null)
		    dbHelper = DBHelper.getInstance(this);
		return dbHelper;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_manage);
		ownerId=SeuMobileUtil.getCurrentUserId();
		initActionBar();
		groupListView = (DragSortListView) findViewById(R.id.group_listview);
		// The adapter gets groupsData itself, not a copy, so initData's clear/addAll and the drag
		// reorder all act on one list.
		groupManageAdapter=new GroupManageAdapter(this, groupsData);
		groupListView.setAdapter(groupManageAdapter);
		groupListView.setDropListener(onDrop);
		groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		groupListView.setOnItemClickListener(editGroupListener);
		// Starts with the loading animation; initData swaps it for the no-data image when the
		// query finds no rows.
		emptyView = SeuUtil.setListEmptyView(getApplicationContext(), groupListView, R.drawable.iportal_loading);
	}
   
   /**
    * 上传修改分组名的信息
    * @param groupName 
    * @param groupId
    */
   void updateGroupNameOnLine(final String groupName,final long groupId){
		// Posts the new name with the group id and marks the request as needing login. The local
		// row is changed only after the server accepts.
		RequestParams params = new RequestParams();
		params.put("groupName", groupName);
		params.put("groupId", groupId);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Update_Group_Name_URL, params, new SudyJsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(null!=response){
					try {
						
						if(response.getString("result").equals("1")){
							//1更新朋友列表版本号

							String version=PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("friend_list_version");
                            // The friend list version is bumped after every change the server
                            // accepts. As in addDataToNet, an empty stored value counts as 0.
                            if(version.equals("")){
                                version="0";
                            }
                            // Increments the stored counter as an integer, e.g. stored "4" becomes
                            // "5", and a first change turns "" into "0" and then "1".
                            String newVersion=""+(Integer.parseInt(version)+1);
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", newVersion);
							toast("修改成功");
							try {
								// Raw SQL binds every argument as a string. The owner filter stops
								// a matching id from another user's rows being renamed. initData
								// then reloads the list so the new name shows.
								getHelper().getGroupDao().executeRaw("update t_m_group set name=? where  id=? and ownerId=?",groupName,""+groupId,""+GroupManageActivity.this.getLoginUserId());
								initData();
								
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}

						 }else{
							 SeuLogUtil.error(getApplicationContext().toString(), response.getString("reason"));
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
	 * 排序监听
	 */
	private DropListener onDrop = new DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop onto its own slot is ignored so an unchanged order triggers no upload.
			if(from != to){
				sortHasChange = true;
				/* 重新排序 */
				Group item = (Group) groupManageAdapter.getItem(from);
				// Moves the item inside the shared list, e.g. drop(0, 2) on [A, B, C] removes A to
				// give [B, C] and inserts it at 2, giving [B, C, A].
				groupManageAdapter.remove(item);
				groupManageAdapter.insert(item, to);
				// Keeps the single-choice checked state on the moved row.
				groupListView.moveCheckState(from, to);
				
			}
		}
	};

	/* 返回按钮事件 */
	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			exitActivity();
		}
	};

	/* 添加按钮点击事件 */
	private OnClickListener rigClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			View textEntryView = LayoutInflater.from(GroupManageActivity.this)
					.inflate(R.layout.item_msg_group_dialog, null);
			final EditText etCon = (EditText) textEntryView.findViewById(R.id.edittext_edit);
			etCon.setHint("请输入分组名称");
			CharSequence text = etCon.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
			((TextView) textEntryView.findViewById(R.id.edittext_view)).setText("创建分组");
			TextView m_btnConfirm = (TextView) textEntryView.findViewById(R.id.plsBtnConfirm);
			TextView m_btnCancel = (TextView) textEntryView.findViewById(R.id.plsBtnCancel);
			final AlertDialog m_currDlg = new AlertDialog.Builder(GroupManageActivity.this).create();
			m_currDlg.setView(textEntryView);
			m_currDlg.show();
			m_currDlg.setCancelable(false);
			
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					long id=v.getId();
					if(id == R.id.plsBtnConfirm){
						String str = etCon.getText().toString().trim();
						if(str.length()==0){
							str="我的分组";
						}
						if (str.length() > 20) {
                            toast("输入的长度超过最大长度");
                        } else {
                            m_currDlg.cancel();
                            addDataToNet(str);
                        }
						
					}else if(id == R.id.plsBtnCancel){
						m_currDlg.cancel();
					}
				}
			};
			
			m_btnConfirm.setOnClickListener(clickListener);
			m_btnCancel.setOnClickListener(clickListener);
			}
	};

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * 退出列表
	 */
	public void exitActivity() {
		// A reorder is uploaded first, and finishing is left to sortGroups' success handler. The
		// flag is cleared right away, so if the upload fails a second back press finishes without
		// another upload.
		if(sortHasChange){
			sortGroups();
			sortHasChange = false;
		}
		else{
			finish();
			overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
		}
	}
	/**
	 * 上传排序
	 */
	private void sortGroups(){
		// Sends sort values that count down from the top: with three groups, index 0 gets "2",
		// index 1 gets "1" and index 2 gets "0". Ids and sorts are sent as strings.
		JSONArray array = new JSONArray();
		for(int i = 0; i < groupsData.size(); i++){
			JSONObject obj = new JSONObject();
			Group group = groupsData.get(i);
			try{
				obj.put("groupId", "" + group.getId());
				obj.put("sort", "" + (groupsData.size() - i - 1));
			}catch(JSONException e){
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			array.put(obj);
		}
		String url=Urls.AdjustFriendGroup_URL;
		RequestParams params=new RequestParams();
		params.put("groupAdjust", array.toString());
		params.setNeedLogin(true);
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(null!=response){
					try {
						if(response.getString("result").equals("1")){
							//1更新朋友列表版本号

							String version=PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("friend_list_version");
							if(version.equals("")){
								version="0";
							}
							String newVersion=""+(Integer.parseInt(version)+1);
	                        PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", newVersion);
							//2修改本地相关分组的排序
						    try {
								groupDao=getHelper().getGroupDao();
							} catch (SQLException e1) {
								e1.printStackTrace();
								SeuLogUtil.error(e1);
							}
						    // Writes sort equal to the list index, so initData's ascending sort
						    // query brings back the order the user dragged into.
						    for(int i=0;i<groupsData.size();i++){
						    	Group c = groupsData.get(i);
								c.setSort(i);
								try {
									groupDao.createOrUpdate(c);
								} catch (SQLException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
							}
						    // The screen closes only on a successful upload. Any other reply
						    // leaves it open with the reordered list still shown.
						    finish();
						    overridePendingTransition(R.anim.hold,R.anim.push_bottom_out);
						 }else{
							 SeuLogUtil.error("GroupManageActivity",response.getString("reason"));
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
	/*
	 * 初始化列表数据
	 */
	private void initData() {
		try {
			// Clears the list first so that repeated calls from onResume and from each successful
			// change don't pile up duplicates.
			groupsData.clear();
			groupDao=getHelper().getGroupDao();
			// Loads only the current user's groups in ascending sort order, leaving out rows with
			// id -10 or -1.
			Where<Group, Long> where=groupDao.queryBuilder().orderBy("sort", true).where().eq("ownerId", getLoginUserId()).and().ne("id", -10).and().ne("id", -1);
			List<Group> rs=where.query();
			// Only the empty-view image changes here; addAll still runs, so an empty result just
			// leaves the list empty.
			if(rs==null||rs.size()==0){
				emptyView.setMovieResource(R.drawable.no_data);
			}
			groupsData.addAll(rs);
			groupManageAdapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
    private long getLoginUserId(){
    	return SeuMobileUtil.getCurrentUserId();
    }

	public class GroupManageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Group> data;
		@SuppressWarnings("unused")
		private Context ctx;
		
		public GroupManageAdapter(Context ctx,List<Group> data) {
			
			this.ctx=ctx;
			this.data=data;
			this.inflater = LayoutInflater.from(ctx);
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
			return data.get(position).getId();
		}
		
		/**
		 * Both remove overloads skip an empty or null list but still notify, so the view refreshes
		 * anyway.
		 */
		public void remove(int position){
			if(data != null && data.size() > 0){
				data.remove(position);
			}
			this.notifyDataSetChanged();
		}
		
		public void remove(Group obj){
			if(data != null && data.size() > 0){
				data.remove(obj);
			}
			this.notifyDataSetChanged();
		}
		
		/**
		 * Inserts at the given index and shifts later items down. It is paired with remove(Group)
		 * in onDrop to perform a move.
		 */
		public void insert(Group obj, int position){
			if(data != null){
				data.add(position , obj);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Group item = (Group) getItem(position);
			ViewHolder holder;
			// Standard view-holder reuse: a fresh row inflates and finds its views once, a
			// recycled row gets its holder back from the tag, which is set again at the end every
			// time.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_group_manage, null);
				holder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete_group);
				holder.txtgroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Groups with id -1 or -10 show a grey delete icon, and the click handler below
			// ignores them.
			if (item.getId()!= -1&&item.getId()!=-10) {
				holder.imgDelete.setImageResource(R.drawable.rss_delete);
			} else {
				holder.imgDelete.setImageResource(R.drawable.rss_delete_gray);
			}
			holder.txtgroupName.setText(item.getName());
			// A new listener is attached on every bind, so a recycled row always acts on the group
			// it is now showing.
			holder.imgDelete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (item.getId()!= -1&&item.getId()!=-10) {
						List<Friend> list = null;
						try {
							// Counts the friends in this group. If the query fails, list stays
							// null and the group is deleted without a prompt.
							list = getHelper().getFriendDao().queryBuilder()
							.where()
							.eq("groupId", item.getId())
							.and()
							.eq("ownerId", ownerId).query();
						} catch (SQLException e) {
							e.printStackTrace();
							SeuLogUtil.error(e);
						}
						groupListForDelete.clear();
						currentGroupId = item.getId();
						groupListForDelete.add(item);
						// A group that has friends asks for confirmation first. The warning text
						// changes when it is the only group left. An empty group is deleted at
						// once.
						if (list!=null&&list.size()!=0) {
							String msg = "删除分组后，该分组的人员会移动到默认分组，确认继续？";
							if (groupsData.size() == 1){
								msg = "已是最后一个导航，确定删除？";
							}
							AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
								@Override
								public void onConfirm() {
									deleteDataFromNet(String.valueOf(currentGroupId), groupListForDelete);
								}
							}, msg);
						} else {
							deleteDataFromNet(String.valueOf(currentGroupId), groupListForDelete);
						}
					}
				}
			});
			convertView.setTag(holder);
			return convertView;
		}
		
	    /**
	     * 删除分组
	     * @param selectedIds 逗号分隔的分组id
	     * @param data 要从本地删除的分组
	     */
	    private void deleteDataFromNet(String selectedIds, final List<Group> data) {
	        // Turns the comma-separated ids into a JSON array of strings, e.g. "3,7" becomes
	        // ["3","7"], and sends it as groupIds.
	        RequestParams params = new RequestParams();
	        JSONArray userIdsAry = new JSONArray();
	        String[] str = selectedIds.split(",");
	        for(String st : str){
	        	userIdsAry.put(st);
	        }
	        params.add("groupIds", userIdsAry.toString());
	        params.setNeedLogin(true);
	        String url = Urls.DeleteGroups_URL;
            SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
                
                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse) {
                  // On failure nothing was removed locally, so the refresh just redraws the list
                  // as it was.
                  GroupManageActivity.this.groupManageAdapter.notifyDataSetChanged();

                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response) {
                    if(null!=response){
                        try {  
                            if(response.getString("result").equals("1")){
                                //1更新朋友列表版本号
                                String version=PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("friend_list_version");
                                if(version.equals("")){
                                    version="0";
                                }
                                String newVersion=""+(Integer.parseInt(version)+1);
                                PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", newVersion);
                                //2在数据库中去除对应信息
                                String info = "删除成功";
                                // For each deleted group, removes its local row and sets this
                                // owner's friends in it to groupId -1, so none still point at a
                                // group that no longer exists.
                                for(Group group : data){
                                	getHelper().getGroupDao().delete(group);
                                	getHelper().getFriendDao().executeRaw("update t_m_friend set groupId=-1 where  groupId=?and ownerId=?",""+group.getId(),""+getLoginUserId());
                                }
                                initData();
                                toast(info);
                             }else{
                                 String info=response.getString("reason");
                                 SeuLogUtil.error(TAG, info);
                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(e);
                        }catch (SQLException e) {
                            SeuLogUtil.error(e);
                        }
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
	    }

		private class ViewHolder {
			TextView txtgroupName;
			ImageView imgDelete;
		}
	}
	
	/**
	 * 初始化导航条
	 */
	private void initActionBar() {
		// Sets up a custom action bar, with back on the left, the title in the middle and
		// add-group on the right. The bar's own home, logo and title are hidden so only the custom
		// layout shows.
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
		// Registers the views with the skin system so their background follows the current skin.
		dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
		
		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView centerText = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("我");
		
		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.addfriend));
		
		LinearLayout rightActionBar = (LinearLayout) view
				.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rigClickListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		// When SettingManager.getInitBarNum returns 0, the bar uses a different colour set and the
		// red back and add icons in place of the skinned look.
		if (SettingManager.getInitBarNum(activity)==0) {
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			ImageView leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.red_addfriend));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	/**
	 * Creates a group on the server and then copies the server's reply (id, name, sort) into a
	 * local row, so local ids match the server's.
	 */
	private void addDataToNet(final String groupName) {
		RequestParams params = new RequestParams();
		params.add("groupName", groupName);
		params.setNeedLogin(true);
		String url = Urls.AddGroup_URL;
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                if(null!=response){
                    try {  
                    	String info;
                        if(response.getString("result").equals("1")){
                            //1更新朋友列表版本号

                            String version=PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("friend_list_version");
                            if(version.equals("")){
                                version="0";
                            }
                            String newVersion=""+(Integer.parseInt(version)+1);
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", newVersion);
                            info = "添加成功";
                            JSONObject object = response.getJSONObject("data");
                            Group grou = new Group();
                            // Each field is read as a string and trimmed before parsing, so a
                            // value sent as a number or as a quoted string parses the same way.
                            grou.setId(Long.parseLong(object.get("id").toString().trim()));
                            grou.setName(object.get("name").toString().trim());
                            grou.setSort(Integer.parseInt(object.get("sort").toString().trim()));
                            grou.setSelected(false);
                            grou.setSystem(false);
                            grou.setBlackList(false);
                            grou.setOwnerId(ownerId);
                            // createOrUpdate means that a reply with an id already stored
                            // overwrites that row instead of adding a second one.
                            getHelper().getGroupDao().createOrUpdate(grou);
                            initData();
                            toast(info);
                        }else{
                            info = response.getString("reason");
                            SeuLogUtil.error(TAG, info);
                       }
                    } catch (JSONException e) {
                            SeuLogUtil.error(e);
                        
                    }catch (SQLException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
                

            }
        });
    }

}
