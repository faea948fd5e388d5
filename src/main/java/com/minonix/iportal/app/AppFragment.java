/*
 * Shows one category's installed micro apps in a drag-reorderable grid and reloads them from the
 * local database on every resume. A background task selects the current user's apps, limited to
 * this category unless the id is -1 and ordered by the user's sort column. When it finishes, the
 * fragment clears dataList, appends a trailing "add" entry and refreshes the adapter that was
 * built over dataList. Edit mode is tracked per category in AppMainFragment.appEdit: a long press
 * turns it on, and a click while editing or a pause turns it off.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.DragReorderGridView;
import com.minonix.iportal.view.DragReorderListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AppFragment extends SudyFragment {

	private AppAdapter adapter;// 适配器
	private List<MicroApp> dataList = new ArrayList<MicroApp>();// 数据源
	private int categoryId;
	private DragReorderGridView gridView;
	/**
	 * Grid callbacks. In onReorder the adapter applies the move before ReorderUtil receives
	 * dataList, so ReorderUtil is handed the list after the move.
	 */
	private DragReorderListener mDragReorderListener = new DragReorderListener() {

		@Override
		public void onReorder(int from, int to) {
			adapter.reorder(from, to);
			ReorderUtil.getInstance().reorder(dataList);
		}

		@Override
		public void onDragEnded() {
		}

		@Override
		public void onItemLongClicked(int position) {
			// The flag is keyed by categoryId, so turning on edit mode in one category's grid
			// leaves the other grids unaffected.
			AppMainFragment.appEdit.put(categoryId, true);// 通知主页面标题栏显示完成tv
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClicked(int position) {
			// While editing, a tap only leaves edit mode and does not open the tapped app.
			if(adapter.getAppEdit()) {
				recoverAppEdit();
			} else {
				adapterItemClickListener(position);
			}
		}

		@Override
		public void onEditAction(int position) {
			adapter.removeItem(position);
			adapter.notifyDataSetChanged();
		}

	};

	public AppFragment() {
		super();
	}

	/**
	 * Fragments recreated by the system use the no-arg constructor, so the value passed here is
	 * also kept in the arguments, from which onCreate reads it back.
	 */
	public AppFragment(int catId) {
		super();
		categoryId = catId;
		Bundle args = new Bundle();
		args.putInt("categoryId", catId);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		final SherlockFragmentActivity act = (SherlockFragmentActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			categoryId = getArguments().getInt("categoryId");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_app, null);
		gridView = (DragReorderGridView) view.findViewById(R.id.content_app);
		adapter = new AppAdapter(activity, dataList, this, categoryId);
		gridView.setAdapter(adapter);
		gridView.setDragReorderListener(R.id.del_signal_app, mDragReorderListener);
		gridView.setOnTouchInvalidPositionListener(new DragReorderGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int position) {
				return false;
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// Cancels HTTP requests still pending for the host activity, so their handlers do not run
		// after the fragment is gone.
		SeuHttpClient.getClient().cancelByContext(activity);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		ImageLoader.getInstance().resume();// 恢复ImageLoader的加载
		try {
			// Reloading on each resume lets the grid pick up database changes made while another
			// screen was in front.
			initData();// 处理数据
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		AppCollectUtil.isOpening = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		ImageLoader.getInstance().pause();// 暂停ImageLoader的加载
		// Cancels any app-open request still in flight, so its success or failure callback does
		// not run while paused.
		if(AppOperationUtil.appOpenHandler != null) {
			SeuHttpClient.getClient().cancel(AppOperationUtil.appOpenHandler);
		}
		// Pausing always drops this category out of edit mode.
		AppMainFragment.appEdit.put(categoryId, false);
		super.onPause();
	}

	/**
	 * 处理数据
	 * 
	 * @throws Exception
	 */
	private void initData() throws Exception {
		// From Jelly Bean on, the read runs on a new cached pool and does not queue behind other
		// AsyncTasks on the default serial executor. Older versions use plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			new MyReadTask().execute();
		}
	}

	/**
	 * 在应用列表末尾追加最后一项
	 * 
	 * @param result
	 * @throws Exception
	 */
	private void handleApps(List<MicroApp> result)
			throws Exception {
		// Sentinel entry: isLast marks it, type 5 is set, and the icon URL holds the app_add
		// drawable id as text. dataList is not cleared here, so callers must clear it first or the
		// apps appear twice.
		MicroApp last = new MicroApp();
		last.setLast(true);
		last.setType(5);
		last.setDownload(true);
		last.setIconUrl(R.drawable.app_add + "");
		result.add(last);
		dataList.addAll(result);
		render();
	}

	private void render() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除应用
	 * 
	 * @param app
	 */
	public void delAppFormMicroApp(final MicroApp app) {
		// The trailing "add" entry cannot be deleted. Any other app is uninstalled, removed and
		// redrawn only after the user confirms the dialog.
		if (!app.isLast()) {
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
				@Override
				public void onConfirm() {
					AppOperationUtil.uninstallApp(app, activity);
					dataList.remove(app);
					adapter.notifyDataSetChanged();// app更新了
				}
			}, new String[] { getResources().getString(
					R.string.tip_app_delete_tip) });
		}
	}

	public void adapterItemClickListener(int position) {
		// The position indexes dataList directly, so grid positions must match list order,
		// including the trailing "add" entry. INVALID_POSITION is ignored.
		if (position != GridView.INVALID_POSITION) {
			Log.e("devuser", "position =" + position + "  dataList.size()="
					+ dataList.size());
			final MicroApp app = dataList.get(position);
			AppOperationUtil util = AppOperationUtil.getInstance(activity);
			// AppOperationUtil comes from getInstance, so a listener is set before each open to
			// bind the callbacks to this app. On failure the app is uninstalled and removed;
			// onDelete only removes it from the list.
			util.setOpenListener(new AppOpenListener() {
				@Override
				public void onOpenFailure() {
					AppOperationUtil.uninstallApp(app, activity);
					dataList.remove(app);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onDelete() {
					dataList.remove(app);
					adapter.notifyDataSetChanged();// app更新了
				}
			});
			util.openAppMethod(app);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from request 3009 marks the user as logged in.
		if (resultCode == Activity.RESULT_OK && requestCode == SettingManager.LoginActivity_App_ForResult) {
			MainActivity.isLogin = true;
		}
	}

	/**
	 * 判断应用是否处于 编辑状态
	 * @return
	 */
	public boolean getAppEdit() {
		// Returns false until onCreateView has built the adapter.
		return adapter == null ? false : adapter.getAppEdit();
	}
	
	/**
	 * 切换应用为非编辑状态
	 */
	public void recoverAppEdit() {
		// Does nothing unless edit mode is on. The null checks cover calls made before the view
		// has been created.
		if(getAppEdit()) {
			AppMainFragment.appEdit.put(categoryId, false);
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(gridView != null) {
				gridView.setDoubleClickState(false);
			}
		}
	}
	
	class MyReadTask extends AsyncTask<Object, Integer, List<MicroApp>> {
		@Override
		protected List<MicroApp> doInBackground(Object... params) {
			// With -1 every category is read. Otherwise categoryIds must hold comma-wrapped ids,
			// so for id 7 ",3,7,12," matches and ",17," does not. The user id is bound as a
			// parameter, but the category id is written into the SQL text.
			String sub = "";
			if(categoryId != -1) {
				sub = " and a.categoryIds like '%,"+categoryId+",%' ";
			}
			String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where ua.appVersionId=a.appId "
				+sub
				+ " and ua.userId=? order by ua.sort";
			@SuppressWarnings("unchecked")
			List<MicroApp> apps = DBQueryUtil.list(sql, MicroApp.class, SeuMobileUtil.getCurrentUserId()+"");
			return apps;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<MicroApp> result) {
			// Clearing first makes each reload replace the list rather than append to it. An
			// exception in handleApps is only logged, leaving the grid empty.
			dataList.clear();
			try {
				handleApps(result);
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
			super.onPostExecute(result);
		}
	}

}
