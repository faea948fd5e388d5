/*
 * Shows one friend's remark and group, and lets the user edit the remark, move the friend to
 * another group, or delete the friend. onCreate reads the friend's user id and the caller's tag
 * from the intent extras, and onResume waits for FriendUtil.initDone before initData loads the
 * matching Friend row from the local database. Remark and group clicks open child screens for a
 * result. onActivityResult then posts a group move to the server, and a successful response
 * updates the local t_m_friend row and the views. Deleting asks for confirmation, posts the
 * deletion, removes the local row and returns to a screen chosen from the caller's tag. A
 * FriendInitCompleteEvent on the bus reloads the friend and group while the screen is in the
 * foreground.
 */
package com.minonix.iportal.app.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.FriendInitCompleteEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.GeneralContactActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.friend.DealFriendRequestActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddActivity;
import com.minonix.iportal.msg.friend.MsgGroupManageActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreOperationAboutFriendActivity extends SudyActivity {
	private DBHelper dbHelper = null;
	/**
	 * Current user's id, used as ownerId when looking up the friend row.
	 */
	private long myId;
	private TextView remarkTextview;
	private TextView groupTextView;
	private TextView deleteFriendTextView;
	private LinearLayout remarkLayout,groupLayout;
	/**
	 * Friend's user id taken from the "userId" extra; stays 0 when the extra is absent.
	 */
	private long contaterId;
	/**
	 * Cached group id of the friend. The value -10 is handled as the blacklist: it hides the
	 * arrow, blocks remark edits and selects the blacklist move endpoint.
	 */
	private long groupId;
	private ProgressDialog progressDialog;
	Friend friend;
	Group group;
	private GifMovieView centerImageView;
	private ImageView markArrow;
	/**
	 * Tag of the launching screen; it picks where the screen navigates after a successful delete.
	 */
	private String fromActivity;
	/**
	 * Set only from the group picker's result and shown after a move succeeds.
	 */
	String  groupName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_function_friendmange);
		initActionBar();
		centerImageView = (GifMovieView) findViewById(R.id.title_actionbar_icon_base);
		// Skips the loading icon when the friend list is already initialised.
		if (FriendUtil.initDone) {
			centerImageView.setVisibility(View.GONE);
		}
		myId = SeuMobileUtil.getCurrentUserId();

		markArrow = (ImageView) findViewById(R.id.mark_arrow_imageview);
		remarkTextview = (TextView) findViewById(R.id.remark_textview);
		remarkLayout = (LinearLayout) findViewById(R.id.remark_layout);
		remarkLayout.setOnClickListener(changeRemarkLisener);

		groupTextView = (TextView) findViewById(R.id.group_textview);
		groupLayout = (LinearLayout) findViewById(R.id.group_layout);
		groupLayout.setOnClickListener(changeGroupLisener);

		deleteFriendTextView = (TextView) findViewById(R.id.delete_friend);

		centerImageView.setVisibility(View.GONE);
		
		// Extras are read through get().toString(), so "userId" may arrive as a number or a
		// string; " 42 " trims and parses to 42, while non-numeric text throws
		// NumberFormatException. No data is loaded here; onResume does that once initialisation is
		// done.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.get("userId") != null) {
					contaterId = Long.parseLong(bundle.get("userId").toString()
							.trim());
				}
				if (bundle.get("fromActivity") != null) {
					fromActivity = bundle.get("fromActivity").toString();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread from the onResume poll, after contaterId and the views are set, and
	 * looks the friend up by userId plus ownerId.
	 */
	private void initData() {
		try {
			friend = getHelper()
					.getFriendDao()
					.queryBuilder()
					.where()
					.eq("userId", contaterId)
					.and()
					.eq("ownerId", myId)
					.queryForFirst();
			// With no row, the screen closes with RESULT_OK and notFriend=true so the caller can
			// tell the friendship is gone.
			if (friend == null) {
				Intent intents = new Intent();
				intents.putExtra("notFriend", true);
				toast("你们已经不是好友了");
				setResult(RESULT_OK, intents);
				
				finish();
			} else {
				groupId = friend.getGroupId();
				if(groupId == -10){
					markArrow.setVisibility(View.INVISIBLE);
				}else{
					markArrow.setVisibility(View.VISIBLE);
				}
				remarkTextview.setText(friend.getRemark().trim());
				// The delete listener is attached only once a friend row exists, so the delete
				// text does nothing before data loads.
				deleteFriendTextView.setOnClickListener(deleteListener);
				try {
					// The group is looked up by the friend's group id as primary key; if no group
					// matches, the group text keeps its previous value.
					group = getHelper().getGroupDao().queryForId(
							friend.getGroupId());
					if (group != null)
						groupTextView.setText(group.getName());
				} catch (SQLException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * Creates the helper lazily on first use and reuses it afterwards.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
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
		RelativeLayout action_common_two = (RelativeLayout) view
				.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background",
				R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		textView.setText("更多");
		// When getInitBarNum returns 0, the default bar colours are overridden with suda_bg and a
		// red back icon.
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			ImageView left_button = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			left_button.setImageResource(R.drawable.red_back);

			textView.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));

			LinearLayout rightActionBar = (LinearLayout) view
					.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
		}

	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
	
	/**
	 * Set when the remark editor returns OK; exitActivity then reports RESULT_OK to the caller.
	 */
	private boolean isChangeRemark = false;

	private View.OnClickListener changeRemarkLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blacklisted friends cannot be renamed.
			if(groupId == -10){
				toast("黑名单人员无法修改别名！");
			}else{
				if (friend != null) {
					// Sends the current remark and the friend's local row id (friend.getId(), not
					// the user id) under "userId". The edited remark comes back through
					// onActivityResult.
					Intent intent = new Intent(getApplicationContext(), ContactMarkEditActivity.class);
					intent.putExtra("remark", remarkTextview.getText().toString().trim());
					intent.putExtra("userId", friend.getId());
					startActivityForResult(intent, SettingManager.ContactMarkEditActivity_ForResult);
				}
			}
		}
	};

	private View.OnClickListener changeGroupLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the current group id to the picker; the friend-loaded check happens when the
			// result arrives.
			Intent intent = new Intent(getApplicationContext(),MsgGroupManageActivity.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, SettingManager.MsgGroupManageActivity_ForResult);
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialogUtil.confirm(activity,
				new AlertDialogConfirmListener() {
					@Override
					public void onConfirm() {
					// The server call takes the user id as a string and the friend's current group
					// id.
					if (friend != null) {
						deleteDataFromNet("" + friend.getUserId(), friend.getGroupId());
					}
				}
			}, new String[] { getResources().getString(
					R.string.tip_delete_friend_before) });

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		if (resultCode == RESULT_OK) {
			// A returned remark only updates the text view and the isChangeRemark flag; no
			// database write happens here.
			if (requestCode == SettingManager.ContactMarkEditActivity_ForResult) {
				if (null != datas) {
					String remark = datas.getStringExtra("remark");
					remarkTextview.setText(remark);
					isChangeRemark = true;
				}
			}
			// A group move is sent only when a friend is loaded and has a non-zero user id.
			if (requestCode == SettingManager.MsgGroupManageActivity_ForResult && friend != null
					&& friend.getUserId() != 0) {
				// Stays 0 when the picker returns no extras or no "groupId".
				long groupIdNew = 0;
				if (null != datas && null != datas.getExtras()) {
					if (datas.getExtras().get("groupId") != null) {
						groupIdNew = Long.parseLong(datas.getExtras().get("groupId").toString());
					}
					if (datas.getExtras().get("groupName") != null) {
						groupName = datas.getExtras().get("groupName").toString();
						groupIdNew = Long.parseLong(datas.getExtras().get("groupId").toString());
					}
				}
				// Skips the dialog when the activity is closing; the response handlers null-check
				// it before dismissing.
				if(!isFinishing()){
					progressDialog = CommonProgressDialog
							.createCommonProgressDialog(this, progressDialog,
									getResources().getString(
											R.string.tip_move_group_ing));
				}
				// The current group picks the endpoint: leaving the blacklist uses the blacklist
				// call, which also returns a new friend id, and every other move uses the normal
				// one.
				if(groupId == -10){
					moveGroupFromBlackListNet("" + friend.getUserId(),groupIdNew);
				}else{
					moveGroupFromNet("" + friend.getUserId(),groupIdNew);
				}
				
			}
		}
	}
	
	/**
	 * Sends the target group and user id as plain form parameters rather than the JSON object the
	 * other calls build.
	 */
	private void moveGroupFromBlackListNet(String selectedIds,final long gId) {
		RequestParams params = new RequestParams();
		String url = Urls.Move_Friend_From_Blacklist;
		params.put("groupId", gId);
		params.put("userId", selectedIds);
		params.setNeedLogin(true);

		SeuHttpClient.getClient().post(url, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if(progressDialog != null){
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						if (response != null) {
							try {
								// A "result" of "1" means the move was accepted.
								if (response.getString("result").equals("1")) {
									toast(getResources().getString(R.string.tip_move_group_ed));
									String friendId = response.getJSONObject(
											"data").getString("friendId");
									try {
										// Rewrites the existing row's primary key to the server's
										// new friendId and sets its group, matching on the old
										// friend.getId(). This must run before friend is replaced,
										// because the old id is needed to find the row.
										getHelper().getFriendDao().executeRaw("update t_m_friend set id=?, groupId=? where id=?", 
										friendId,"" +  gId, "" + friend.getId());

										groupTextView.setText(groupName);
										groupId = gId;
										if(groupId == -10){
											markArrow.setVisibility(View.INVISIBLE);
										}else{
											markArrow.setVisibility(View.VISIBLE);
										}
										// Reloads friend under the new id so later edits and
										// deletes address the rewritten row.
										friend = getHelper().getFriendDao().queryForId(Long.parseLong(friendId));
									} catch (SQLException e) {
										e.printStackTrace();
										SeuLogUtil.error(e);
									}
								} else {
									// A reason starting with "1" opens the add-friends screen; any
									// other reason is only logged.
									if (response.getString("reason").startsWith("1")) {
										Intent intent = new Intent(getApplicationContext(),MsgFriendsAddActivity.class);
										startActivity(intent);
									} else {
										SeuLogUtil.error(MoreOperationAboutFriendActivity.this.TAG, response.getString("reason"));
									}
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						// The base handler runs after this screen's handling.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * Builds {"groupId": g, "userId": [ids]} by splitting selectedIds on commas, so "42" becomes
	 * ["42"] and "1,2" becomes ["1","2"]. It is sent as the "friendDelete" parameter, and no
	 * progress dialog is shown for this call.
	 */
	private void deleteDataFromNet(String selectedIds,long groupId) {
		RequestParams params = new RequestParams();

		JSONObject groupidObj = new JSONObject();
		JSONArray userIdsAry = new JSONArray();
		try {
			groupidObj.put("groupId", groupId);
			String[] ids = selectedIds.split(",");
			for (String id : ids) {
				userIdsAry.put(id);
			}
			groupidObj.put("userId", userIdsAry);

		} catch (JSONException e1) {
			e1.printStackTrace();
			SeuLogUtil.error(e1);
		}
		params.put("friendDelete", groupidObj);
		params.setNeedLogin(true);

		SeuHttpClient.getClient().post(Urls.DeleteFriend_URL, params, new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (response != null) {
							try {
								if (response.getString("result").equals("1")) {
									toast(getResources().getString(
											R.string.tip_delete_friend_ed));
									try {
										// Removes the local row by primary key after the server
										// confirms the delete.
										getHelper()
												.getFriendDao()
												.executeRaw(
														"delete from t_m_friend where id=?",
														String.valueOf(friend.getId()));
									} catch (SQLException e) {
										e.printStackTrace();
										SeuLogUtil.error(e);
									}
									Intent intent = null;
									// Maps the caller tag to a destination screen; "friendManage",
									// "MainActivity", any unknown tag and null all lead to
									// MainActivity.
									if (fromActivity!=null&&fromActivity.equals("friendManage")) {
										intent = new Intent(MoreOperationAboutFriendActivity.this,
												MainActivity.class);
									} else if (fromActivity!=null&&fromActivity.equals("DialogNewActivity")) {
										intent = new Intent(MoreOperationAboutFriendActivity.this,
												DialogPersonActivity.class);
									} else if (fromActivity != null && fromActivity.equals("MainActivity")) {
										intent = new Intent(MoreOperationAboutFriendActivity.this,MainActivity.class);
									} else if(fromActivity != null && fromActivity.equals("DealFriendRequestActivity")){
										intent = new Intent(MoreOperationAboutFriendActivity.this,DealFriendRequestActivity.class);
									} else if(fromActivity != null && fromActivity.equals("GeneralContactActivity")){
										intent = new Intent(MoreOperationAboutFriendActivity.this,GeneralContactActivity.class);
									} else if(fromActivity != null && fromActivity.equals("ContactActivity")){
										intent = new Intent(MoreOperationAboutFriendActivity.this,ContactActivity.class);
									} else if(fromActivity != null && fromActivity.equals("SearchContactActivity")){
										intent = new Intent(MoreOperationAboutFriendActivity.this,SearchContactActivity.class);
									} else if(fromActivity != null && fromActivity.equals("MsgFriendsAddActivity")){
										intent = new Intent(MoreOperationAboutFriendActivity.this,MsgFriendsAddActivity.class);
									} else {
										intent = new Intent(MoreOperationAboutFriendActivity.this,MainActivity.class);
									}
									if(intent != null){
										// CLEAR_TOP with SINGLE_TOP reuses an existing instance of
										// the destination and removes the activities above it;
										// finish then closes this screen.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										setResult(RESULT_OK);
										finish();
									}
								} else {
									SeuLogUtil.error(MoreOperationAboutFriendActivity.this.TAG, response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * Uses the same JSON shape as deleteDataFromNet, sent as the "friendMove" parameter to the
	 * move endpoint.
	 */
	private void moveGroupFromNet(String selectedIds,final long gId) {
		RequestParams params = new RequestParams();
		
		JSONObject groupidObj = new JSONObject();
		JSONArray userIdsAry = new JSONArray();
		try {
			groupidObj.put("groupId", gId);
			String[] ids = selectedIds.split(",");
			for (String id : ids) {
				userIdsAry.put(id);
			}
			groupidObj.put("userId", userIdsAry);

		} catch (JSONException e1) {
			e1.printStackTrace();
			SeuLogUtil.error(e1);
		}
		params.put("friendMove", groupidObj);
		params.setNeedLogin(true);

		SeuHttpClient.getClient().post(Urls.MoveFriend_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// This toast is shown only when the result field is "1".
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							toast(getResources()
									.getString(R.string.tip_move_group_ed));
							// The in-memory friend is changed first, then createOrUpdate writes
							// the whole object, so any other unsaved field changes are persisted
							// as well.
							friend.setGroupId(gId);
							try {
								getHelper().getFriendDao().createOrUpdate(friend);

								 // Shows the name captured from the picker result and updates the
								 // cached group id and arrow to match.
								 groupTextView.setText(groupName);
								 groupId = gId;
								 if(groupId == -10){
									 markArrow.setVisibility(View.INVISIBLE);
								 }else{
									 markArrow.setVisibility(View.VISIBLE);
								 }
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
						} else {
							SeuLogUtil.error(MoreOperationAboutFriendActivity.this.TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Reports RESULT_OK only after a remark change; otherwise the caller gets the activity's
	 * default result. Both the bar's back button and the system back key lead here.
	 */
	public void exitActivity(){
		if(isChangeRemark){
			setResult(RESULT_OK);
		}
		finish();
	}
	@Override
	public void onBackPressed() {
		exitActivity();
		super.onBackPressed();
	}
	
	Handler handler = new Handler();
	/**
	 * Each resume posts a fresh poll, so initData runs again after returning from a child screen
	 * and refreshes the remark and group views.
	 */
	@Override
	protected void onResume() {
		// Poll every 500 ms until the friend list has been initialised, then load data
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FriendUtil.initDone) {
					runOnUiThread(new Runnable() {  
						@Override
						public void run() {
							initData();
							
						}
					});  
				}else{
					handler.postDelayed(this, 500); 
				}
			}
		}, 500);
		super.onResume();

		// 注册 bus event
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		// 取消注册 bus event
		BusProvider.getInstance().unregister(this);

		super.onPause();
	}


	/**
	 * Runs only for a message of "1". It reuses an already loaded friend and queries one only when
	 * none is loaded yet.
	 */
	@Subscribe
	public void onReciveChat (FriendInitCompleteEvent event) {
		if (event.msg.equals("1")) {
			try {
				if (friend == null) {
					friend = getHelper().getFriendDao().queryBuilder().where().eq("userId", contaterId).and().eq("ownerId", myId).queryForFirst();
				}
				// Closes with notFriend=true when the row no longer exists, in the same way as
				// initData.
				if (friend == null) {
					Intent intents = new Intent();
					intents.putExtra("notFriend", true);
					toast("你们已经不是好友了");
					setResult(RESULT_OK, intents);

					finish();
					return;
				}
				group = getHelper().getGroupDao().queryForId(friend.getGroupId());
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			// Unlike initData, a missing group is also treated as the friendship being gone.
			if (group == null) {
				Intent intents = new Intent();
				intents.putExtra("notFriend", true);
				toast("你们已经不是好友了");
				setResult(RESULT_OK, intents);

				finish();
			} else {
				groupTextView.setText(group.getName());
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves the static flag so it can be restored when the activity is recreated.
		outState.putBoolean("initDone", FriendUtil.initDone);
		
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The OR keeps a flag that is already true and never resets it to false from the saved
		// state.
		FriendUtil.initDone = FriendUtil.initDone || savedInstanceState.getBoolean("initDone");
		if(FriendUtil.initDone){
			centerImageView.setVisibility(View.GONE);
		}
	}
	
}
