/*
 * Creates, renames, recovers or deletes a group album, with an optional cover image. The screen
 * starts from a box id and an album id; for an existing album it loads the stored row to fill the
 * name and cover. Saving without a picked image builds the album directly, carrying over the old
 * cover and count when editing. Saving with a picked image first runs network, space and duplicate
 * checks, then uploads and builds the album from the returned ids. Save and delete results arrive
 * as bus events: these update the local database and then close the screen or return to the album
 * list.
 */
package com.minonix.iportal.msg.cluster.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.publisharticle.SelectArticlePicWindow;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.NetWorkEvent;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;
import java.sql.SQLException;

/**
 * 相册的创建和编辑页面
 * 
 */
public class DialogClusterAlbumAddActivity extends SudyActivity {

	/**
	 * Loaded from the database when editing; it stays null for a new album or a missing row, and
	 * in both save paths it decides between keeping the old id, time and count and starting fresh.
	 */
	private GroupAlbum album;
	private String boxId;
	/**
	 * The value "0" marks a new album, which selects the "new" title and hides the delete button
	 * in initActionBar.
	 */
	private String albumId;
	private long ownerId;

	private LinearLayout iconLayout;
	private ImageView iconView;
	private EditText nameView;

	/**
	 * Set only by the image picker result; while null or empty, saving skips the upload path
	 * entirely.
	 */
	private String filePath;

	private TextView deleteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_group_album_add);

		Intent intent = getIntent();
		boxId = intent.getStringExtra("boxId");
		albumId = intent.getStringExtra("albumId");
		ownerId = SeuMobileUtil.getCurrentUserId();

		iconLayout = (LinearLayout) findViewById(R.id.dialog_group_album_cover_layout);
		iconView = (ImageView) findViewById(R.id.dialog_group_album_cover);
		nameView = (EditText) findViewById(R.id.dialog_group_album_name);

		deleteView = (TextView) findViewById(R.id.dialog_group_album_delete);

		initActionBar();

		// 图片选择界面
		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogClusterAlbumAddActivity.this, SelectArticlePicWindow.class);
				startActivityForResult(intent, SettingManager.PHOTO_SELECTED_WITH_DATA);
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
					@Override
					public void onConfirm() {
						// Deletion is only requested here; the outcome arrives later in
						// receiveEvent as a "success" object.
						SeuMobileUtil.deleteAlbum(album);
					}
				}, "确定删除本相册,并清空里面的所有照片？");
			}
		});

		try {
			// Any non-empty id triggers a lookup, including "0"; if no row matches, album stays
			// null and the form keeps its defaults.
			if (albumId.length() > 0) {// 编辑的话要初始化
				album = DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().queryForId(albumId);
				if (album != null) {
					nameView.setText(album.getSubject());
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_album_bg)
							.showImageOnFail(R.drawable.icon_album_bg).cacheInMemory(true).cacheOnDisk(true)
							.displayer(new SimpleBitmapDisplayer()).build();
					// The album loads its own cover into iconView; the name field is filled from
					// the stored subject.
					album.showImage(iconView, getApplicationContext());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 加载ActionBar
	 */
	private void initActionBar() {
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		final View view = actionBar.getCustomView();
		final RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);


		// 标题与关闭键
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		TextView rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setOnClickListener(rightListener);

		// This branch uses the same "0" marker for the title, button label and delete visibility.
		if (albumId.equals("0")) {
			centerText.setText("新建相册");
			rightTtext.setText("确定");
			deleteView.setVisibility(View.GONE);

		} else {
			centerText.setText("编辑相册");
			rightTtext.setText("保存");
			deleteView.setVisibility(View.VISIBLE);

		}

		// A bar setting of 0 switches to the alternate color scheme and the red back icon.
		if(SettingManager.getInitBarNum(activity)==0){
			action_common_two.setBackgroundColor(this.getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(this.getResources().getColor(R.color.suda_bg));
			ImageView leftFun_actionbar_base = (ImageView) DialogClusterAlbumAddActivity.this.findViewById(R.id.leftFun_actionbar_base);
			leftFun_actionbar_base.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(this.getResources().getColor(R.color.suda_bg));
		}	
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: no current user closes the screen, then the name length (over
			// 30 or 0 characters is refused), then the cover choice. Example: a 31-character name
			// toasts and returns before any album is built.
			User u = SeuMobileUtil.getCurrentUser();
			if (u == null) {
				finish();
			} else {
				final String content = nameView.getText().toString();
				if (content.length() > 30) {
					toast("相册名称不能超过30个字");
					return;
				} else if (content.length() == 0) {
					toast("相册名称不能为空");
					return;
				} else if (filePath == null || filePath.length() == 0) {

					// 相册创建
					GroupAlbum tempAlbum = new GroupAlbum();
					tempAlbum.setBoxId(boxId);
					tempAlbum.setSubject(content);
					tempAlbum.setCreaterId("" + ownerId);
					tempAlbum.setCreaterName(u.getUserName());

					// 设定默认图片
					AlbumPicture coverPicture = new AlbumPicture();

					if (album != null) {
						// When editing, the cover is parsed from the stored JSON, replacing the
						// blank default, and the stored content and count are copied, so renaming
						// keeps the old cover.
						coverPicture = ReflectUtil.fromJsonString(album.getPicContent(), AlbumPicture.class);
						tempAlbum.setAlbumId(albumId);
						tempAlbum.setCreateTime(album.getCreateTime());// 创建时间不变
						tempAlbum.setPicContent(album.getPicContent());// 图片不变
						tempAlbum.setCount(album.getCount());// 照片个数不变
					} else {
						// A new album without a cover gets only a creation time here; its count is
						// not set in this branch.
						tempAlbum.setCreateTime("" + System.currentTimeMillis());// 创建时间为当前时间
					}

					tempAlbum.setCoverPicture(coverPicture);

					SeuMobileUtil.createAlbum(tempAlbum);
				} else if (filePath.endsWith("gif")) {

					toast("相册封面不支持GIF格式");
					return;
				} else {
					uploadToServer(content);
				}
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA && data != null) {
				// Only a result carrying "realUrl" sets filePath, which makes the next save take
				// the upload path.
				if (data.getStringExtra("realUrl") != null) {
					filePath = data.getStringExtra("realUrl");
					// The whole file is decoded at full size only to preview the chosen cover.
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					iconView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 文件上传
	 */
	private void uploadToServer(final String content) {
		File file = new File(filePath);
		long length = file.length();
		// The file size is converted by SeuUtil.changeBtoKb and passed to the network check, which
		// can ask the user before continuing.
		final String size = SeuUtil.changeBtoKb(length);
		SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {

			@Override
			public void checkFail() {

			}

			@Override
			public void checkDone() {
				uploadMethod(content);
			}
		}, size);
	}

	private void uploadMethod(final String content) {
		final File file = new File(filePath);
		// The box id is written, with a "b:" prefix, into a static field of SeuMobileUtil before
		// the space check and upload run.
		SeuMobileUtil.boxId = "b:" + boxId;
		SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {// 用户网盘是否有空间
					@Override
					public void checkFail() {

					}

					@Override
					public void checkDone() {
						// The space check and the duplicate check are nested, so uploadDone runs
						// only after both pass; it supplies the stored image and thumbnail ids.
						SeuMobileUtil.checkFileExist("", file, new SeuMobileUtil.UploadFileListener() {// 网盘中是否存在同名文件

									@Override
									public void uploadDone(String resId, String thumbId) {
										// 相册创建
										GroupAlbum tempAlbum = new GroupAlbum();
										tempAlbum.setBoxId(boxId);
										tempAlbum.setSubject(content);
										tempAlbum.setCreaterId("" + ownerId);
										tempAlbum.setCreaterName(SeuMobileUtil.getCurrentUser().getUserName());
										tempAlbum.setCreateTime("" + System.currentTimeMillis());

										// 设定图片
										AlbumPicture coverPicture = new AlbumPicture();
										GroupPicture picture = new GroupPicture();
										ChatPic pic = new ChatPic();
										pic.setFormat("jpg");
										pic.setResId(resId);
										picture.setPic(pic);
										ChatThumb thumb = new ChatThumb();
										thumb.setFormat("jpg");
										thumb.setResId(thumbId);
										picture.setThumb(thumb);
										coverPicture.setPicture(picture);
										tempAlbum.setCoverPicture(coverPicture);
										// The cover is stored twice, as an object and as JSON in
										// picContent, and both are marked jpg.
										tempAlbum.setPicContent(ReflectUtil.toJsonString(coverPicture));

										// Editing keeps the id and original creation time,
										// overwriting the time set above, and adds one to the
										// count. Example: 4 photos become 5. A new album starts at
										// 1.
										if (album != null) {
											tempAlbum.setAlbumId(albumId);
											tempAlbum.setCreateTime(album.getCreateTime());
											tempAlbum.setCount(album.getCount() + 1);
										} else {
											tempAlbum.setCreateTime("" + System.currentTimeMillis());
											tempAlbum.setCount(1);
										}
										SeuMobileUtil.createAlbum(tempAlbum);
									}
								});
					}
				});
	}

	/**
	 * Runs only while resumed, because registration happens in onResume and onPause. A GroupAlbum
	 * payload means a save; any other payload is treated as a delete outcome.
	 */
	@Subscribe
	public void receiveEvent(NetWorkEvent event) {
		if (event.obj instanceof GroupAlbum) {
			try {
				DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().createOrUpdate((GroupAlbum) event.obj);
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			toast("保存成功");
			setResult(Activity.RESULT_OK);
			finish();

		} else {// 删除
			// Only a payload whose string form is "success" removes the local row; other results
			// are ignored and the screen stays open.
			if (event.obj.toString().equals("success")) {

				try {
					DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().deleteById(albumId);
				} catch (SQLException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}

				toast("删除成功");

				Intent intent = new Intent(this, DialogClusterAlbumListActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing album list and closes screens
				// above it, so the deleted album's screens do not stay on the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Image loading is resumed here and paused in onPause, together with the bus registration.
		ImageLoader.getInstance().resume();
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
	}

}
