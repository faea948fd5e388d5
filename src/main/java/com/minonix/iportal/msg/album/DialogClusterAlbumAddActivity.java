/*
 * Lets the user create or edit a group album. initWidght reads boxId and albumId from the intent
 * and picks create mode for albumId "0" or edit mode otherwise. onCreate loads any existing album
 * from the local DB into the album field and wires up the cover picker and the delete
 * confirmation. The title-bar button runs handleSaveOrConfirm, which builds a GroupAlbum straight
 * away or first runs the network, limit/space and file-existence checks for a newly picked cover.
 * receiveEvent takes NetWorkEvents on the main thread between onResume and onPause, updates or
 * deletes the local record, and closes the screen.
 */
package com.minonix.iportal.msg.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.NetWorkEvent;
import com.minonix.iportal.msg.dialog.DialogClusterAlbumListActivity;
import com.minonix.iportal.publication.SelectArticlePicWindow;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;
import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class DialogClusterAlbumAddActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	/**
	 * "0" selects create mode in initWidght; any other non-empty value is the local DB key used to
	 * load, save over and delete the album.
	 */
	private String albumId;
	private LinearLayout iconLayout;
	private ImageView iconView;
	private TextView deleteView;
	private EditText nameView;
	/**
	 * Local path of a newly picked cover, set only in onActivityResult; null or empty means the
	 * save keeps the cover data already stored.
	 */
	private String filePath;
	/**
	 * Group box the album belongs to; copied onto every GroupAlbum built here and prefixed with
	 * "b:" for the limit check.
	 */
	private String boxId;

	/**
	 * Current user's id, read once in onCreate and stored on albums as a string creator id.
	 */
	private long ownerId;

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_dialog_group_album_add);
	}

	@Override
	protected void initWidght() {
		super.initWidght();

		Intent intent = getIntent();
		boxId = intent.getStringExtra("boxId");
		albumId = intent.getStringExtra("albumId");
		setTitleBack(true, R.drawable.nav_back_white);
		// A new album has nothing to delete, so the delete button is hidden; any other id gets the
		// edit title, the save label and a visible delete button.
		if (albumId.equals("0")) {
			setTitleName("新建相册");
			setTitleRightText("确定");
			findViewById(R.id.dialog_group_album_delete).setVisibility(View.GONE);
		} else {
			setTitleName("编辑相册");
			setTitleRightText("保存");
			findViewById(R.id.dialog_group_album_delete).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
		// Only the title bar's right text triggers a save; every click still reaches the
		// superclass first.
		case R.id.title_rightTv:
			handleSaveOrConfirm();
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		// onCreate reads albumId after super.onCreate, so it depends on initWidght having set it
		// by then.
		ownerId = SeuMobileUtil.getCurrentUserId();

		iconLayout = (LinearLayout) findViewById(R.id.dialog_group_album_cover_layout);
		iconView = (ImageView) findViewById(R.id.dialog_group_album_cover);
		nameView = (EditText) findViewById(R.id.dialog_group_album_name);
		deleteView = (TextView) findViewById(R.id.dialog_group_album_delete);

		// The chosen image path comes back in onActivityResult under the same request code.
		iconLayout.setOnClickListener(v -> {
			Intent intent1 = new Intent(DialogClusterAlbumAddActivity.this, SelectArticlePicWindow.class);
			startActivityForResult(intent1, SettingManager.PHOTO_SELECTED_WITH_DATA);
		});

		// The delete request is sent only after the user confirms; the local row is removed later,
		// in receiveEvent, when a "success" event arrives.
		deleteView.setOnClickListener(v -> {
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
				@Override
				public void onConfirm() {
					SeuMobileUtil.deleteAlbum(album);
				}
			}, "确定删除本相册,并清空里面的所有照片？");
		});

		try {
			// An empty albumId skips the lookup and leaves album null, so a save builds a fresh
			// album stamped with the current time.
			if (albumId.length() > 0) {
				album = DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().queryForId(albumId);
				if (album != null) {
					nameView.setText(album.getSubject());
					album.showImage(iconView, this);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code, or a result without "realUrl" leaves filePath
		// and the preview unchanged.
		if (resultCode == RESULT_OK && requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA && data != null) {
			String filePathTemp = data.getStringExtra("realUrl");
			if (filePathTemp != null) {
				filePath = filePathTemp;
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath);
				iconView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Checks the name length as String.length counts it: 0 or more than 30 (e.g. 31) shows a toast
	 * and saves nothing, and 1 to 30 goes on to one of the two save paths.
	 */
	private void handleSaveOrConfirm() {
		User user = SeuMobileUtil.getCurrentUser();
		if (user == null) {
			finish();
			return;
		}
		String name = nameView.getText().toString();
		if (name.length() > 30) {
			toast("相册名称不能超过30个字");
		} else if (name.length() == 0) {
			toast("相册名称不能为空");
		} else {
			// No new cover was picked, so the album is rebuilt from the loaded record, reusing its
			// id, creation time, picture JSON and count; with no loaded album the cover is an
			// empty AlbumPicture.
			if (filePath == null || filePath.length() == 0) {
				GroupAlbum group = new GroupAlbum();
				group.setBoxId(boxId);
				group.setSubject(name);
				group.setCreaterId(ownerId + "");
				group.setCreaterName(user.getUserName());
				AlbumPicture albumPicture = new AlbumPicture();
				if (album != null) {
					// The cover is parsed back out of the stored picContent JSON rather than taken
					// from another field.
					albumPicture = ReflectUtil.fromJsonString(album.getPicContent(), AlbumPicture.class);
					group.setAlbumId(albumId);
					group.setCreateTime(album.getCreateTime());
					group.setPicContent(album.getPicContent());
					group.setCount(album.getCount());
				} else {
					group.setCreateTime(System.currentTimeMillis() + "");
				}
				group.setCoverPicture(albumPicture);
				SeuMobileUtil.createAlbum(group);
			} else {
				// GIF covers are refused by file-name suffix before any network or size check
				// starts.
				if (filePath.endsWith("gif")) {
					toast("相册封面不支持GIF格式");
				} else {
					uploadToServer(name);
				}
			}
		}
	}

	/**
	 * Record loaded in onCreate, or null when creating or not found; it decides whether a save
	 * reuses the id, creation time and count.
	 */
	GroupAlbum album;

	/**
	 * Passes the file size, formatted by SeuUtil.changeBtoKb, to the network check; the upload
	 * continues only from checkDone, and checkFail does nothing.
	 */
	private void uploadToServer(String subject) {
		File file = new File(filePath);
		long fileSize = file.length();
		String sizeText = SeuUtil.changeBtoKb(fileSize);
		SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {
			@Override
			public void checkDone() {
				uploadMethod(subject);
			}

			@Override
			public void checkFail() {

			}
		}, sizeText);
	}

	private void uploadMethod(String subject) {
		File file = new File(filePath);

		// The limit check reads a static boxId on SeuMobileUtil, so it is set with the "b:" prefix
		// just before the call.
		SeuMobileUtil.boxId = "b:" + boxId;
		SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {
			@Override
			public void checkDone() {
				// The callback supplies resource ids for the image and its thumbnail; both become
				// "jpg" entries of one picture, which is set as the cover and also serialized into
				// picContent.
				SeuMobileUtil.checkFileExist("", file, (resId, thumb) -> {
					GroupAlbum group = new GroupAlbum();
					group.setBoxId(boxId);
					group.setSubject(subject);
					group.setCreaterId(ownerId + "");
					User user = SeuMobileUtil.getCurrentUser();
					group.setCreaterName(user.getUserName());
					group.setCreateTime(System.currentTimeMillis() + "");

					AlbumPicture albumPicture = new AlbumPicture();
					GroupPicture picture = new GroupPicture();
					ChatPic pic = new ChatPic();
					pic.setFormat("jpg");
					pic.setResId(resId);
					picture.setPic(pic);

					ChatThumb ct = new ChatThumb();
					ct.setFormat("jpg");
					ct.setResId(thumb);
					picture.setThumb(ct);

					albumPicture.setPicture(picture);
					group.setCoverPicture(albumPicture);
					group.setPicContent(ReflectUtil.toJsonString(albumPicture));

					// In edit mode the new cover counts as one more picture, so a count of 4
					// becomes 5; a new album starts at 1.
					if (album != null) {
						group.setAlbumId(albumId);
						group.setCreateTime(album.getCreateTime());
						group.setCount(album.getCount() + 1);
					} else {
						group.setCreateTime(System.currentTimeMillis() + "");
						group.setCount(1);
					}
					SeuMobileUtil.createAlbum(group);
				});
			}

			@Override
			public void checkFail() {

			}
		});
	}

	/**
	 * A GroupAlbum payload is written with createOrUpdate and the screen closes with RESULT_OK;
	 * the toast and finish run even if the DB write throws.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiveEvent(NetWorkEvent event) {
		if (event.obj instanceof GroupAlbum) {
			try {
				DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().createOrUpdate((GroupAlbum) event.obj);
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			toast("保存成功");
			setResult(RESULT_OK);
			finish();
		} else if (event.obj.toString().equals("success")) {
			try {
				DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().deleteById(albumId);
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			toast("删除成功");

			Intent intent = new Intent(this, DialogClusterAlbumListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		// Registering in onResume and unregistering in onPause means events arrive only while this
		// screen is in the foreground, and each register has a matching unregister.
		EventBus.getDefault().register(this);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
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
		// These lifecycle overrides only report to the tracing agent around the superclass calls.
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
