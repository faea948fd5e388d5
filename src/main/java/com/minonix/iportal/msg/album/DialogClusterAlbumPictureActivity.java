/*
 * Shows the pictures of one album in a swipeable pager. onCreate reads albumId, currentPhotoId and
 * an optional boxId from the extras and loads the matching AlbumPicture rows newest first.
 * initImage then turns currentPhotoId into the starting page and the "n/total" title. The more
 * menu item or the menu key opens DialogSavePicActivity for the page on screen. When that screen
 * returns RESULT_OK, the photo is removed from the list, which the activity shares with MyAdapter,
 * and the pager is rebuilt, or the screen closes once no photos remain.
 */
package com.minonix.iportal.msg.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.msg.dialog.DialogSavePicActivity;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.ZoomImageView;

import java.sql.SQLException;
import java.util.List;

@NBSInstrumented
public class DialogClusterAlbumPictureActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	/**
	 * Newest-first album pictures from the DB; MyAdapter holds this same list object, so removals
	 * here change the pages.
	 */
	private List<AlbumPicture> photoList;
	private MyAdapter myAdapter;
	private ViewPager viewPager;
	private TextView centerView;
	/**
	 * Start page found by initImage; stays 0 when currentPhotoId matches no photo.
	 */
	private int position = 0;
	private String albumId;
	private String boxId;
	/**
	 * Photo to start on; passToSaveActivity overwrites it with the photo on screen so
	 * onActivityResult knows which one to remove.
	 */
	private String currentPhotoId;

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_group_pic_scan);
	}

	@Override
	protected void initWidght() {
		super.initWidght();

		setTitleBack(true, R.drawable.nav_back_white);
		setTitleName("");
		setToolBarColor(R.color.primaryColor);

		showTitleRes(R.id.more);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		NBSActionInstrumentation.onMenuItemClickEnter(item, this);
		int id = item.getItemId();
		// The more item opens the save screen, then the superclass still handles the item and its
		// result is returned.
		if (id == R.id.more) {
			passToSaveActivity();
		}
		boolean handled = super.onMenuItemClick(item);
		NBSActionInstrumentation.onMenuItemClickExit();
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		centerView = (TextView) findViewById(R.id.title_name);

		Bundle b = getIntent().getExtras();
		albumId = b.getString("albumId");
		currentPhotoId = b.getString("currentPhotoId");
		// boxId is only set when the extra is present, otherwise it stays null for the query and
		// the save screen.
		if (b.getString("boxId") != null) {
			boxId = b.getString("boxId");
		}

		try {
			// Filters by both albumId and boxId and sorts by createTime descending, so index 0 is
			// the newest photo.
			photoList = DBHelper.getInstance(getApplicationContext()).getAlbumPictureDao().queryBuilder()
					.orderBy("createTime", false).where().eq("albumId", albumId).and().eq("boxId", boxId).query();
		} catch (SQLException e) {
			SeuLogUtil.error(e);
		}

		// initImage must run before setCurrentItem so that position points at the requested photo.
		initImage();
		myAdapter = new MyAdapter(photoList);
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		viewPager.setCurrentItem(position);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * A linear scan: a match at index 2 of 5 gives position 2 and the title "3/5"; no match leaves
	 * both position and the title unchanged.
	 */
	private void initImage() {
		for (int i = 0; i < photoList.size(); i++) {
			if (currentPhotoId.equals(photoList.get(i).getPhotoId())) {
				position = i;
				centerView.setText(position + 1 + "/" + photoList.size());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller whenever the viewer is left with back.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same save screen as the more item.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			passToSaveActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void passToSaveActivity() {
		// Uses the pager's current item, not position, because position only records the start
		// page.
		AlbumPicture cci = photoList.get(viewPager.getCurrentItem());
		// the photo handed over is the one on screen
		currentPhotoId = cci.getPhotoId();
		Intent intent = new Intent(getApplicationContext(), DialogSavePicActivity.class);
		GroupPicture picture = ReflectUtil.fromJsonString(cci.getPicContent(), GroupPicture.class);
		// imgUrl is only added when the picture has a non-empty resource id; otherwise the extra
		// is left out.
		if (picture != null && picture.getPic() != null && picture.getPic().getResId() != null
				&& !picture.getPic().getResId().equals("")) {
			intent.putExtra("imgUrl", SeuUtil.analyzeFileUrl(picture.getPic().getResId(), cci.getPhotoId()));
		}

		// Delete is offered only when ClusterUtil.checkClusterManagerOrMaster approves for this
		// box.
		if(ClusterUtil.checkClusterManagerOrMaster(this,boxId)){
			intent.putExtra("hasDelete", true);
		}else {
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

			// List.remove(Object) drops the first element equal to this probe, which carries only
			// the photoId, so the match depends on AlbumPicture.equals.
			AlbumPicture cci = new AlbumPicture();
			cci.setPhotoId(currentPhotoId);
			photoList.remove(cci);
			// After a removal the display restarts at the newest remaining photo, and setting the
			// adapter again makes the pager rebuild its pages; an empty list closes the screen.
			if (photoList.size() > 0) {
				this.currentPhotoId = photoList.get(0).getPhotoId();
				initImage();
				myAdapter.notifyDataSetChanged();
				viewPager.setAdapter(myAdapter);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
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

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			// The counter follows onPageScrolled, whose position is the leftmost page being shown,
			// so "3/5" means index 2.
			centerView.setText((position + 1) + "/" + photoList.size());
		}

		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			NBSActionInstrumentation.onPageSelectedExit();
		}
	};

	/**
	 * One page per AlbumPicture; each page's root view also serves as its key object, so
	 * isViewFromObject compares by identity.
	 */
	public class MyAdapter extends PagerAdapter {

		private List<AlbumPicture> photoList;
		private LayoutInflater inflater;

		public MyAdapter(List<AlbumPicture> photoList) {
			this.photoList = photoList;
			inflater = LayoutInflater.from(DialogClusterAlbumPictureActivity.this.getApplicationContext());
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View item = (View) object;
			// A Bitmap kept in a page's tag is recycled when the page is destroyed.
			if (item.getTag() instanceof Bitmap) {
				((Bitmap) item.getTag()).recycle();
			}
			((ViewPager) container).removeView(item);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(View container, int position) {
			AlbumPicture item = photoList.get(position);

			// Inflated without a parent and added to the container by hand; the returned view is
			// the key for that page.
			View imageLayout = inflater.inflate(R.layout.item_group_album_picture_scan, null);
			ZoomImageView image = (ZoomImageView) imageLayout.findViewById(R.id.image);
			TextView text = (TextView) imageLayout.findViewById(R.id.text);

			item.showImage(image, DialogClusterAlbumPictureActivity.this, true);
			// A null remark shows as empty text.
			text.setText(item.getRemark() == null ? "" : item.getRemark());

			((ViewPager) container).addView(imageLayout);
			return imageLayout;
		}
	}
}
