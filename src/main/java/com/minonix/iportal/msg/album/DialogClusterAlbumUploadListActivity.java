/*
 * Shows the pictures of one group album that are still in the local upload queue, and lets the
 * user cancel them or retry failed ones. onCreate reads the album id and binds a list that has a
 * header row to the shared data list. initData then fills that list from the database and loads
 * the album whose subject titles each row. Each row is tagged with its photo id so that EventBus
 * progress and result events can update its bar and label or drop it; these events are received
 * only between onResume and onPause. A retry checks the network, resolves server resource ids,
 * saves the picture and starts its upload again.
 */
package com.minonix.iportal.msg.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.event.NetWorkEvent;
import com.minonix.iportal.event.ProgressEvent;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.xlistview.XListView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DialogClusterAlbumUploadListActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	private XListView listView;
	GroupAlbumUploadListAdapter adapter;
	private long ownerId;
	private String boxId;
	private String albumId;
	/**
	 * Loaded in initData before any rows are added; getView reads its subject for every row.
	 */
	private GroupAlbum album;

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_dialog_group_album_list);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		this.setTitleName("正在上传");
		this.setTitleBack(true, 0);
		setToolBarColor(R.color.primaryColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		this.boxId = intent.getStringExtra("boxId");
		this.albumId = intent.getStringExtra("albumId");
		this.ownerId = SeuMobileUtil.getCurrentUserId();
		listView = (XListView) this.findViewById(R.id.group_album_listview);
		// The adapter holds the same list object as the data field, so any change to data followed
		// by notifyDataSetChanged shows on screen. Field initialisers run at construction, so data
		// is already non-null here.
		adapter = new GroupAlbumUploadListAdapter(this
				.getApplicationContext(), data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// position 0 is the list header
						final AlbumPicture picture = data.get(position-1);

						AlertDialogUtil.confirm(activity,
								new AlertDialogConfirmListener() {
									@Override
									public void onConfirm() {
										// A database failure is only logged; the row still leaves
										// the screen and its transfer task is still stopped by
										// photo id.
										try {
											picDao.delete(picture);
										} catch (SQLException e) {
											e.printStackTrace();
											SeuLogUtil.error(e);
										}
										// Removes the picture chosen at long-press time, wherever
										// it now sits in the list.
										data.remove(picture);
										adapter.notifyDataSetChanged();
										FileDownMngr.getInstance().stopTask(
												picture.getPhotoId());
									}
								}, "确定取消本次上传？");

						// Returning true consumes the long press, so no item click fires after it.
						return true;
					}
				});

		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Subtracts one for the header row, as the long-press handler does; a tap
						// on a row in any other state does nothing.
						AlbumPicture picture = data.get(position-1);
						// state 3: upload failed, tap to retry
						if(picture.getState()==AlbumPicture.STATE_FAILURE){
							uploadToServer(picture);
						}
					}
				});

		// Runs last because it calls notifyDataSetChanged on the adapter; it also assigns picDao,
		// which both list handlers use.
		initData();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Rebuilds the stored picture from its JSON content to find the local file; a missing picture,
	 * a missing path or an empty path ends the retry quietly. The file size, converted by
	 * changeBtoKb, goes to checkNet, and only checkDone continues to uploadPics, since checkFail
	 * does nothing.
	 */
	private void uploadToServer(final AlbumPicture pic) {
		GroupPicture picture = ReflectUtil.fromJsonString(pic.getPicContent(),
				GroupPicture.class);
		File file = null;
		if (picture != null && picture.getPic() != null
				&& picture.getPic().getPath() != null
				&& picture.getPic().getPath().length() > 0) {
			file = new File(picture.getPic().getPath());
		}
		if (file == null) {
			return;
		}
		String size = SeuUtil.changeBtoKb(file.length());
		SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {

			@Override
			public void checkFail() {
			}

			@Override
			public void checkDone() {
				uploadPics(pic);
			}
		}, size);
	}

	/**
	 * checkFileExist supplies resource ids for the picture and its thumbnail, and an empty picture
	 * id reloads the list instead of uploading. Otherwise both ids are written onto the picture,
	 * and picContent is re-serialised from it so the stored JSON carries them. The row is then
	 * saved and uploadAlbumPicture starts, with a callback that ignores its results.
	 */
	private void uploadPics(final AlbumPicture picture) {
		SeuMobileUtil.checkFileExist(picture, (picResId, thumbResId) -> {
			if(picResId.equals("")){
				initData();
				return;
			}
			picture.getPicture().getPic().setResId(picResId);
			picture.getPicture().getThumb().setResId(thumbResId);
			picture.setPicContent(ReflectUtil.toJsonString(picture
					.getPicture()));
			try {
				// A save failure is logged, but the upload below still starts.
				picDao.createOrUpdate(picture);
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			SeuMobileUtil.uploadAlbumPicture(picture, (result, result2) -> {});
		});
	}

	public static void startActivity(Context context, String boxId,
			String albumId) {
		Intent intent = new Intent(context,
				DialogClusterAlbumUploadListActivity.class);
		intent.putExtra("boxId", boxId);
		intent.putExtra("albumId", albumId);
		context.startActivity(intent);
	}

	/**
	 * Renders each queued picture, reusing a view holder stored in the row's tag. Positions here
	 * exclude the header, unlike the click handlers, which subtract one.
	 */
	class GroupAlbumUploadListAdapter extends BaseAdapter {
		private List<AlbumPicture> data;
		private LayoutInflater mInflater;
		private Context context;

		public GroupAlbumUploadListAdapter(Context context,
				List<AlbumPicture> data) {
			super();
			this.data = data;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumPicture picture = data.get(position);
			ViewHolder holder = null;
			// A new row view looks up its child views once; a recycled one returns the holder
			// stored in its tag at the end of this method.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_dialog_group_album_upload_list, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.item_group_album_upload_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.item_group_album_upload_name);
				holder.tipView = (TextView) convertView
						.findViewById(R.id.item_group_album_upload_tip);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.item_group_album_upload_progress);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			picture.showImage(holder.iconView,context);
			holder.nameView.setText("上传照片到《"
					+ album.getSubject() + "》");
			// A failed picture shows a red retry label; every other state shows the queued label
			// in the dialog text colour.
			if(picture.getState()==AlbumPicture.STATE_FAILURE){
				holder.tipView.setText("重试");
				holder.tipView.setTextColor(context.getResources().getColor(R.color.red_tip));
			}else{
				holder.tipView.setText("排队中");
				holder.tipView.setTextColor(context.getResources().getColor(R.color.dialog_text_bg));
			}
			// acceptProgressEvent finds a row by these tags. They are reset on every bind, so a
			// recycled view never keeps the previous picture's tags, and the prefix keeps the
			// label's tag distinct from the bar's.
			holder.tipView.setTag("TIP_"+picture.getPhotoId());
			holder.progressBar.setTag(picture.getPhotoId());
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public long getItemId(int id) {
			// The position itself serves as the id.
			return id;
		}

		class ViewHolder {
			ImageView iconView;
			TextView nameView;
			TextView tipView;
			ProgressBar progressBar;
		}

	}

	/**
	 * Shared with the adapter and only changed in place, never reassigned, so the adapter's
	 * reference stays valid.
	 */
	List<AlbumPicture> data = new ArrayList<AlbumPicture>();
	/**
	 * Assigned in initData and used by the delete and retry paths.
	 */
	Dao<AlbumPicture, String> picDao;

	/**
	 * Clears the list first so repeated reloads never duplicate rows. It then loads the album and
	 * each picture of this album whose state column is not 0, and refreshes the list. A
	 * SQLException is logged and skips the refresh.
	 */
	private void initData() {
		data.clear();
		try {
			picDao = DBHelper.getInstance(this).getAlbumPictureDao();
			album = DBHelper.getInstance(this).getGroupAlbumDao()
					.queryForId(albumId);
			List<AlbumPicture> list = DBHelper.getInstance(this)
					.getAlbumPictureDao()
					.queryBuilder()
					.where()
					.ne("state", 0)
					.and()
					.eq("albumId", albumId)
					.query();
			data.addAll(list);
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}



	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		// Paired with the unregister in onPause, so events are handled only while this screen is
		// in the foreground.
		EventBus.getDefault().register(this);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void acceptProgressEvent(ProgressEvent event) {
		if (event.state == 0) {
			String key = event.id;
			int process = 100;
			if (SettingManager.FILE_PROCESS.containsKey(key)) {
				process = SettingManager.FILE_PROCESS.get(key);
			}
			ProgressBar progressBar = (ProgressBar) listView
					.findViewWithTag(key);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(process);
			}
			TextView tipView = (TextView) listView.findViewWithTag("TIP_"+key);
			if(tipView!=null){
				tipView.setText(process+"%");
			}
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void acceptNetWorkEvent(NetWorkEvent event) {
		if(event.obj.toString().equals("upload_success")){
			Log.e("acceptNetWorkEvent","上传成功了一个");
			AlbumPicture indexPicture = new AlbumPicture();
			indexPicture.setPhotoId(event.id);
			data.remove(indexPicture);
			adapter.notifyDataSetChanged();
		}else if(event.obj.toString().equals("upload_failure")){
			Log.e("acceptNetWorkEvent","上传失败了一个");
			for(AlbumPicture picture:data){
				if(picture.getPhotoId().equals(event.id)){
					picture.setState(AlbumPicture.STATE_FAILURE);
				}
			}
			adapter.notifyDataSetChanged();
		}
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
		// Reports the start to the monitoring agent before the superclass runs; onStop reports the
		// stop the same way.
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
