/*
 * Lists pending app updates stored in the local UpdateApp table, ordered by their type column
 * ascending. The activity owns the data list and hands the same instance to AppUpdateAdapter, so
 * queryDb refreshes the screen by clearing and refilling that list and then notifying the adapter.
 * The query runs in onCreate and again when a login started for result comes back OK. Image
 * loading is paused while the activity is in the background.
 */
package com.minonix.iportal.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateActivity extends SudyActivity {
	/**
	 * Shared with the adapter by reference, so it must be changed in place rather than replaced.
	 */
	private List<UpdateApp> data = new ArrayList<UpdateApp>();
	private AppUpdateAdapter adapter;
	private ListView listView;// 版本更新列表
	private DBHelper dbHelper = null;
	private Dao<UpdateApp, Long> updateAppDao = null;
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppUpdateActivity.this.finish();
		}
	};

	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);
		initActionBar();

		listView = (ListView) findViewById(R.id.app_update_list_view);
		// The adapter must exist before initData, because queryDb calls notifyDataSetChanged on
		// it.
		adapter = new AppUpdateAdapter(this, data);
		listView.setAdapter(adapter);
		// The no_update_app image is shown while the list is empty.
		SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.no_update_app);

		initData();
	}

	private void initData() {
		queryDb();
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
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("应用更新");
		// An init bar number of 0 switches the bar to the suda colour set with the red back icon.
		if(SettingManager.getInitBarNum(activity)==0){
			RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView backview = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			backview.setImageResource(R.drawable.red_back);
			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	// 查询数据库
	private void queryDb() {
		try {
			updateAppDao = getHelper().getUpdateAppDao();
			// 排序
			QueryBuilder<UpdateApp, Long> queryBuilder = updateAppDao.queryBuilder();
			// Ascending by type; rows with equal type keep whatever order the database returns.
			queryBuilder.orderBy("type", true);
			List<UpdateApp> dataList = queryBuilder.query();
			// On a SQLException these lines are skipped and the list keeps its previous contents.
			data.clear();
			data.addAll(dataList);
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rows are reloaded only when the login request returns RESULT_OK.
		if (requestCode == SettingManager.LoginActivity_ForResult && resultCode == RESULT_OK) {
			initData();
		}
	}

	@Override
	public void onResume() {
		// ImageLoader.pause makes new loading tasks wait until resume, so icons stop loading while
		// the activity is paused.
		ImageLoader.getInstance().resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		ImageLoader.getInstance().pause();
		super.onPause();
	}
}
