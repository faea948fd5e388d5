/*
 * Shows a drill-down contact directory read from the local database. Each screen lists departments
 * and, below the root, the users of the current department, with a horizontal breadcrumb of the
 * departments entered. Every navigation step (tapping a department row, a breadcrumb entry or the
 * root label, or going back) edits the departments stack and currentDept, then calls initData.
 * initData recomputes the top-level ids and starts a MyReadTask, whose onPostExecute refills data
 * and calls render on the main thread. EventBus events from the network sync trigger a reload or a
 * retry dialog, and static flags in ContactUtilNew drive the loading images.
 */
package com.minonix.iportal.app.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.ContactInitCompleteEvent;
import com.minonix.iportal.mine.UserDetailActivity;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.SystemConfigUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ContactActivity extends SudyActivity
{
	private TextView titleNameTv;
	/**
	 * Intent extra key; rightListener uses it to pass the current department id to the search
	 * screen.
	 */
	public static final String DEPTID = "deptId";
	public static final String DEPTNAME = "deptName";
	public static final String DEPTPOSITION = "deptPosition";
	/**
	 * Intent extra key under which a user's id is sent to the contact detail screen; it is also
	 * used as that screen's "fromType" value.
	 */
	public static final String USER = "user";
	public static final int UpdateCompleted = 1;

	/**
	 * Comma-separated ids of the departments shown at root level, rebuilt by each initData call
	 * from the "contact_toporgs" preference.
	 */
	private String topOrgs;

	private long myId;

	/**
	 * Preference string "general_contact", handed to ContactAdapter and reloaded whenever a detail
	 * or search screen returns RESULT_OK.
	 */
	private String idsNames;

	private String identity;
	/**
	 * Department of the current user, found in initData; used only for the zyful client to
	 * auto-open a matching top-level department.
	 */
	private long orgId;

	/**
	 * Breadcrumb stack shared with deptAdapter; the last element is the department being shown,
	 * and an empty stack means root level.
	 */
	private List<Department> departments = new ArrayList<Department>();

	/**
	 * Rows shown by contactAdapter; it is refilled in place so the adapter keeps pointing at the
	 * same list.
	 */
	private List<ContactItem> data = new ArrayList<>();

	private DBHelper dbHelper = null;

	private Dao<Department, Long> deptDao = null;
	private Dao<User, Long> userDao = null;

	/**
	 * Department whose children and users are listed; null means root level, where topOrgs picks
	 * the departments.
	 */
	private Department currentDept;

	private ListView listView;

	private ContactAdapter contactAdapter;


	/**
	 * Set when a department row is entered so that render scrolls the new list back to the top.
	 */
	private boolean isIn = false;

	/**
	 * Static, so it holds the value set by whichever instance ran onCreate last: 1 when the
	 * intent's "fromType" is "1", otherwise 0.
	 */
	public static int fromType;

	private HorizontalListView horizontallistview;

	private HorizontalListViewDeptAdapter deptAdapter;

	private GifMovieView centerImageView;
	private GifMovieView emptyView;

	/**
	 * Cleared by the first MyReadTask so the intent's "parentDept" is opened only once per
	 * instance.
	 */
	private boolean fist_reach_tag = true;

	/**
	 * Becomes 1 once the zyful auto-open has picked a department, so later root-level reads don't
	 * jump into it again.
	 */
	private int isrefresh = 0;
	/**
	 * Keeps the retry dialog to one showing per instance.
	 */
	private boolean hasShow = false;
	String txl = "";
	/**
	 * Scroll offset saved per department id (0 for root) when leaving it, so render can restore
	 * the position on return.
	 */
	private Map<Long, Integer> positionMap = new HashMap<Long, Integer>();

	/**
	 * False while a read started by a department tap is pending; it blocks further department taps
	 * until render sets it back.
	 */
	private boolean isInitDone = true;
	
	public NBSTraceUnit _nbs_trace;

	/**
	 * Fetches the shared DBHelper lazily; onDestroy closes it and resets the field, so a later
	 * call fetches it again.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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

	/**
	 * Runs on the main thread, and only between onResume and onPause, when this instance is
	 * registered. "ok" hides the loading image and reloads from the database; "error" offers a
	 * retry.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReciveChat(
			final ContactInitCompleteEvent event) {
		if (event.msg.equals("ok")) {
			centerImageView.setVisibility(GifMovieView.GONE);
			initData();
		} else if (event.msg.equals("error")) {
			showDialog();
		}
	}

	//通讯录更新失败时提示重试
	private void showDialog(){
		// Returns early after the first showing; both branches below set the same prompt text.
		if (hasShow)return;
		if (Urls.TargetType == ConfigConstant.ClientType_byau){
			txl = "网络原因更新通讯录失败，是否重试？";
		}else{
			txl = "网络原因更新通讯录失败，是否重试？";
		}
		AlertDialogUtil.confirm(activity,
				new AlertDialogConfirmListener() {

					@Override
					public void onConfirm() {
						// Clearing the error flag first stops onCreate from showing the dialog
						// again. The sync is then restarted with the loading image visible, and
						// its result comes back through onReciveChat.
						ContactUtilNew.isErrorResult = false;
						centerImageView.setVisibility(GifMovieView.VISIBLE);
						ContactUtilNew.initContactFomeNet(ContactActivity.this, true);
					}

					@Override
					public void onCancel() {
						super.onCancel();
						// On cancel, the flag is still cleared and whatever is already stored
						// locally is listed.
						ContactUtilNew.isErrorResult = false;
						initData();
					}
				}, new String[]{txl});
		hasShow = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());

		super.onCreate(savedInstanceState);
		// Records an analytics event for opening the contact module.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", "ContactActivity");
		map.put("eventId", "contact");
		map.put("value", "通讯录模块");
		
		MobclickAgent.onEventObject(this, "contact", map);
		setContentView(R.layout.activity_app_contact);
		myId = SeuMobileUtil.getCurrentUserId();
		idsNames = PreferenceUtil.getInstance(this.getApplicationContext()).queryPersistUserString("general_contact");
		identity = SystemConfigUtil.getInstance(this.getApplicationContext()).getType();
		Intent intent = getIntent();
		// Only the exact string "1" sets fromType to 1; a missing or different extra gives 0.
		if((intent.getStringExtra("fromType")!= null) && (intent.getStringExtra("fromType").equals("1"))){
			fromType = 1;
		}else{
			fromType =0;
		}
		titleNameTv = (TextView) findViewById(R.id.title_name);
		if (Urls.TargetType == ConfigConstant.ClientType_byau){
			titleNameTv.setText("通讯录");
		}else{
			titleNameTv.setText("通讯录");
		}
		if(((intent.getStringExtra("fromActivity")!= null) && (intent.getStringExtra("fromActivity").equals("addGeneralActivity")))){
			titleNameTv.setText("添加常用联系人");
		}
		TextView root_org = (TextView) findViewById(R.id.rootorg_contact);
		// In NanWaiTeacher mode the root label shows the intent's "dataSource" text and tapping it
		// closes the screen (see rootListener); otherwise it resets to root level.
		if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
			root_org.setText(getIntent().getStringExtra("dataSource"));
			root_org.setTextColor(Color.parseColor("#5BB4F8"));
		} else {
			root_org.setText(getResources().getString(R.string.contact_index));
			root_org.setTextColor(Color.parseColor("#909092"));
		}
		root_org.setOnClickListener(rootListener);
		listView = (ListView) findViewById(R.id.listview_contact);
		initActionBar();
		centerImageView = (GifMovieView) findViewById(R.id.title_actionbar_icon_base);
		centerImageView.setMovieResource(R.drawable.bar_loading);

		// Keeps the loading image only while the contact sync started elsewhere is still running.
		if (!ContactUtilNew.isIniting)
			centerImageView.setVisibility(GifMovieView.GONE);

		User currentUser = SeuMobileUtil.getCurrentUser();
		// Without a logged-in user the login screen is started and this activity finishes before
		// any list, adapter or listener is set up.
		if (currentUser == null) {
			SeuMobileUtil.startLoginActivityForResult(this);
			this.finish();
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
		Long currentUserId = currentUser.getId();
		myId = currentUserId;
		try {
			// initData only starts an AsyncTask, so its onPostExecute, which uses contactAdapter,
			// runs after the adapter is attached below.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		initHorizontallistview();
		contactAdapter = new ContactAdapter(this, data, idsNames, myId);
		listView.setAdapter(contactAdapter);



		listView.setOnItemClickListener(itemListener);
		emptyView = SeuUtil.setListEmptyView(this, listView, R.drawable.iportal_loading);

		// A sync that failed before this screen opened is reported here, because its "error" event
		// could not reach an unregistered activity.
		if (ContactUtilNew.isErrorResult){
			showDialog();
		}
		
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@SuppressLint("NewApi")
	private void initHorizontallistview() {
		horizontallistview = (HorizontalListView) findViewById(R.id.horizontallistview_contact);
		deptAdapter = new HorizontalListViewDeptAdapter(this, departments);
		horizontallistview.setAdapter(deptAdapter);
		// Selects the last breadcrumb, which is the current department; when the stack is empty
		// this is -1.
		horizontallistview.setSelection(departments.size() - 1);
		horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Tapping breadcrumb i drops every entry after it and makes entry i current. For
				// example, with [A, B, C] and i = 0, C and B are removed, A becomes current and is
				// reloaded.
				int size = departments.size();
				for(int j = size-1;j > i;j--){
					departments.remove(j);
				}
				horizontallistview.setSelection(departments.size()-1);
				currentDept = departments.get(i);
				deptAdapter.notifyDataSetChanged();
				initData();
			}
		});
	}

	/**
	 * 加载当前层级的机构和人员数据
	 */
	private void initData() {
		// Commas are added on both sides so every id appears as ",id,", and replace removes whole
		// ids only. For example, "3,15,7" becomes ",3,15,7,"; removing dept 15 leaves ",3,7,",
		// which is trimmed to "3,7". A bare replace of "1" would have hit "15".
		topOrgs = PreferenceUtil.getInstance(this.getApplicationContext()).queryPersistUserString("contact_toporgs");
		topOrgs = "," + topOrgs + ",";
		if (Urls.ContactShowType == ConfigConstant.ContactShowType_Need) {
			// Teachers have their own departments taken out of the root list; MyReadTask adds them
			// back at the top of the root list instead.
			if(identity.equals("teacher")){
				try {
					List<DepartmentUser> depts = getHelper().getDepartmentUserDao().queryBuilder().where().eq("userId",myId).query();
					for(DepartmentUser deptUser : depts){
						String deptid = ","+deptUser.getDeptId()+",";
						topOrgs = topOrgs.replace(deptid, ",");
					}
				}catch (Exception e){
					SeuLogUtil.error(e);
				}
				Log.e("ContactActivity",topOrgs);
			}

		} else {
			if (Urls.TargetType == ConfigConstant.ClientType_zyful){
				try {
					if(identity.equals("teacher")){
						// For zyful teachers, orgId becomes the first department linked to the
						// user; when there is none, orgId keeps its previous value.
						List<DepartmentUser> deptUsers = getHelper().getDepartmentUserDao().queryBuilder().where().eq("userId",myId).query();
						if(deptUsers.size()>0){
							long deptId = deptUsers.get(0).getDeptId();
							orgId = deptId;
						}
					}
				}catch (Exception e){
					SeuLogUtil.error(e);
				}
			}

		}

		// Strips the guard commas added above so split(",") in MyReadTask yields plain ids.
		if (topOrgs.startsWith(",")) {
			topOrgs = topOrgs.substring(1);
		}
		if (topOrgs.endsWith(",")) {
			topOrgs = topOrgs.substring(0, topOrgs.length() - 1);
		}
		new MyReadTask().execute();
	}

	/**
	 * 初始化数据后，刷新页面
	 */
	private void render() {
		contactAdapter.notifyDataSetChanged();
		// Returning to a department whose offset was saved restores that scroll position once,
		// then forgets it. Entering a new department finds no entry, and isIn scrolls it to the
		// top.
		if (positionMap.containsKey(currentDept == null ? 0 : currentDept.getId())) {
			listView.setSelectionFromTop(0, -(positionMap.get(currentDept == null ? 0 : currentDept.getId())));
			positionMap.remove(currentDept == null ? 0 : currentDept.getId());
		}
		if (isIn) {
			listView.setSelection(0);
			isIn = false;
		}
		isInitDone = true;
	}



	/**
	 * 列表项点击监听
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);

			// A department row pushes a new breadcrumb and reloads. Any other row opens a user
			// profile: your own profile for your own id, otherwise the contact detail screen,
			// whose OK result refreshes the favourite ids.
			ContactItem item = data.get(position);
			if (item.isDept()) {
				if (isInitDone) {
					isIn = true;
					isInitDone = false;
					if (data.size() > 0) {
						View v = listView.getChildAt(0);
						int oldPosition = listView.getFirstVisiblePosition();
						int top = (v == null) ? 0 : v.getTop();
						// Estimates the scrolled distance as rows above the viewport times the
						// first row's height minus its top. For example, position 3 with 100px
						// rows and top -20 gives 3*100+20 = 320, which render restores with
						// setSelectionFromTop(0, -320).
						int offset = oldPosition * v.getHeight() - top;
						// The offset is stored under the department being left (0 for root), since
						// currentDept is replaced on the next line.
						positionMap.put(currentDept == null ? 0 : currentDept.getId(), offset);
					}
					currentDept = item.convert2Department();
					departments.add(currentDept);
					horizontallistview.setSelection(departments.size() - 1);
					deptAdapter.notifyDataSetChanged();
					initData();
				}

			} else {
				//点击自己也进入自己的个人资料
				if (data.get(position).getId() == SeuMobileUtil.getCurrentUserId()) {
					Intent intent = new Intent(ContactActivity.this, UserDetailActivity.class);
					startActivity(intent);
				} else{
					Intent intent = new Intent(ContactActivity.this, ContactUserDetailActivity.class);
					intent.putExtra("fromType", USER);
					intent.putExtra("fromActivity", "ContactActivity");
					intent.putExtra("userName",data.get(position).getName());
					intent.putExtra(USER, data.get(position).getId());
					startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult_1);
				}

			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	private View.OnClickListener rootListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
				ContactActivity.this.finish();
			} else {
				// Outside NanWaiTeacher mode, the root label empties the breadcrumb and lists the
				// top-level departments again.
				departments.clear();
				deptAdapter.notifyDataSetChanged();
				currentDept = null;
				initData();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * 顶部栏初始化并设置事件
	 */
	private void initActionBar() {
		View backView = findViewById(R.id.title_back_black);
		backView.setOnClickListener(backListener);
		findViewById(R.id.search_contact).setOnClickListener(rightListener);
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			startMainActivity();
		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			Intent intent = new Intent(ContactActivity.this, SearchContactActivity.class);
			// The search is scoped to the current department id, or to 0 at root level.
			intent.putExtra(DEPTID, currentDept != null ? currentDept.getId() : 0L);
			ContactActivity.this.startActivityForResult(intent, SettingManager.SearchContactActivity_ForResult);
			// The search screen slides in from the bottom while this screen stays in place.
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	@Override
	public void onBackPressed() {
		startMainActivity();
	}





	/**
	 * 返回上一级机构，已在顶层时关闭页面
	 */
	private void startMainActivity() {
		listView.invalidate();
		// With an empty stack the screen closes. With one entry it closes in NanWaiTeacher mode,
		// where that entry is the opening department, and otherwise returns to root. With more
		// entries the last one is popped and its predecessor is shown.
		if (departments.size() == 0) {
			ContactActivity.this.finish();
		} else if (departments.size() == 1) {

			if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes)
				ContactActivity.this.finish();
			else {
				departments.remove(departments.size() - 1);
				deptAdapter.notifyDataSetChanged();
				currentDept = null;
				initData();
			}
		} else {
			departments.remove(departments.size() - 1);
			horizontallistview.setSelection(departments.size() - 1);
			deptAdapter.notifyDataSetChanged();
			currentDept = departments.get(departments.size() - 1);
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper this instance fetched; the field is reset so getHelper would fetch a
		// fresh one.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());

		// Registration here and unregistration in onPause limit sync events to the time the screen
		// is in the foreground.
		EventBus.getDefault().register(this);

		if (!ContactUtilNew.isIniting)
			centerImageView.setVisibility(GifMovieView.GONE);
		try {
			// Reloads on every resume so changes made by the sync or by other screens while paused
			// appear in the list.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the two static flags so they survive a process restart and are written back in
		// onRestoreInstanceState.
		outState.putBoolean("isIniting",ContactUtilNew.isIniting);
		outState.putBoolean("isLogin",MainActivity.isLogin);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ContactUtilNew.isIniting = savedInstanceState.getBoolean("isIniting");
		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
		if (!ContactUtilNew.isIniting)
			centerImageView.setVisibility(GifMovieView.GONE);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored. Both known request codes reload the favourite
		// ids so the list's marks match changes made on the detail or search screen.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == SettingManager.ContactSomeOneDetailActivity_ForResult_1) {
			idsNames = PreferenceUtil.getInstance(this.getApplicationContext()).queryPersistUserString("general_contact");
			contactAdapter.setIds(idsNames);
			contactAdapter.notifyDataSetChanged();

		}
		if (requestCode == SettingManager.SearchContactActivity_ForResult) {

			idsNames = PreferenceUtil.getInstance(this.getApplicationContext()).queryPersistUserString("general_contact");
			contactAdapter.setIds(idsNames);
			contactAdapter.notifyDataSetChanged();
		}

	}


	class MyReadTask extends AsyncTask<Object, Integer, List<ContactItem>>{

		/**
		 * Top-level department chosen by the zyful path match; onPostExecute opens it once this
		 * read is shown.
		 */
		private Department autoDept;


		@Override
		protected List<ContactItem> doInBackground(Object... params) {
			List<ContactItem> contactItems = new ArrayList<ContactItem>();

			try {
				deptDao = getHelper()
						.getDeptDao();
				QueryBuilder<Department, Long> builder = deptDao
						.queryBuilder();
				// Departments are listed by their "sort" column in ascending order, at root level
				// and below it alike.
				builder.orderBy("sort", true);
				Where<Department, Long> where = builder.where();
				List<Department> depts;

				/**
				 *
				 * 当第一次进入机构的时候
				 */
				if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes && fist_reach_tag == true) {
					// Runs only on the first read. It opens at the intent's "parentDept", with 0
					// when it is absent, and pushes that department as the first breadcrumb on
					// the main thread.
					fist_reach_tag = false;
					deptDao = DBHelper
							.getInstance(ContactActivity.this).getDeptDao();
					long parentDeptId = getIntent().getLongExtra(
							"parentDept", 0);
					currentDept = deptDao.queryBuilder().where()
							.eq("id", parentDeptId).queryForFirst();
					final Department parentDept = currentDept;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							departments.add(parentDept);
							horizontallistview.setSelection(departments.size() - 1);
							deptAdapter.notifyDataSetChanged();
						}
					});

				}
				// At root level, departments come from the topOrgs ids; below it, they are the
				// children of currentDept.
				if (currentDept == null) {
					where.in("id", (Object[]) topOrgs.split(","));
				} else {
					where.eq("parentDeptId", currentDept.getId());
				}

				depts = where.query();
				System.out.println(builder.toString());

				// At root level teachers see their own departments first, looked up through
				// DepartmentUser links, ahead of the remaining top-level ones.
				if (Urls.ContactShowType == ConfigConstant.ContactShowType_Need) {
					if (currentDept == null && identity.equals("teacher")) {
						List<DepartmentUser> depts1 = getHelper().getDepartmentUserDao().queryBuilder().where().eq("userId", myId).query();
						for (DepartmentUser dept : depts1) {
							Department department = deptDao.queryForId(dept.getDeptId());
							contactItems.add(new ContactItem(department));
						}
					}
				} 

				if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
					if (currentDept == null && isrefresh == 0) {
						Dao<Department, Long> deptDao = getHelper()
								.getDeptDao();
						QueryBuilder<Department, Long> builder1 = deptDao
								.queryBuilder();
						Where<Department, Long> where1 = builder1.where();
						where1.in("id", orgId);
						List<Department> departments = where1.query();
						// If orgId matches no stored department, no department is opened. The
						// matched one is opened in onPostExecute, on the main thread.
						String dept = departments.size() > 0 ? departments.get(0).getPath() : null;
						for (Department department :
								depts) {
							// Picks the top-level department whose path segments all match the
							// leading segments of orgId's department path. For example, "/1/2"
							// matches "/1/2/5".
							if (dept != null && comparePath(department.getPath(), dept)) {
								autoDept = department;
								isrefresh = 1;
							}
						}

					}
				}


				for (int i = 0; i < depts.size(); i++) {
					Department dept = depts.get(i);
					ContactItem item = new ContactItem(dept);
					contactItems.add(item);
				}

				// Users are only listed below root level, after the department rows.
				if (currentDept != null) {
					GenericRawResults<String[]> result;

					userDao = getHelper()
							.getUserDao();

					/**
					 * 部分应用需要按排序号排序
					 */
					if (Urls.SortByServer == ConfigConstant.SortByServer_Yes || Urls.TargetType == ConfigConstant.ClientType_shupl || Urls.TargetType == ConfigConstant.ClientType_yuhua
							|| Urls.TargetType == ConfigConstant.ClientType_sues || Urls.TargetType == ConfigConstant.ClientType_njppcc
							|| Urls.TargetType == ConfigConstant.ClientType_jsou || Urls.TargetType == ConfigConstant.ClientType_lvu
							|| Urls.TargetType == ConfigConstant.ClientType_shtvu)
						result = userDao
								.queryRaw(
									"select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated" +
										" from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by du.sort",
									currentDept.getId() + "");
					else if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
						result = userDao
								.queryRaw(
									"select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated" +
										" from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by du.sort",
									currentDept.getId() + "");
					} else {
						result = userDao
								.queryRaw(
									"select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated"
										+ " from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by u.pinyin",
									currentDept.getId() + "");

					}


					// Columns are read by position in the order the SELECT names them; hasPhoto
					// and isActivated are true only when stored as 1.
					for (String[] item : result) {
						User user = new User();
						user.setId(Long.parseLong(item[0]));
						user.setUserName(item[1]);
						user.setIconUrl(item[2]);
						user.setHasPhoto(Integer.parseInt(item[3]) == 1);
						user.setSex(item[4]);
						user.setMobilePhone(item[5]);
						user.setActivated(Integer.parseInt(item[6]) == 1);
						ContactItem item1 = new ContactItem(user);
						contactItems.add(item1);
					}
					// Closes the raw result cursor once every row has been turned into a
					// ContactItem.
					result.close();
				}
			} catch (Exception e) {
				// Any database or parse error is logged, and the rows collected so far are
				// returned.
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

			return contactItems;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ContactItem> result) {

			// With nothing to list, the empty view shows the "no person" image once the sync is
			// done, or the loading image while it is still running.
			if (result == null || result.size() == 0) {
				if (!ContactUtilNew.isIniting)
					emptyView.setMovieResource(R.drawable.no_person);
				else
					emptyView.setMovieResource(R.drawable.iportal_loading);
			}
			data.clear();
			data.addAll(result);
			render();
			// Opening autoDept replaces the breadcrumb with that single department and starts
			// another read for its contents.
			if (autoDept != null) {
				departments.clear();
				departments.add(autoDept);
				currentDept = autoDept;
				deptAdapter.notifyDataSetChanged();
				initData();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Splits both paths on "/" after trimming and returns true when each segment of path equals
	 * the segment at the same index of department; for example, "/1/2" against "/1/2/3" gives ["",
	 * "1", "2"] against ["", "1", "2", "3"], so true.
	 */
	private boolean comparePath(String path, String department) {
		path = path.trim();
		department = department.trim();
		String[] path1 = path.split("\\/");
		String[] path2 = department.split("\\/");
		boolean flag = true;
		for (int i = 0; i < path1.length; i++) {
			if (!path1[i].equals(path2[i])) {
				flag = false;
				break;
			}
		}
		return flag;
	}
}
