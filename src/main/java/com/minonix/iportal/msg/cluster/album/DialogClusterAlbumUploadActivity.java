/*
 * Lets the user pick up to 20 local photos for a group album, then saves them and uploads them one
 * at a time. dataList backs the grid, and its last entry is a marker row (thumb URL "2130838162")
 * that opens the picker. Tapping upload turns each real entry into an AlbumPicture in data. After
 * the network check passes, uploadToServer stores those rows, raises the album's count and starts
 * the uploadPics chain. Each upload callback advances the shared index and starts the next
 * picture.
 */
package com.minonix.iportal.msg.cluster.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.publisharticle.PublishArticleCreatePhoto;
import com.minonix.iportal.app.publisharticle.SelectArticlePicWindow;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.SeuActionBarView;
import com.minonix.iportal.xlistview.SimpleScrollGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

public class DialogClusterAlbumUploadActivity extends SudyActivity {
	private EditText remarkView;
	private SimpleScrollGridView gridView;
	private TextView nameView;
	
	/**
	 * Rebuilt from dataList each time upload is tapped, and read by uploadToServer, insertDB and
	 * uploadPics.
	 */
	private List<AlbumPicture> data = new ArrayList<AlbumPicture>();
	/**
	 * Grid entries in display order, shared by reference with the adapter. The marker row stays
	 * last while there are fewer than 20 photos.
	 */
	private List<PublishArticleCreatePhoto> dataList = new ArrayList<PublishArticleCreatePhoto>();
	private DialogClusterAlbumUploadAdapter adapter;

	private long ownerId;
	private String albumId;
	private String boxId;
	
	private GroupAlbum album;
	private Dao<AlbumPicture, String> picDao;
	
	private DisplayImageOptions options;// 图片显示选项

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Rejects remarks over 60 characters. It then converts every grid entry with a non-empty real
	 * URL into a new AlbumPicture, all sharing the same remark. The marker row never has its real
	 * URL set here, so the emptiness check drops it.
	 */
	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			User u = SeuMobileUtil.getCurrentUser();
			if (u == null) {
				finish();
				return;
			}
			
			String remark = remarkView.getText().toString();
			if (remark.length()>60) {
				toast("相册图片描述不能超过60个字");
				return;
			}
			
			// Clears earlier results so repeated taps do not add duplicate pictures.
			data.clear();
			
			for (int i = 0; i < dataList.size(); i++) {
				PublishArticleCreatePhoto item = dataList.get(i);
				if (!TextUtils.isEmpty(item.getRealUrl())) {
					File file = new File(item.getRealUrl());
					AlbumPicture pic = createPicture(file);
					data.add(pic);
				}
			}
			
			uploadToServer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dialog_group_album_upload);
		
		Intent intent = getIntent();
		
		boxId = intent.getStringExtra("boxId");
		albumId = intent.getStringExtra("albumId");
		
		ownerId = SeuMobileUtil.getCurrentUserId();
		
		gridView = (SimpleScrollGridView) findViewById(R.id.dialog_group_album_upload_photos);

		remarkView = (EditText) findViewById(R.id.dialog_group_album_upload_remark);
		nameView = (TextView) findViewById(R.id.dialog_group_album_upload_name);
		LinearLayout nameLayout = (LinearLayout) findViewById(R.id.dialog_group_album_upload_name_layout);
		
		initActionBar();

		initView();
		
		initPlus();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_album_bg)
				.showImageOnFail(R.drawable.icon_album_bg).displayer(new SimpleBitmapDisplayer())
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		adapter = new DialogClusterAlbumUploadAdapter(this, dataList, options);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Long-pressing the marker row does nothing.
				if (!(dataList.get(position).getThumbUrl().equals("2130838162"))) {
					AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
						@Override
						public void onConfirm() {
							// Removing a photo from a full list of 20 makes the last entry a photo
							// again. The check below then puts the marker back so more can be
							// added.
							dataList.remove(position);
							if (!(dataList.get(dataList.size() - 1).getThumbUrl().equals("2130838162"))) {
								PublishArticleCreatePhoto btp = new PublishArticleCreatePhoto();
								btp.setThumbUrl("2130838162");
								dataList.add(btp);
							}
							adapter.notifyDataSetChanged();
						}
					}, new String[] { "您确定要移除该图片吗？" });
				}
				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a tap on the last cell opens the picker, and only if that cell is the
				// marker.
				if (position == dataList.size() - 1 && dataList.get(dataList.size() - 1).getThumbUrl()
						.equals("2130838162")) {

					ArrayList<ImageFile> selectImages = new ArrayList<ImageFile>();

					// Passes the current photos so the picker starts with them already selected.
					for (PublishArticleCreatePhoto pc : dataList) {
						if (!pc.getThumbUrl().equals("2130838162")) {
							ImageFile file = new ImageFile(pc.getOriUrl());
							file.setThumbPath(pc.getThumbUrl());
							selectImages.add(file);
						}
					}
					
					Intent intent = new Intent(DialogClusterAlbumUploadActivity.this, SelectArticlePicWindow.class);
					intent.putExtra("limitCount", 20);
					intent.putExtra("selectImages", selectImages);
					
					startActivityForResult(intent, SettingManager.PHOTO_SELECTED_WITH_DATA);
				}
			}
		});
		
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogClusterAlbumUploadActivity.this, DialogClusterAlbumListActivity.class);
				intent.putExtra("type", "1");// 1：上传图片
				intent.putExtra("boxId", boxId);
				startActivityForResult(intent, SettingManager.DialogGroupAlbumListActivity_FORRESULT);
			}
		});
	}

	/**
	 * Loads the album named by albumId and shows its subject. It runs again whenever another album
	 * is chosen. SQL errors are only logged, and picDao is set here before any upload.
	 */
	private void initView(){
		try {
			picDao = DBHelper.getInstance(this).getAlbumPictureDao();
			album = DBHelper.getInstance(this).getGroupAlbumDao().queryForId(albumId);
			nameView.setText(album.getSubject());
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	// 列表末尾的添加图片按钮
	private void initPlus(){
		if (dataList != null) {
			PublishArticleCreatePhoto btp = new PublishArticleCreatePhoto();
			btp.setThumbUrl("2130838162");
			dataList.add(btp);
		}
	}
	
	/**
	 * Builds the bar with back and "upload" buttons and registers the side panels for skinning.
	 * When getInitBarNum returns 0, it overrides the colours and the back icon.
	 */
	private void initActionBar() {
		SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
		
		builder.leftViewOptions1(R.drawable.nav_back_white, backListener);
		builder.centerViewOptions1(null);
		builder.centerTextViewOptions("上传照片", 0);
		builder.rightViewOptions1(rightListener);
		builder.rightTextViewOptions("上传", 0);
		builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_app);
		SeuActionBarView barView = new SeuActionBarView(this, null);
		
		barView.init(builder);
		
		/** 设置新的ActionBar **/
		CommonActionBar.getInstance().setActionBar(this, barView,
				getResources().getDrawable(R.drawable.actionbar_bg_app));
		
		/*
		 * 动态设置背景色(可换肤)
		 */
		LinearLayout left = (LinearLayout) barView.findViewById(R.id.left_actionbar_base);
		dynamicAddSkinEnableView(left, "background", R.drawable.app_bg);
		LinearLayout right = (LinearLayout) barView.findViewById(R.id.right_actionbar_base);
		dynamicAddSkinEnableView(right, "background", R.drawable.app_bg);
		
		if (SettingManager.getInitBarNum(activity) == 0) {
			RelativeLayout test = (RelativeLayout) barView.findViewById(R.id.test);
			ImageView leftImage = (ImageView) barView.findViewById(R.id.leftFun_actionbar_base);
			TextView centerTextView = (TextView) barView.findViewById(R.id.title_actionbar_base);
			
			test.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			left.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			right.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			
			leftImage.setImageResource(R.drawable.red_back);
			centerTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			
			TextView rightTextView = (TextView) barView.findViewById(R.id.right_actionbar_text_base);
			rightTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		}
	}
	
	/**
	 * Sets a shared static box id with a "b:" prefix. It sums the byte sizes of all picture files,
	 * formats the total with changeBtoKb and passes it to the network check. When the check is
	 * done, it saves the rows, starts the uploads, returns RESULT_OK and closes the screen. If the
	 * check fails, nothing happens and the screen stays open.
	 */
	private void uploadToServer() {
		// 设置全局参数 --- 圈子相册
		SeuMobileUtil.boxId = "b:" + boxId;
		
		long length = 0;
		
		for (AlbumPicture pic : data) {
			GroupPicture picture = ReflectUtil.fromJsonString(pic.getPicContent(), GroupPicture.class);
			if (picture != null) {
				if (picture.getPic() != null && picture.getPic().getPath() != null
						&& picture.getPic().getPath().length() > 0) {
					File file = new File(picture.getPic().getPath());
					length = length + file.length();
				}
			}
		}
		String size = SeuUtil.changeBtoKb(length);
		
		SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {
			@Override
			public void checkFail() {

			}

			@Override
			public void checkDone() {

				try {
					// Rows are written before uploading because uploadPics skips any picture it
					// cannot find in the database.
					insertDB(data);
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}

				uploadPics();

				setResult(RESULT_OK);
				finish();
			}
		}, size);
	}

	/**
	 * Position in data of the next picture to upload. Only uploadPics and its callbacks advance
	 * it.
	 */
	private int index = 0;

	/**
	 * Handles one picture per call and recurses from callbacks until index reaches data.size(). A
	 * picture missing from the database is skipped. Otherwise it is marked STATE_UPLOAD before the
	 * file step.
	 */
	private void uploadPics() {
		if (index < data.size()) {
			final AlbumPicture pic = data.get(index);

			try {
				AlbumPicture tempPic = picDao.queryForId(pic.getPhotoId());
				if (tempPic != null) {
					pic.setState(AlbumPicture.STATE_UPLOAD);
					picDao.createOrUpdate(pic);
				} else {
					index++;
					uploadPics();
					return;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

			SeuMobileUtil.checkFileExist(pic, new SeuMobileUtil.UploadFileListener() {
				@Override
				public void uploadDone(String resId, String thumbId) {
					// An empty resource id makes the chain skip this picture without calling
					// uploadAlbumPicture.
					if (resId.equals("")) {
						index++;
						uploadPics();
					} else {
						// Stores the returned ids on both image and thumbnail and re-serializes
						// picContent. The saved row then carries the ids before the album entry is
						// sent.
						pic.getPicture().getPic().setResId(resId);
						pic.getPicture().getThumb().setResId(thumbId);
						pic.setPicContent(ReflectUtil.toJsonString(pic.getPicture()));
						try {
							picDao.createOrUpdate(pic);
						} catch (SQLException e) {
							e.printStackTrace();
							SeuLogUtil.error(e);
						}

						SeuMobileUtil.uploadAlbumPicture(pic, new SeuMobileUtil.UploadFileListener() {
							@Override
							public void uploadDone(String resId, String thumbId) {
								index++;
								uploadPics();
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Builds a picture in STATE_WAITING, not a cover, stamped with the current user and time. Its
	 * id is a random long as a string. The image and thumbnail both use format "jpg" with empty
	 * resource ids. Only the image gets a path, and the whole GroupPicture is also kept as JSON in
	 * picContent.
	 */
	private AlbumPicture createPicture(File file) {
		AlbumPicture pic = new AlbumPicture();
		pic.setAlbumId(albumId);
		pic.setBoxId(boxId);
		pic.setCreaterId(ownerId + "");
		pic.setPhotoId(RandomUtils.nextLong() + "");
		pic.setCreaterName(SeuMobileUtil.getCurrentUser().getUserName());
		pic.setCreateTime(System.currentTimeMillis() + "");// 保存当前时间
		pic.setIsCover(0);// 默认不作为封面
		pic.setRemark(remarkView.getText().toString());
		pic.setState(AlbumPicture.STATE_WAITING);
		pic.setSubCreateTime(DateUtil.getSubTime(System.currentTimeMillis()));
		GroupPicture picture = new GroupPicture();
		ChatPic chatPic = new ChatPic();
		chatPic.setFormat("jpg");
		chatPic.setResId("");
		chatPic.setPath(file.getAbsolutePath());
		picture.setPic(chatPic);
		ChatThumb chatThumb = new ChatThumb();
		chatThumb.setFormat("jpg");
		chatThumb.setResId("");
		picture.setThumb(chatThumb);
		
		pic.setPicture(picture);
		pic.setPicContent(ReflectUtil.toJsonString(picture));
		return pic;
	}

	/**
	 * Saves every picture, then adds the batch size to the album count. For example, a count of 5
	 * plus 3 pictures becomes 8, even if later uploads skip some.
	 */
	private void insertDB(List<AlbumPicture> pics) throws Exception {
		for (AlbumPicture pic : pics) {
			picDao.createOrUpdate(pic);
		}
		
		album.setCount(album.getCount()+pics.size());
		DBHelper.getInstance(this).getGroupAlbumDao().update(album);
	}

	@Override
	public void onResume() {
		// Paired with onPause, so image loading and bus events stop while the screen is hidden.
		ImageLoader.getInstance().resume();
		BusProvider.getInstance().register(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {
				if (intent != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ImageFile> selectImages = (ArrayList<ImageFile>) intent.getExtras()
							.get("selectImages");

					// A multi-selection replaces the whole list. Each photo goes in just before
					// the marker, and its real URL is the thumbnail path.
					if (selectImages != null && selectImages.size() > 0) {
						dataList.clear();
						
						initPlus();

						for (ImageFile file : selectImages) {
							PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
							pacp.setThumbUrl(file.getThumbPath());
							pacp.setRealUrl(file.getThumbPath());
							pacp.setOriUrl(file.getPath());
							
							dataList.add(dataList.size() - 1, pacp);

							// With 20 photos plus the marker, the size reaches 21 and the last
							// entry, the marker, is dropped. That hides the add cell at the limit.
							if (dataList.size() > 20) {
								dataList.remove(dataList.size() - 1);
							}
						}
					} else {
						// With no list in the result, a single thumbUrl/oriUrl pair is read from
						// the extras and added under the same cap.
						String thumbUrl = intent.getStringExtra("thumbUrl");
						String oriUrl = intent.getStringExtra("oriUrl");
						
						PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
						pacp.setThumbUrl(thumbUrl);
						pacp.setRealUrl(thumbUrl);
						pacp.setOriUrl(oriUrl);
						
						dataList.add(dataList.size() - 1, pacp);

						if (dataList.size() > 20) {
							dataList.remove(dataList.size() - 1);
						}
					}

					adapter.notifyDataSetChanged();
				}
			} else if (requestCode == SettingManager.DialogGroupAlbumListActivity_FORRESULT) {
				// A different album chosen in the album list replaces albumId and reloads the name
				// shown.
				if (intent.getStringExtra("albumId") != null) {
					albumId = intent.getStringExtra("albumId");
					
					initView();
				}
			}
		}
	}
}
