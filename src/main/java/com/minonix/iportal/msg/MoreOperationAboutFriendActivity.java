/*
 * Shows the "more" actions for one friend: editing the remark, moving the friend to another group,
 * and deleting the friend. onCreate reads the friend's user id from the launching intent. onResume
 * then polls every 500 ms until FriendUtil.initDone is set, and only then loads the friend row
 * owned by the current user from the local database. FriendInitCompleteEvent does the same lookup,
 * but only while the activity is registered between onResume and onPause. Remark and group choices
 * come back from child activities through onActivityResult, while moves and deletion are posted to
 * the server. When the server replies with result "1", the local friend table and the shared
 * fields friend, groupId and groupName are updated.
 */
package com.minonix.iportal.msg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.event.FriendInitCompleteEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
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

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MoreOperationAboutFriendActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private ImageView backImg;
	private ImageView centerImageView;
	private TextView title;
	private ImageView markArrow;
	private LinearLayout remarkLayout;
	private TextView remarkTextview;
	private LinearLayout groupLayout;
	private TextView groupTextView;
	private TextView deleteFriendTextView;

	/**
	 * The other user's id, parsed from the "userId" extra; stays 0 when the extra is absent.
	 */
	private long contaterId;
	/**
	 * Together with contaterId this selects the friend row, matching ownerId to myId and userId to
	 * contaterId.
	 */
	private long myId;
	/**
	 * Null until initData or the init event finds the row; the listeners and onActivityResult
	 * check for null before using it.
	 */
	Friend friend;
	/**
	 * Copied from friend.getGroupId() on load and replaced after a successful move; -10 blocks
	 * remark edits, hides the arrow and routes moves to the blacklist endpoint.
	 */
	private long groupId;
	Group group;
	/**
	 * Filled only from the group picker's result and shown on the label once a move succeeds.
	 */
	String groupName;
	/**
	 * Created in onActivityResult just before a move request and dismissed by either move handler
	 * on success or failure.
	 */
	private ProgressDialog progressDialog;

	private DBHelper dbHelper = null;

	private String fromActivity;
	
	/**
	 * Set when a remark edit returns OK, so exitActivity reports RESULT_OK to the caller.
	 */
	private boolean isChangeRemark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_function_friendmange);
		backImg = (ImageView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_name);
		backImg.setOnClickListener(backListener);
		title.setText("更多");
		centerImageView = (ImageView) findViewById(R.id.title_actionbar_icon_base);
		Glide.with(this)
				.asGif()
				.load(R.drawable.bar_loading)
				.into(centerImageView);
		// 如果初始化完成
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
		// 获取传进来的userId和fromActivity的键值
		Intent intent = getIntent();
		// Each extra is read through toString(), so any boxed type works; the id is trimmed first,
		// e.g. " 42 " parses to 42, and a non-numeric value makes Long.parseLong throw
		// NumberFormatException.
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
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/* 加载联系人数据 */
	private void initData() {
		// queryForFirst returns null when no row matches, which is taken to mean the friendship no
		// longer exists.
		try {
			friend = getHelper()
					.getFriendDao()
					.queryBuilder()
					.where()
					.eq("userId", contaterId)
					.and()
					.eq("ownerId",
							myId).queryForFirst();
			if (friend == null) {
				// The caller gets RESULT_OK with notFriend=true, so it can tell this exit apart
				// from a normal one.
				Intent data = new Intent();
				data.putExtra("notFriend", true);
				toast("你们已经不是好友了");
				setResult(RESULT_OK, data);
				finish();
				return;
			} else {
				// Caching the group id lets the click listeners and onActivityResult decide on the
				// blacklist case without touching friend.
				groupId = friend.getGroupId();
				// -10 为黑名单分组
				if (groupId == -10L) {
					markArrow.setVisibility(View.INVISIBLE);
				} else {
					markArrow.setVisibility(View.VISIBLE);
				}
				remarkTextview.setText(friend.getRemark().trim());

				// The delete action is wired only after a friend row exists, so tapping it before
				// loading does nothing.
				deleteFriendTextView.setOnClickListener(deleteListener);
				// The group lookup has its own try, so a failure here still leaves the arrow and
				// the remark already set; with no group row the label keeps its previous text.
				try {
					group = getHelper().getGroupDao().queryForId(
							friend.getGroupId());
					if (group != null) {
						groupTextView.setText(group.getName());
					}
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
	 * Gets the shared DBHelper on first use and reuses it for every later DAO call.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	/* 改备注操作 */
	private OnClickListener changeRemarkLisener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The blacklist check comes before the null check; before loading, groupId is still 0,
			// so the null check is what stops the click.
			if (groupId == -10L) {
				toast("黑名单人员无法修改别名！");
				return;
			}
			if (friend == null) {
				return;
			}
			// The friend's local row id (getId) is passed as "userId", not the server user id; the
			// edited remark comes back in onActivityResult.
			Intent intentChangeRemark = new Intent(getApplicationContext(),
					ContactMarkEditActivity.class);
			intentChangeRemark.putExtra("remark", remarkTextview.getText()
					.toString().trim());
			intentChangeRemark.putExtra("userId", friend
							.getId());
			startActivityForResult(intentChangeRemark, SettingManager.ContactMarkEditActivity_ForResult);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches need RESULT_OK, so a cancelled child activity leaves the remark and group
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		/* 修改备注回来 */
		if (requestCode == SettingManager.ContactMarkEditActivity_ForResult && data != null) {
			// Only the label and the flag change here; the remark is not written to the database
			// in this class.
			String remark = data.getStringExtra("remark");
			remarkTextview.setText(remark);
			isChangeRemark = true;
		}
		/* 更改好友分组 */
		if (requestCode == SettingManager.MsgGroupManageActivity_ForResult && friend != null
				&& friend.getUserId() != 0) {
			// The target defaults to 0 when the result has no extras. For example, extras
			// groupId=5 and groupName "Work" give changeTargetGrounpId 5 and groupName "Work".
			long changeTargetGrounpId = 0;
			if (data != null && data.getExtras() != null) {
				if (data.getExtras().get("groupId") != null) {
					changeTargetGrounpId = Long.parseLong(data.getExtras()
							.get("groupId").toString());
				}
				if (data.getExtras().get("groupName") != null) {
					groupName = data.getExtras().get("groupName").toString();
					changeTargetGrounpId = Long
							.parseLong(data.getExtras().get("groupId")
									.toString());
				}
			}
			// No dialog is made while finishing; both move handlers check progressDialog for null
			// before dismissing it.
			if (!this.isFinishing()) {
				progressDialog = CommonProgressDialog.createCommonProgressDialog(
						this, progressDialog,
						getResources().getString(R.string.tip_move_group_ing));
			}
			// The endpoint is chosen by the group the friend is leaving: moving out of -10 uses
			// the blacklist endpoint, and every other move uses the general one.
			if (groupId == -10L) {
				moveGroupFromBlackListNet(friend.getUserId() + "",
						changeTargetGrounpId);
			} else {
				moveGroupFromNet(friend.getUserId() + "", changeTargetGrounpId);
			}
		}
	}

	/* 修改分组操作 */
	private OnClickListener changeGroupLisener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The current groupId is handed to the picker; its choice comes back under
			// MsgGroupManageActivity_ForResult.
			Intent intentChangeGroup = new Intent(getApplicationContext(),
					MsgGroupManageActivity.class);
			intentChangeGroup.putExtra("groupId", groupId);
			startActivityForResult(intentChangeGroup, SettingManager.MsgGroupManageActivity_ForResult);

		}
	};

	/*
	 * 黑名单人员移动分组使用单独的接口
	 */
	private void moveGroupFromBlackListNet(String memberIds,
			final long groupId) {
		// Sent as plain form fields groupId and userId, with login required, unlike the JSON body
		// used by the general move.
		RequestParams params = new RequestParams();
		String url = Urls.Move_Friend_From_Blacklist;

		params.put("groupId", groupId);
		params.put("userId", memberIds);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(url, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error, errorResponse);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The dialog is dismissed first, so it closes whatever the response
						// contains.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (response != null) {
							try {
								// Only the string "1" counts as success; any other value goes to
								// the reason branch.
								if (response.getString("result")
										.equals("1")) {
									toast(getResources().getString(
											R.string.tip_move_group_ed));
									// The server returns a new friendId. The local row's primary
									// key is rewritten to it along with the group; for example,
									// row 17 moved to group 3 with friendId 42 becomes row 42 in
									// group 3.
									JSONObject data = response
											.getJSONObject("data");
									String friendId = data.getString(
											"friendId").toString();
									try {
										getHelper()
												.getFriendDao()
												.executeRaw(
														"update t_m_friend set id=?, groupId=? where id=?",
														friendId,
														groupId + "",
														friend.getId() + "");
										groupTextView.setText(groupName);
										// The parameter shadows the field, so the qualified name
										// is needed to store the new group.
										MoreOperationAboutFriendActivity.this.groupId = groupId;
										if (MoreOperationAboutFriendActivity.this.groupId == -10L) {
											markArrow.setVisibility(View.INVISIBLE);
										} else {
											markArrow.setVisibility(View.VISIBLE);
										}
										// The row is re-read by its new key so that later deletes
										// and moves use the current id.
										friend = getHelper()
												.getFriendDao()
												.queryForId(
														Long.parseLong(friendId));
									} catch (SQLException e) {
										e.printStackTrace();
										SeuLogUtil.error(e);
									}
								} else {
									// Reasons beginning with "1" are not logged; all others are.
									if (!response
											.getString("reason")
											.startsWith("1")) {
										SeuLogUtil.error(TAG, response
												.getString("reason"));
									}
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}

						// The base handler runs only after this class's own handling.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/* 删除好友操作 */
	private OnClickListener deleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			// Deletion runs only after the user confirms; friend is checked again inside, because
			// the dialog can outlive a failed load.
			AlertDialogUtil
					.confirm(activity, new AlertDialogConfirmListener() {
						@Override
						public void onConfirm() {
							if (friend == null) {
								return;
							}
							// A single server user id is sent along with the friend's current
							// group.
							deleteDataFromNet(friend.getUserId() + "",
									friend.getGroupId());
						}
					}, getResources().getString(
							R.string.tip_delete_friend_before));
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/* 从网络删除好友 */
	private void deleteDataFromNet(String ids, long groupId) {
		// The body is {"groupId": g, "userId": [...]}, built by splitting ids on commas with each
		// element kept as a string, e.g. "7,9" gives ["7","9"]. A JSON error is logged, and the
		// partly built object is still sent.
		RequestParams params = new RequestParams();
		JSONObject friendDelete = new JSONObject();
		JSONArray userIds = new JSONArray();
		try {
			friendDelete.put("groupId", groupId);
			String[] memberIdsStr = ids.split(",");
			for (String memberId : memberIdsStr) {
				userIds.put(memberId);
			}
			friendDelete.put("userId", userIds);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		params.put("friendDelete", friendDelete);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.DeleteFriend_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						// Failure only goes to the base handler, since no progress dialog is shown
						// for deletion.
						super.onFailure(statusCode, headers, error, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								if (response.getString("result")
										.equals("1")) {
									toast(getResources().getString(
											R.string.tip_delete_friend_ed));
									try {
										// On success the local row is removed by its row id, not
										// by the server user id.
										getHelper()
												.getFriendDao()
												.executeRaw(
														"delete from t_m_friend where id=?",
														friend.getId() + "");
									} catch (SQLException e) {
										e.printStackTrace();
										SeuLogUtil.error(e);
									}
								} else {
									SeuLogUtil.error(
											TAG,
											response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/* 从网络移动好友 */
	private void moveGroupFromNet(String ids, final long groupId) {
		// Builds the same JSON shape as deletion but posts it under "friendMove"; the local name
		// friendDelete is only reused.
		RequestParams params = new RequestParams();
		JSONObject friendDelete = new JSONObject();
		JSONArray userIds = new JSONArray();
		try {
			friendDelete.put("groupId", groupId);
			String[] memberIdsStr = ids.split(",");
			for (String memberId : memberIdsStr) {
				userIds.put(memberId);
			}
			friendDelete.put("userId", userIds);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		params.put("friendMove", friendDelete);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.MoveFriend_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error, errorResponse);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (response != null) {
							try {
								if (response.getString("result")
										.equals("1")) {
									toast(getResources().getString(R.string.tip_move_group_ed));
									// The in-memory friend is changed before it is persisted;
									// unlike the blacklist path, its row id stays the same.
									friend.setGroupId(groupId);
									try {
										getHelper()
												.getFriendDao()
												.createOrUpdate(friend);
										groupTextView.setText(groupName);
										// The field is updated only after createOrUpdate succeeds,
										// so an SQLException leaves the old group shown.
										MoreOperationAboutFriendActivity.this.groupId = groupId;
										if (MoreOperationAboutFriendActivity.this.groupId == -10L) {
											markArrow
													.setVisibility(View.INVISIBLE);
										} else {
											markArrow
													.setVisibility(View.VISIBLE);
										}
									} catch (SQLException e) {
										e.printStackTrace();
										SeuLogUtil.error(e);
									}
								} else {
									SeuLogUtil.error(
											TAG,
											response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	// 返回按钮默认调用
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
	
	/**
	 * A plain RESULT_OK with no data is set only when the remark changed; otherwise the default
	 * result stays.
	 */
	public void exitActivity() {
		/* 如果修改了备注，返回时返回OK */
		if(isChangeRemark) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// exitActivity sets the result before finishing, and the default back handling then runs
		// as well.
		exitActivity();
		super.onBackPressed();
	}

	/**
	 * Created when the activity is constructed, so the runnables posted to it run on the main
	 * thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		// Registered here and unregistered in onPause, so init events arrive only while the screen
		// is in the foreground.
		EventBus.getDefault().register(this);
		// 延迟500ms读取数据，未初始化完成则继续等待
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (FriendUtil.initDone) {
					runOnUiThread(() -> initData());
				} else {
					handler.postDelayed(this, 500);
				}
			}
		}, 500);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	// 事件注销
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/* 初始化完成的事件 */
	@Subscribe
	public void FriendInitCompleteEvent(FriendInitCompleteEvent event) {
		// Only message "1" triggers loading; friend is queried only if initData has not already
		// set it.
		if (event.msg.equals("1")) {
			try {
				if (friend == null) {
					friend = getHelper()
							.getFriendDao()
							.queryBuilder()
							.where()
							.eq("userId", contaterId)
							.and()
							.eq("ownerId", myId)
							.queryForFirst();
				}
				if (friend == null) {
					Intent data = new Intent();
					data.putExtra("notFriend", true);
					toast("你们已经不是好友了");
					setResult(RESULT_OK, data);
					finish();
					return;
				}
				// Here a missing group row is treated like a missing friend and closes the screen,
				// unlike initData, which just leaves the label unchanged.
				group = getHelper().getGroupDao().queryForId(
						friend.getGroupId());
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			if (group == null) {
				Intent data = new Intent();
				data.putExtra("notFriend", true);
				toast("你们已经不是好友了");
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			groupTextView.setText(group.getName());
		}
	}

	/* Activity被系统回收之前的保存状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the process-wide init flag so it can be restored if the process is recreated.
		outState.putBoolean("initDone", FriendUtil.initDone);
	}

	/* 被回收后能恢复数据至之前的状态 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The OR keeps a flag that is already true; for example, saved true with current false
		// restores true, and current true stays true.
		FriendUtil.initDone = FriendUtil.initDone || savedInstanceState.getBoolean("initDone");
		if (FriendUtil.initDone) {
			centerImageView.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so key handling is the same as in the base activity.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onStart() {
	    // The start is reported to the monitoring agent before the base class runs, and the stop
	    // is reported the same way in onStop.
	    NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
	    NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
	
}
