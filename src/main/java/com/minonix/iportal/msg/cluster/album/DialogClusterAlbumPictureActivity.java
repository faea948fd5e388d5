/*
 * Pages through the pictures of one album, read newest first from the album picture table for the
 * given album and box, opening at the picture whose id came in as currentPhotoId. The action bar
 * title shows a page counter, updated while scrolling. The menu key or the right button opens the
 * save screen for the page shown, passing its image URL and a delete flag; an OK reply removes
 * that picture and reopens the pager at the first remaining one, or closes the screen when none
 * remain.
 */
package com.minonix.iportal.msg.cluster.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.msg.dialog.DialogSavePicActivity;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.SeuActionBarView;
import com.minonix.iportal.view.ZoomImageView;

import java.sql.SQLException;
import java.util.List;

public class DialogClusterAlbumPictureActivity extends SudyActivity {
	private ViewPager viewPager;
	private MyAdapter myAdapter;
	private List<AlbumPicture> photoList;
	private String currentPhotoId;
	private String albumId;
	private String boxId;
	private TextView centerView;
	/**
	 * Index the pager opens at; set by initImage, and it stays 0 when no picture matches
	 * currentPhotoId.
	 */
	private int position = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pic_scan);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		albumId = bundle.getString("albumId");
		currentPhotoId = bundle.getString("currentPhotoId");
		if (bundle.getString("boxId") != null) {
			boxId = bundle.getString("boxId");
		}
		try {
			photoList = DBHelper.getInstance(getApplicationContext()).getAlbumPictureDao().queryBuilder().orderBy("createTime", false).where()
					.eq("albumId", albumId).and().eq("boxId", boxId).query();
		} catch (SQLException e) {
			SeuLogUtil.error(e);
		}

		// initActionBar must run before initImage, because initImage writes into centerView, which
		// initActionBar looks up.
		initActionBar();
		initImage();
		myAdapter = new MyAdapter(photoList);
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setCurrentItem(this.position);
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
			passToSaveActivity();
		}
	};

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the scroll, so with five pictures and the third
			// in view the title reads "3/5".
			centerView.setText(position + 1 + "/" + photoList.size());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private void initActionBar() {
		SeuActionBarView.ActionBarBuilder actionBuilder = new SeuActionBarView.ActionBarBuilder(this);
		actionBuilder.leftViewOptions(R.drawable.nav_back_white, R.color.black_bg, backListener);
		actionBuilder.centerViewOptions(R.color.black_bg, null);
		actionBuilder.centerTextViewOptions("", 0);
		actionBuilder.rightViewOptions(R.color.black_bg, rightListener);
		actionBuilder.rightImageViewOptions(R.drawable.more2x);
		actionBuilder.actionBarBackgroundOptions(R.color.black_bg);
		SeuActionBarView barView = new SeuActionBarView(this, null);
		barView.init(actionBuilder);
		CommonActionBar.getInstance().setActionBar(DialogClusterAlbumPictureActivity.this, barView, this.getResources().getDrawable(R.drawable.actionbar_bg_msg));
		// The counter view is looked up after the bar is installed; its text starts empty until
		// initImage fills it.
		centerView = (TextView) findViewById(R.id.title_actionbar_base);
	}

	/**
	 * Scans the whole list, so if several entries share the id the last one wins; with the match
	 * at index 2 of 5, position becomes 2 and the title "3/5".
	 */
	private void initImage() {
		for (int i = 0; i < photoList.size(); i++) {
			if (currentPhotoId.equals(photoList.get(i).getPhotoId())) {
				this.position = i;
				centerView.setText(position + 1 + "/" + photoList.size());
			}
		}
	}

	/**
	 * Holds the activity's photoList object, so the removal in onActivityResult also changes what
	 * this adapter counts.
	 */
	public class MyAdapter extends PagerAdapter {

		private DisplayImageOptions options;
		private List<AlbumPicture> photoList;
		private LayoutInflater inflater;

		public MyAdapter(List<AlbumPicture> photoChatList) {
			this.photoList = photoChatList;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_album_bg).showImageOnFail(R.drawable.icon_album_bg)
					.cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own inflated layout, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		@SuppressLint("InflateParams")
		public Object instantiateItem(View container, int position) {
			AlbumPicture picture = photoList.get(position);
			View imageLayout = inflater.inflate(R.layout.item_group_album_picture_scan, null);
			ZoomImageView image = (ZoomImageView) imageLayout.findViewById(R.id.image);
			TextView texttime = (TextView) imageLayout.findViewById(R.id.text);
			picture.showImage(image, getApplicationContext(), true);
			// A null remark is shown as an empty caption.
			texttime.setText(picture.getRemark() == null ? "" : picture.getRemark());
			((ViewPager) container).addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// A Bitmap kept in the page's tag is recycled before the page is removed from the
			// pager.
			if (((View) object).getTag() instanceof Bitmap) {
				((Bitmap) ((View) object).getTag()).recycle();
			}
			((ViewPager) container).removeView((View) object);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before leaving, so the caller's result check passes on a back press.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same save screen as the right button, and the event still goes on
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			passToSaveActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void passToSaveActivity() {
		// The picture is taken from the page being shown, and currentPhotoId, which is passed
		// along below, is set to that picture's id.
		AlbumPicture picture = photoList.get(viewPager.getCurrentItem());
		currentPhotoId = picture.getPhotoId();
		Intent intent = new Intent(getApplicationContext(), DialogSavePicActivity.class);
		GroupPicture pic = ReflectUtil.fromJsonString(picture.getPicContent(), GroupPicture.class);
		// imgUrl is added only when picContent parses and the resource id is non-empty; otherwise
		// the save screen gets no URL.
		if (pic != null && pic.getPic() != null && pic.getPic().getResId() != null && !pic.getPic().getResId().equals("")) {
			String iconUrl = SeuUtil.analyzeFileUrl(pic.getPic().getResId(), picture.getPhotoId());
			intent.putExtra("imgUrl", iconUrl);
		}
		// hasDelete is true only when checkClusterManagerOrMaster passes for this box.
		if (ClusterUtil.checkClusterManagerOrMaster(this, boxId)) {
			intent.putExtra("hasDelete", true);
		} else {
			intent.putExtra("hasDelete", false);
		}
		intent.putExtra("currentPhotoId", currentPhotoId);
		intent.putExtra("albumId", albumId);
		intent.putExtra("boxId", boxId);
		startActivityForResult(intent, SettingManager.DialogGroupAlbumPictureActivity_FORRESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SettingManager.DialogGroupAlbumPictureActivity_FORRESULT && resultCode == RESULT_OK) {
			AlbumPicture pic = new AlbumPicture();
			pic.setPhotoId(currentPhotoId);
			// List.remove uses AlbumPicture's equals, so the entry is removed only if equals
			// matches on the photo id set here.
			photoList.remove(pic);
			int size = photoList.size();
			// With pictures left, the pager restarts at the newest one: currentPhotoId takes index
			// 0, initImage sets position 0 and the title, and setting the adapter again rebuilds
			// the pages; with none left the screen closes.
			if (size > 0) {
				this.currentPhotoId = photoList.get(0).getPhotoId();
				initImage();
				myAdapter.notifyDataSetChanged();
				viewPager.setAdapter(myAdapter);
			} else {
				finish();
			}
		}
	}

}
