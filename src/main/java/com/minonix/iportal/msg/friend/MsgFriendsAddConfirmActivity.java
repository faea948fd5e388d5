/*
 * Screen for sending a friend request: it shows the target user's chosen group, an optional remark
 * and a verification message, and sends them as an "addFriend" command over XMPP. Group choice
 * comes from the group-management screen through onActivityResult, which updates groupId and the
 * label. The send handler checks input, shows a progress dialog and handles the reply:
 * success-like codes show a toast and navigate back to the screen named in the "from" extra. Reply
 * code 20003 also replaces the local friend row, built from the reply's params, through a
 * background database task that shares the friendDao field with insertFriendDB.
 */
package com.minonix.iportal.msg.friend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.contact.SearchContactActivity;
import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.IQResponseHandler;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MsgFriendsAddConfirmActivity extends SudyActivity{
	/**
	 * Tracing unit field used by the instrumentation calls in the lifecycle methods.
	 */
	public NBSTraceUnit _nbs_trace;
	private TextView groupNameTextView;
	private EditText remarkEditText;//备注
	private EditText reasonEditText;//验证
	private NestedScrollView addConfirmScroview;
	private DBHelper dbHelper;
	/**
	 * Set by getDefaultGroupName; onCreate uses its own local DAO instead.
	 */
	private Dao<Group,Long> groupDao;
	/**
	 * Shared by the insert task and the 20003 reply branch; each assigns it before use, because
	 * insertFriendDB reads it.
	 */
	private Dao<Friend,Long> friendDao;
	private LinearLayout selectGroupLayout;
	private ProgressDialog progressDialog;
	private TextView rightSendTv;
	private long userId=0L;
	private String userName="";
	/**
	 * Starts at -1 and is sent as categoryId unless the user picks a group, which replaces it with
	 * the returned "groupId" extra.
	 */
	private long groupId=-1;
	private String groupName;
	/**
	 * Read in onCreate and stored as ownerId on any friend saved from a reply.
	 */
	private long loginUserId=0;
	/**
	 * Blocks repeat sends while a request is in flight; both reply callbacks set it back to true.
	 */
	private boolean clickable=true;
	private String from;
	/**
	 * Picks the name of the first system group that is not the blacklist; with no system groups it
	 * falls back to the fixed default name. For example, system groups "黑名单" then "我的好友" give
	 * "我的好友". It returns null if every system group is the blacklist or the query throws.
	 */
	public String getDefaultGroupName(){
		String gn = null;
		try{
			this.groupDao = getHelper().getGroupDao();
			List<Group> groupList = groupDao.queryBuilder().where().eq("isSystem",true).query();
			if(groupList ==null || groupList.size() == 0) {
				gn= "我的好友";
			}else{
				for (Group g : groupList) {
					if(!g.getName().equals("黑名单")) {
						gn= g.getName();
						break;
					}
				}
			}

		}catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return gn;
	}
	
	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_msg_friendsadd_confirm);
	}
	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, R.drawable.nav_back_white);
		setTitleName("验证信息");
		setTitleRightText("发送");
		setTitleNameColor(getResources().getColor(R.color.white));
		setToolBarColor(R.color.primaryColor);
		setRightTextColor(getResources().getColor(R.color.white));

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		// Must run before any reply arrives, since reply handling copies it into the saved
		// friend's ownerId.
		loginUserId=SeuMobileUtil.getCurrentUserId();
		groupNameTextView=(TextView)findViewById(R.id.friends_add_confirm_groupname);
		// Shows the default group first; the lookup below can replace it.
		groupNameTextView.setText(getDefaultGroupName());
		remarkEditText=(EditText)findViewById(R.id.friends_add_confirm_remark);
		reasonEditText=(EditText)findViewById(R.id.friends_add_confirm_reason);
		addConfirmScroview=(NestedScrollView)findViewById(R.id.friends_add_confirm_scrollview);
		selectGroupLayout=(LinearLayout)findViewById(R.id.select_group);
		selectGroupLayout.setOnClickListener(getFriendsGroupsListener);
		rightSendTv=(TextView)findViewById(R.id.title_rightTv);
		rightSendTv.setOnClickListener(rightListener);
		Intent i=this.getIntent();
		if(i!=null){
			Bundle bundle=i.getExtras();
			if(bundle!=null){
				// Going through toString accepts the extra as either a number or a string, and
				// surrounding spaces are trimmed.
				userId=Long.parseLong(bundle.get("userId").toString().trim());
				userName=bundle.getString("userName");
				from=bundle.getString("from");
			}
		}
		try {
			Dao<Group,Long> groupDao=this.getHelper().getGroupDao();
			// groupId still holds its initial -1 here, so the label changes only if a group with
			// id -1 exists.
			Group g=groupDao.queryForId(groupId);
			if(g!=null){ 
				String groupN=g.getName();
				groupNameTextView.setText(groupN);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		// Starts the form at its top.
		addConfirmScroview.scrollTo(0, 0);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the group picker counts, and only when it carries a group
		// name; a missing "groupId" extra keeps the current id.
		if (resultCode == RESULT_OK&&requestCode==SettingManager.MsgGroupManageActivity_ForResult) {
			if(data!=null&&data.getStringExtra("groupName")!=null){
				groupName=data.getStringExtra("groupName");
				groupId=data.getLongExtra("groupId", groupId);

				groupNameTextView.setText(groupName);//设置groupname
			}
		}
	}
	/**
	 * Saves one Friend off the main thread; the Friend is the first parameter and is returned even
	 * if saving fails, with the error only logged.
	 */
	class MyInsertArticleDBTask extends AsyncTask<Object,Integer,Friend>{
		@Override
		protected Friend doInBackground(Object... params) {
			Friend friend =(Friend) params[0];
			try {
				// Assigned before the insert because insertFriendDB reads this field rather than
				// taking a DAO.
				friendDao=MsgFriendsAddConfirmActivity.this.getHelper().getFriendDao();
				MsgFriendsAddConfirmActivity.this.insertFriendDB(friend);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return friend;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Friend friend) {
			super.onPostExecute(friend);
		}
		
	}
	/**
	 * Goes back to the screen named by the "from" extra. CLEAR_TOP with SINGLE_TOP reuses an
	 * existing instance of that screen and finishes the activities above it, this one included.
	 * Any other or null value navigates nowhere.
	 */
	private void passToOtherActivity(){
		if(from!=null&&from.equals("MsgFriendsAddActivity")){
			Intent mIntent=new Intent(MsgFriendsAddConfirmActivity.this,MsgFriendsAddActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}else{
			if(from!=null&&from.equals("ContactUserDetailActivity")){
				Intent mIntent=new Intent(MsgFriendsAddConfirmActivity.this,ContactUserDetailActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(mIntent);
			}else{
				if(from!=null&&from.equals("SearchContactActivity")){
					Intent mIntent=new Intent(MsgFriendsAddConfirmActivity.this,SearchContactActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(mIntent);
				}
			}
		}
	}
	/**
	 * createOrUpdate inserts the row or updates the one with the same id, and it runs inside
	 * callBatchTasks; exceptions go to the caller.
	 */
	private void insertFriendDB(final Friend friend) throws Exception{
		friendDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				friendDao.createOrUpdate(friend);
				return null;
			}
		});
	}
	private OnClickListener getFriendsGroupsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//到分组列表界面选择分组
			FriendUtil.initFriendFomeNet(getApplicationContext());
			Intent intent = new Intent(MsgFriendsAddConfirmActivity.this, MsgGroupManageActivity.class);
			// The current groupId goes to the picker along with the "needBlack" flag set to "0".
			intent.putExtra("needBlack", "0");
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, SettingManager.MsgGroupManageActivity_ForResult);
			
		}
	};

	private OnClickListener rightListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			// Nothing is sent without a logged-in user; every return path pairs the enter call
			// with onClickEventExit.
			if(SeuMobileUtil.getCurrentUser()==null){
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(remarkEditText.getWindowToken(), 0);
			// Lengths are counted after trimming: a 21-character message is rejected, while 20
			// characters pass. The remark limit below is 8.
			if (reasonEditText.getText().toString().trim().length() > 20) {
				toast("输入的验证信息长度超过最大长度");
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			if (remarkEditText.getText().toString().trim().length() > 8) {
				toast("输入的别名长度超过最大长度");
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// The checks above run even when a send is in flight, so their toasts can still
			// appear; only the send itself is blocked.
			if (!clickable) {
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			clickable = false;
            Command cmd = new Command();
            cmd.setMethod("addFriend");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("targetUserId", new Address("u",userId+"").toString());
            params.put("targetUserName", userName);
            params.put("categoryId", groupId);
            params.put("fromUserId", "u:"+SeuMobileUtil.getCurrentUser().getId());
            params.put("fromName", SeuMobileUtil.getCurrentUser().getUserName());
            // The raw, untrimmed texts are sent, while the limits above were checked on trimmed
            // text.
            params.put("myReason", reasonEditText.getText().toString());
            params.put("noteName", remarkEditText.getText().toString());
            cmd.setParams(params);
            // The dialog is not shown for an activity that is finishing, because its window is
            // going away.
            if (!MsgFriendsAddConfirmActivity.this.isFinishing()){
				progressDialog=CommonProgressDialog.createCommonProgressDialog(MsgFriendsAddConfirmActivity.this, progressDialog, getResources().getString(R.string.tip_request_friend_ing));
			}
            // Both callbacks dismiss the dialog and clear the clickable flag, so a new send
            // becomes possible after any reply.
            XMPPManager.getInstance().sendCommand(cmd, new IQResponseHandler() {
				@Override
				protected void success(String message) {
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					clickable=true;
					String result="";
		    		String code="";
					try {
						JSONObject json=new JSONObject(message);
						// getString throws JSONException if "result" is missing; the catch below
						// only logs it, so that reply neither toasts nor navigates.
						result = json.getString("result");
						
						if(result != null && result.equals("1")){
							toast(getResources().getString(R.string.tip_request_friend_ed));
							passToOtherActivity();
						}else if(result.equals("0")){
							// When result is "0", codes 20001, 20002 and 20004 get the same toast
							// and navigation as result "1". Code 20003 takes its own branch, and
							// any other code does nothing.
							code = json.getString("code");
		    				if(code.trim().equals("20002")){
		    					toast(getResources().getString(R.string.tip_request_friend_ed));
		    					passToOtherActivity();
		    				}else{
		    					if(code.trim().equals("20004")){
		    						toast(getResources().getString(R.string.tip_request_friend_ed));
									passToOtherActivity();
		    					}else{
		    						if(code.trim().equals("20001")){
		    							toast(getResources().getString(R.string.tip_request_friend_ed));
										passToOtherActivity();
		    						}else{
		    							if(code.trim().equals("20003")){
		    								try {
												friendDao=MsgFriendsAddConfirmActivity.this.getHelper().getFriendDao();
												// Removes any existing row for this user with
												// groupId -10 before the confirmed friend is saved;
												// failures are only logged.
												friendDao.executeRaw("delete from t_m_friend where userId=? and groupId=? ",userId+"","-10");
											} catch (Exception e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
		    								toast(getResources().getString(R.string.tip_add_friend_ed));
											passToOtherActivity();
											// Navigation is already started, so the friend row is
											// built from the reply's "params" object and saved
											// afterwards in the background.
											if(json.has("params")){
			    								JSONObject params = json.getJSONObject("params");
				    		        			Friend friend=new Friend();
				    		        			friend.setId(Long.parseLong(params.get("id").toString()));
				    		        			friend.setUserId(Long.parseLong(params.get("userId").toString()));
				    		        			friend.setLoginName(params.getString("loginName"));
				    		        			friend.setIconUrl(params.getString("iconUrl"));
				    		        			// Only the string "1" counts as having a photo.
				    		        			friend.setHasPhoto((params.getString("hasPhoto") != null && params.getString("hasPhoto").equals("1")));
				    		        			friend.setSex(params.getString("sex"));
				    		        			friend.setMobilePhone(params.getString("mobilePhone"));
				    		        			friend.setTelephone(params.getString("telePhone"));
				    		        			friend.setEmail(params.getString("email"));
				    		        			friend.setPinyin(params.getString("pinyin"));
				    		        			// The remark comes from the local field, not from
				    		        			// the reply.
				    		        			friend.setRemark(remarkEditText.getText().toString());
				    		        			friend.setUserName(params.getString("userName"));
				    		        			friend.setGroupId(Long.parseLong(params.get("groupId").toString()));
				    		        			// Optional keys: a missing Field4 becomes an empty
				    		        			// string, and a missing isActivated becomes false.
				    		        			friend.setField4(params.has("Field4")?params.getString("Field4"):"");
				    		        			friend.setActivated((params.has("isActivated") && params.getString("isActivated").equals("1")));
				    		        			friend.setOwnerId(loginUserId);
				    		        			new MyInsertArticleDBTask().execute(friend); 
				    		        		}
		    							}
		    						}
		    					}	
		    				}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}

				@Override
				protected void failure(int errorCode, String message) {
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					// The server error code and message are not shown; the user gets a fixed
					// failure toast.
					toast("好友请求发送失败");
					clickable=true;
				}
			});
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the shared DBHelper instance on first use and caches it for later DAO lookups.
	 */
	private DBHelper getHelper(){
		if(dbHelper ==null)
			dbHelper =DBHelper.getInstance(this);
		return dbHelper;
	}
	@Override
	public void onRestart() {
		// The lifecycle overrides below wrap the superclass calls in tracing begin and end calls
		// and add no behaviour of their own.
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
