/*
 * Shows the current user's micro apps in a RecyclerView and offers an edit mode with a delete-all
 * action. onCreate wires the four buttons and fills listData through initData, which rebuilds the
 * list from AppOperationUtil.queryUserMicroApp and refreshes the adapter that holds that same list
 * object. Choose and cancel set the static flag, then initEditView refreshes the list and toggles
 * which buttons are visible; onDestroy resets the flag. A CleanUserMicroAppEvent of type 1,
 * delivered on the main thread while registered, also reloads the list.
 */
package com.minonix.iportal.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.event.CleanUserMicroAppEvent;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the user's micro apps and lets them all be removed. Choose and cancel switch edit mode
 * through the application-wide flag SeuMobileAppliaction.cleanMircroApp, and the buttons shown
 * follow that flag.
 */
@NBSInstrumented
public class SeniorCleanActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private ImageView back;
	private TextView choose;
	private TextView delete;
	private TextView cancle;

	private RecyclerView microAppRecyclerView;
	/**
	 * The adapter is given this list by reference, so initData clears and refills this same
	 * instance instead of replacing it.
	 */
	private List<UserMicroApp> listData = new ArrayList<UserMicroApp>();
	private MicroAppListAdapter microAppListAdapter;
	/**
	 * Static, and fetched again for every app during delete-all rather than once per screen.
	 */
	private static Dao<MicroApp, Long> appDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_senior_clean);
		back = (ImageView) this.findViewById(R.id.title_back);
		choose = (TextView) this.findViewById(R.id.choose);
		delete = (TextView) this.findViewById(R.id.delete);
		cancle = (TextView) this.findViewById(R.id.cancle);
		microAppRecyclerView = (RecyclerView) this.findViewById(R.id.micro_app_recyclerview);
		back.setOnClickListener(this);
		choose.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancle.setOnClickListener(this);
		microAppRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		microAppRecyclerView.addItemDecoration(new DefaultItemDecoration(Color.parseColor("#eeeeee")));
		// The adapter must exist before initData runs, because initData calls notifyDataSetChanged
		// on it.
		microAppListAdapter = new MicroAppListAdapter(this, listData);
		microAppRecyclerView.setAdapter(microAppListAdapter);
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Each button id maps to one handler; any other id is ignored.
		switch (v.getId()) {
			case R.id.title_back:
				backListener();
				break;
			case R.id.choose:
				chooseListener();
				break;
			case R.id.delete:
				deleteAllAppListener();
				break;
			case R.id.cancle:
				cancelListener();
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void cancelListener() {
		SeuMobileAppliaction.cleanMircroApp = false;
		initEditView();
	}

	/**
	 * For every user micro app, this removes the user entry by its version id, looks up the
	 * MicroApp whose appId equals that id and uninstalls it; a database error for one app is
	 * logged and the loop moves on. The list is reloaded after each app, so with three apps
	 * initData runs three times, and with no apps nothing is reloaded.
	 */
	private void deleteAllAppListener() {
		List<UserMicroApp> useMicroApps = AppOperationUtil.queryUserMicroApp();
		for (UserMicroApp apps : useMicroApps) {
			AppOperationUtil.deleteUserMicroApp(apps.getAppVersionId());
			try {
				appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
				// queryForFirst returns the first matching row, or null when no MicroApp has that
				// appId.
				MicroApp microApp = appDao.queryBuilder().where().eq("appId", apps.getAppVersionId()).queryForFirst();
				AppOperationUtil.uninstallApp(microApp, activity);
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
			initData();
		}

	}

	private void chooseListener() {
		SeuMobileAppliaction.cleanMircroApp = true;
		initEditView();
	}

	private void backListener() {
		this.finish();
	}

	private DBHelper dbHelper = null;

	/**
	 * Creates the DBHelper on first use and returns the same cached helper on later calls.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	private Dao<MicroApp, Long> micappDao;
	/**
	 * listData is cleared before refilling so repeated calls never duplicate rows; if an exception
	 * is thrown the list may be left empty or partly filled, the adapter is not notified, and the
	 * error is logged.
	 */
	private void initData() {
		try {
			listData.clear();
			micappDao = getHelper().getMicroAppDao();
			List<UserMicroApp> useMicroApps = AppOperationUtil.queryUserMicroApp();
			for (UserMicroApp apps : useMicroApps) {
				listData.add(apps);
			}
			microAppListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	private void initEditView() {

		// Both branches refresh the list before toggling buttons: edit mode hides choose and shows
		// cancel and delete, normal mode does the reverse.
		if (SeuMobileAppliaction.cleanMircroApp) {
			microAppListAdapter.notifyDataSetChanged();
			choose.setVisibility(View.GONE);
			cancle.setVisibility(View.VISIBLE);
			delete.setVisibility(View.VISIBLE);
		} else {
			microAppListAdapter.notifyDataSetChanged();
			choose.setVisibility(View.VISIBLE);
			cancle.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		// onStart runs again after the activity returns from the background; register only once
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the application-wide flag so it does not stay true after this screen is
		// destroyed.
		SeuMobileAppliaction.cleanMircroApp = false;
		// Pairs with the guarded register in onStart, so events stop arriving once the screen is
		// gone.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCleanUserMicroAppEvent(CleanUserMicroAppEvent event) {
		// Only type 1 triggers a reload; other event types are ignored here.
		if (event.type == 1) {
			initData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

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
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
