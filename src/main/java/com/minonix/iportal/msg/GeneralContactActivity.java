/*
 * Shows the current user's favourite contacts and lets the user remove them, start a private chat,
 * or pick message receivers. onResume calls initData, which posts a query to the favourites URL. A
 * successful reply stores the returned id/name JSON array in preferences under "general_contact"
 * and starts MyReadGeneralContacterDBTask. That task turns each id into a ContactItem from the
 * User table, the Friend table or the JSON name, then refills the list the adapter shares.
 * Deleting follows the same store-then-reload path, and the static fromType switches both the
 * action bar and the rows between chat mode and receiver-selection mode.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgEditContentActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgSelectReceiverActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced for the HashMap keyed by Long in the map field, which it would otherwise flag
 * as a SparseArray candidate.
 */
@SuppressLint("UseSparseArrays")
public class GeneralContactActivity extends SudyActivity {

	/**
	 * The adapter holds this same list instance, so reloads clear and refill it in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<ContactItem> data = new ArrayList<ContactItem>();
	private ListView listView;
	private Dao<User, Long> userDao;
	private PersonalFavorAdapter favorAdapter;
	/**
	 * Current user's id, read in onCreate before any load; the background task skips this id so
	 * the user never appears in their own list.
	 */
	private long myId = 0;
	/**
	 * Head-image results keyed by user id. The background task fills it with putAll and getView
	 * reads it. Nothing here removes entries, so results for earlier ids stay.
	 */
	private Map<Long,ShowHeadResult> map = new HashMap<Long,ShowHeadResult>();
	/**
	 * Starts as the loading animation and is switched to the no_person image once a load returns
	 * an empty list.
	 */
	private GifMovieView emptyView;
	
	/**
	 * Stops a second delete dialog from opening while one is pending. It is set on long press and
	 * cleared on cancel, on request failure, on request success, and again at the end of each
	 * reload.
	 */
	private boolean deleting = false;
	/**
	 * Stays 0 unless the intent carries a nonzero "fromSource". A value of 1 swaps the add icon
	 * for a confirm text and stops item taps from opening user details.
	 */
	private int fromSource =0;
	
	//判断从常用联系人界面还是 新建消息界面跳转过来
	// 0代表从常用联系人界面跳转   1代表从新建消息界面跳转
	public static int fromType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_contact);
		myId = SeuMobileUtil.getCurrentUserId();
		
		Intent intent = getIntent();
		// Any value other than the string "1", including a missing extra, selects mode 0.
		if (intent.getStringExtra("fromType") != null && intent.getStringExtra("fromType").equals("1")) {
			fromType = 1;
		}else {
			fromType = 0;
		}
		
		// Only a nonzero extra replaces the default; for example, an extra of 1 enables the
		// confirm button in initActionBar.
		if(intent.getIntExtra("fromSource", 0) != 0){
			fromSource = intent.getIntExtra("fromSource", 0);
		}
		
		// This must run after fromType and fromSource are set, because initActionBar reads both to
		// choose the right-hand control.
		initActionBar();
		listView = (ListView) findViewById(R.id.general_contact_listview);
		favorAdapter = new PersonalFavorAdapter(GeneralContactActivity.this, data);
		listView.setAdapter(favorAdapter);
		emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.iportal_loading);
		
		//长按删除联系人
		listView.setOnItemLongClickListener(itemLongClickListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// The position indexes data directly because the adapter is backed by the same
				// list and the list has no header rows.
				final ContactItem item = data.get(position);
				// Items flagged isNoUser, and every tap when fromSource is 1, do nothing.
				if(!item.isNoUser() && fromSource != 1){
					//初始化进入用户详情界面
					Intent intent = new Intent(getApplicationContext(), ContactUserDetailActivity.class);
					intent.putExtra("fromType", "user");
					intent.putExtra("fromActivity", "GeneralContactActivity");
					intent.putExtra("userName", item.getName());
					intent.putExtra("user", item.getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Returning true consumes the long press, so the item click listener does not also fire. The
	 * position captured here is read again only when the user confirms.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if(!deleting){
				deleting = true;
				AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
					@Override
					public void onConfirm() {
						ContactItem item = data.get(position);
						deleteGeneralContactFromNet(item.getId(), position);
					}
					@Override
					public void onCancel() {
						super.onCancel();
						deleting = false;
					}
				}, new String[]{"您正在删除这个常用联系人，确认继续？"});
			}
			return true;
		}
	};
	
	/**
	 * 从网上删除常用联系人
	 * @param userId
	 * @param position
	 */
	public void deleteGeneralContactFromNet(long userId,final int position){
		// Sends act=del with the user id. The server's "data" array is the updated favourites
		// list, and it replaces the stored copy before the reload.
		RequestParams params = new RequestParams();
		params.put("act", "del");
		params.put("userId", userId);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FavoriteContacts_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Clearing the flag lets a later long press open a new dialog; the list is
						// only redrawn, since no data changed.
						deleting = false;
						favorAdapter.notifyDataSetChanged();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						deleting = false;
						if (response != null) {
							try {
								String info;
								// A result of "1" means success and any other value only logs the
								// reason. A missing key makes getString throw, which the catch
								// below logs.
								if (response.getString("result").equals("1")) {
									JSONArray idsNamesarray = response.getJSONArray("data");
									// This is the same preference key that
									// MyReadGeneralContacterDBTask reads, so saving before execute
									// makes the reload see the new list.
									PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("general_contact", idsNamesarray.toString());
									//重新查询一次数据库
									new MyReadGeneralContacterDBTask().execute();
									info = "删除成功";
									toast(info);
								} else {
									info = response.getString("reason");
									SeuLogUtil.error(TAG, info);
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
		});
	}
	
	private void initActionBar(){
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();
		
		//重写动态皮肤主题
		RelativeLayout action_common_one = (RelativeLayout) view.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background", com.minonix.iportal.R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		//注册监听器
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", com.minonix.iportal.R.drawable.app_bg);
		
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("常用联系人");
		
		GifMovieView gifMovieView = null;
		
		TextView rightText = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		// In mode 0 the right icon opens ContactActivity to add favourites; in mode 1 it keeps the
		// layout default and gets no listener.
		if (fromType == 0) {
			gifMovieView.setImageDrawable(getResources().getDrawable( R.drawable.addfriend));
			gifMovieView.setOnClickListener(rightListener);
		}
		
		// In selection mode the icon is hidden and a confirm text takes its place.
		if(fromSource == 1){
			gifMovieView.setVisibility(View.GONE);
			rightText.setText("确定");
			rightText.setOnClickListener(rightListener2);
		}
		
		//重写动态皮肤主题
		LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		dynamicAddSkinEnableView(rightActionBar, "background", com.minonix.iportal.R.drawable.app_bg);
		// When getInitBarNum returns 0, an alternate colour set is applied that replaces the skin
		// backgrounds registered above, including a red add-friend icon.
		if (SettingManager.getInitBarNum(activity) == 0) {
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			leftImage.setImageDrawable(getResources().getDrawable( R.drawable.red_back));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			gifMovieView.setImageDrawable(getResources().getDrawable( R.drawable.red_addfriend));
		}
	}
	
	private View.OnClickListener rightListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// CLEAR_TOP with SINGLE_TOP brings an existing GroupMsgEditContentActivity forward
			// instead of stacking a new one. The chosen receivers already sit in
			// GroupMsgSelectReceiverActivity.dataOption, so no extras are passed.
			Intent intent = new Intent(GeneralContactActivity.this, GroupMsgEditContentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			setResult(RESULT_OK,intent);
			finish();
		}
	};
	
	// 加入常用联系人
	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//点击加入常用联系人按钮的时候，重新更新一下通讯录的信息
			ContactUtilNew.initContactFomeNet(GeneralContactActivity.this, false);
			Intent intent = new Intent(GeneralContactActivity.this,ContactActivity.class);
			intent.putExtra("fromType", "1");
			startActivity(intent);
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	public void exitActivity(){
		this.finish();
	}
	
	/**
	 * initData is called from onResume, so the list reloads each time the screen returns to the
	 * front, for example after adding contacts in ContactActivity.
	 */
	void initData() {
		getGeneralContactFromNet();
	}


	/***
	 * 获取常用联系人
	 */
	private void getGeneralContactFromNet(){
		// Sends act=query. On success the reply is handled the same way as after a delete: store
		// the array, then reload from the database.
		RequestParams params = new RequestParams();
		params.put("act", "query");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FavoriteContacts_URL, params,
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
								if (response.getString("result").equals("1")) {
									JSONArray idsNamesarray = response.getJSONArray("data");
									PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("general_contact", idsNamesarray.toString());
									//重新查数据库
									new MyReadGeneralContacterDBTask().execute();
								} else {
									SeuLogUtil.error(TAG,response.getString("reason"));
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
	
	class MyReadGeneralContacterDBTask extends AsyncTask<Object, Integer, List<ContactItem>> {

		@Override
		protected List<ContactItem> doInBackground(Object... params) {
			List<ContactItem> contactItemList = new ArrayList<ContactItem>();
			// The stored string is the JSON array saved by either request; if it is empty, the
			// length check below skips all work and an empty list is returned.
			String idsNamesStr = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("general_contact");
			try {
				// The DAO is stored in the field, but only this task uses it.
				userDao = DBHelper.getInstance(getApplicationContext()).getUserDao();
				Dao<Friend, Long> friendDao = DBHelper.getInstance(getApplicationContext()).getFriendDao();
				QueryBuilder<Friend, Long> builder = friendDao.queryBuilder();
				if(idsNamesStr.length() > 0){
					String[] ids = null;
					List<String> idList = new ArrayList<String>();
					try {
						JSONArray idsNamesarray = new JSONArray(idsNamesStr);
						for(int i =  0 ; i < idsNamesarray.length(); i++){
							JSONObject idNameObj = idsNamesarray.getJSONObject(i);
							String id = idNameObj.getString("id");
							String name = idNameObj.getString("name");
							// 排除自己
							if (id == null || id.equals("")||id.equals(myId + "") || id.equals("null"))
								continue;
							idList.add(id);
							// Each id is resolved in order: a User row, then the first Friend with
							// that userId, then a bare item built from the JSON name with type
							// "uc_u" and no photo. A non-numeric id makes parseLong throw, and
							// that exception is not caught here.
							User user = userDao.queryForId(Long.parseLong(id));
							if(user != null){
								ContactItem item = new ContactItem(user);
								contactItemList.add(item);
							}else{
								//判断是不是自己的好友
								Friend friend = builder.where().eq("userId",Long.parseLong(id)).queryForFirst();
								if(friend != null){
									ContactItem item = new ContactItem(friend);
									contactItemList.add(item);
								}else{
									//不在用户与好友数据表中
									ContactItem item = new ContactItem();
									item.setId(Integer.parseInt(id));
									item.setName(name);
									item.setHasPhoto(false);
									item.setType("uc_u");
									contactItemList.add(item);
								}
							}
						}
						
						// The id array holds every id that was not skipped, whether or not it was
						// found in a table, and is used for the head-image lookup.
						ids = new String[idList.size()];
						ids = idList.toArray(ids);
						
					} catch (JSONException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
					map.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
				}
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			} 
			// If an SQLException occurs, the items built so far are still returned.
			return contactItemList;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ContactItem> result) {
			super.onPostExecute(result);
			// Refilling the shared list in place keeps the adapter's reference valid.
			data.clear();
			data.addAll(result);
			favorAdapter.notifyDataSetChanged();
			// 流程走到这里，已经刷新了数据
			if(fromType == 1){
				if(GroupMsgSelectReceiverActivity.dataOption != null && data != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0 && data.size() > 0){
					for(ContactItem item :data){
						for(ContactItem item1 :GroupMsgSelectReceiverActivity.dataOption){
							if(item1.getId() == item.getId() && !item1.isDept()){
								item.setAdd(true);
							}
						}
					}
				}
			}
			
			// An empty result swaps the loading animation for the no_person image.
			if (data == null || data.size() == 0) {
				emptyView.setMovieResource(R.drawable.no_person);
			}
			// The flag is cleared here too, so a completed delete-then-reload re-enables long
			// press even though onSuccess already cleared it.
			deleting = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		// Image loading resumes here and is paused in onPause, so list images do not load while
		// the screen is hidden.
		ImageLoader.getInstance().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The login flag is saved with the instance state and written back to MainActivity on
		// restore, so a recreated activity keeps it.
		outState.putBoolean("isLogin", MainActivity.isLogin);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
	}
	
	@SuppressLint("InflateParams")
	class PersonalFavorAdapter extends BaseAdapter {

		private Context ctx;
		/**
		 * This is the same list instance as the activity's data, so getCount and getItem follow
		 * each in-place refill.
		 */
		private List<ContactItem> data;
		private LayoutInflater inflater;

		public PersonalFavorAdapter(Context ctx, List<ContactItem> data) {
			this.ctx = ctx;
			this.data = data;
			inflater = LayoutInflater.from(ctx);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactItem item = (ContactItem) getItem(position);
			View view = null;
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is given; otherwise the ViewHolder
			// stored in the tag is reused.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_general_contact, null);
				holder = new ViewHolder();
				holder.headImg = (ImageView) view.findViewById(R.id.item_general_contact_image);
				holder.funcLayout = (LinearLayout) view.findViewById(R.id.general_show_layout);
				holder.msgImg = (ImageView) view.findViewById(R.id.item_general_contact_msg);
				holder.addLayout = (LinearLayout) view.findViewById(R.id.general_add_layout);
				holder.addText = (TextView) view.findViewById(R.id.txt_user_general_add);
				holder.addedText = (TextView) view.findViewById(R.id.txt_user_general_added);
				holder.name = (TextView) view.findViewById(R.id.item_general_contact_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.name.setText(item.getName());

			// If map has no entry for this id, showListHead receives null.
			ShowHeadUtil.getInstance(ctx).showListHead(map.get(Long.valueOf(item.getId())),holder.headImg,item.getId());
			// In mode 0 the function layout is visible except on the shtvu client type. The
			// message icon opens a chat with userId "u"+own id and targetId "u:"+item id (e.g.
			// "u12" and "u:34"), and it ignores department items.
			if (fromType == 0) {
				if (Urls.TargetType != ConfigConstant.ClientType_shtvu) {
					holder.funcLayout.setVisibility(View.VISIBLE);
				} else {
					holder.funcLayout.setVisibility(View.GONE);
				}
				// 发送私聊消息
				holder.addLayout.setVisibility(View.GONE);
				// Listeners are set on every bind because recycled rows would otherwise keep the
				// listener of a previous item.
				holder.msgImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!item.isDept()){
							Intent intent = new Intent(ctx,DialogPersonActivity.class);
							intent.putExtra("userId", "u"+SeuMobileUtil.getCurrentUserId());
							intent.putExtra("targetId", "u:"+item.getId());
							intent.putExtra("targetName", item.getName());
							ctx.startActivity(intent);
						}
					}
				});
			} else {
				// 选择消息接收人
				holder.funcLayout.setVisibility(View.GONE);
				holder.addLayout.setVisibility(View.VISIBLE);
				// In selection mode an added item shows the added label, whose click does nothing.
				// The add button appends the item to dataOption and redraws, so the row then shows
				// the added label.
				if(item.isAdd()){
					holder.addedText.setVisibility(View.VISIBLE);
					holder.addText.setVisibility(View.GONE);
					holder.addedText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					holder.addedText.setVisibility(View.GONE);
					holder.addText.setVisibility(View.VISIBLE);
					holder.addText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							item.setAdd(true);
							GroupMsgSelectReceiverActivity.dataOption.add(item);
							PersonalFavorAdapter.this.notifyDataSetChanged();
						}
					});
				}
			}

			return view;
		}

		/**
		 * Holds the row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		private class ViewHolder {
			TextView name;
			ImageView headImg;
			LinearLayout funcLayout;
			ImageView msgImg;
			LinearLayout addLayout;
			TextView addText;
			TextView addedText;
		}
	}
}
