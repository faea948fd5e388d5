/*
 * Shows the logged-in user's message groups as a list and hands the group the user taps back to
 * the caller through setResult. onCreate reads two extras from the caller's intent, needBlack and
 * groupId. It then binds MsgGroupManageAdapter to groupsData, a list it shares with the adapter.
 * initData refills that list from the database on every onResume, and again whenever a
 * FriendInitCompleteEvent with msg "1" arrives while the activity is resumed. Tapping a row
 * finishes the activity, with a result unless the tapped group is the one already held.
 */
package com.minonix.iportal.msg.friend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.event.FriendInitCompleteEvent;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息分组选择
 *
 */
@NBSInstrumented
public class MsgGroupManageActivity extends SudyActivity {
	
	public NBSTraceUnit _nbs_trace;
	/**
	 * Shared by reference with the adapter, so it is only cleared and refilled in place, never
	 * reassigned.
	 */
	private List<Group> groupsData = new ArrayList<Group>();
	private Dao<Group, Long> groupDao;
	private ListView listView;
	private MsgGroupManageAdapter adapter;
	private DBHelper dbHelper;
	/**
	 * Stays 0 when the intent carries no groupId, and the adapter then marks no row.
	 */
	private long groupId;//默认选中的分组
	/**
	 * Any value other than 0 keeps the group with id -10 in the query made by initData.
	 */
	private int needBlack = 1;//0-不需要黑名单 1-需要黑名单

	//获取数据库帮助类
	private DBHelper getHelper() {
		// Fetched on first use and cached, so later calls reuse the same helper.
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_msg_group_manage);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, R.drawable.nav_back_white);
		setTitleName("我的分组");
		setToolBarColor(R.color.primaryColor);
		setTitleNameColor(getResources().getColor(R.color.white));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent.getExtras()!=null){
			// The extra may be an int or a string, because its toString is parsed; a missing extra
			// is read as "1", and a value that is not an integer makes parseInt throw
			// NumberFormatException.
			needBlack = Integer.parseInt((intent.getExtras().get("needBlack") == null ? "1" : intent.getExtras().get("needBlack").toString()));
			groupId = intent.getLongExtra("groupId", 0);
		}
		
		listView = (ListView) findViewById(R.id.groupmanage_listview);
		// The adapter keeps its own copy of groupId taken here, so the check mark follows the
		// value read from the intent above.
		adapter = new MsgGroupManageAdapter(this, groupsData,groupId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemListener);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				final View view, final int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Guards the get(position) calls below while nothing has been loaded yet.
			if(groupsData==null || groupsData.size()<=0){
				NBSActionInstrumentation.onItemClickExit();
				return;
			}
			// Picking the group already held finishes without calling setResult, so the caller
			// receives RESULT_CANCELED.
			if(groupId == groupsData.get(position).getId()){
				toast(getResources().getString(R.string.tip_same_group));
				finish();
				NBSActionInstrumentation.onItemClickExit();
				return;
			}
			// Group -10 is returned, with the fixed name "黑名单", only from inside onConfirm, so
			// nothing is sent back until the dialog is confirmed.
			if(groupsData.get(position).getId() == -10){
				AlertDialogUtil.confirm(activity,
						new AlertDialogConfirmListener(){
							public void onConfirm(){
								Intent intent = new Intent();
								intent.putExtra("groupName","黑名单");
								intent.putExtra("groupId", -10);
								setResult(RESULT_OK,intent);
								finish();
							}
						}, getResources().getString(R.string.tip_move_to_blacklist));
			} else {
					// Any other group returns its own name and id and closes at once.
					Intent intent = new Intent();
					intent.putExtra("groupName", groupsData.get(position).getName());
					intent.putExtra("groupId", groupsData.get(position).getId());
				setResult(RESULT_OK,intent);
				finish();
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Gives the same result as the -10 branch above, driven by a dialog button: the positive
	 * button returns the "黑名单" entry and finishes, and any other button only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener selectGroupListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which==DialogInterface.BUTTON_POSITIVE){
				Intent intent = new Intent();
				intent.putExtra("groupName","黑名单");
				intent.putExtra("groupId", -10);
				setResult(RESULT_OK,intent);
				finish();
			} else {
				dialog.dismiss();
			}
		}
	};

	private long getLoginUserId(){
		return SeuMobileUtil.getCurrentUserId();
	}

	private void initData(){
		try {
			groupsData.clear();
			groupDao =  getHelper().getGroupDao();
			// Only groups owned by the logged-in user are loaded.
			Where<Group, Long> where = groupDao.queryBuilder().where().eq("ownerId", getLoginUserId());
			if(needBlack==0){//不需要黑名单则不显示
				where.and().ne("id",-10);
			}
			// With needBlack 0 the query becomes ownerId = current user AND id <> -10; otherwise
			// it is the owner filter alone.
			List<Group> list = where.query();
			groupsData.addAll(list);
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			// On SQLException the list has already been cleared, so it stays empty and the error
			// is logged.
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		// Registered before initData and unregistered in onPause, so events reload the list only
		// while the activity is in the foreground.
		EventBus.getDefault().register(this);
		initData();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	
	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReciveChat(FriendInitCompleteEvent event) {
		// Only msg "1" triggers a reload; other event values are ignored.
		if (event.msg.equals("1")) {
			initData();
		}	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// FriendUtil.initDone is static, so it is saved here and written back in
		// onRestoreInstanceState when the activity is recreated.
		outState.putBoolean("initDone", FriendUtil.initDone);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FriendUtil.initDone = savedInstanceState.getBoolean("initDone");
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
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
