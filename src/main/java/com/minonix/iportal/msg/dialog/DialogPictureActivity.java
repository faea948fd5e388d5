/*
 * Shows a swipeable, zoomable gallery of chat photos and opens it on the photo whose id matches
 * the "chatId" extra. onCreate loads that chat from the database and takes the photo list from the
 * intent. initImage finds the starting index, then MyAdapter builds one ZoomImageView per page.
 * Each page loads from a cached file when one exists; otherwise it uses an embedded base64
 * picture, a source URL through Glide, or a resource id resolved to a URL and fetched with
 * Picasso. The function button and the menu key both run passToSaveActivity for the page currently
 * shown.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

@NBSInstrumented
public class DialogPictureActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private List<Chat> photoChatList;
	private ViewPager viewPager;
	private TextView text;
	/**
	 * Index of the opened chat within photoChatList, set by initImage; stays 0 when no id matches.
	 */
	private int position = 0;
	private Chat chat;
	private ProgressBar progressBar;
	private ImageView functionBut;
	private String type = "";
	/**
	 * Thumbnail bitmap most recently decoded in instantiateItem; each new page overwrites it, and
	 * onDestroy recycles whichever one is left.
	 */
	private Bitmap bm;
	/**
	 * Glide options shared by all pages; instantiateItem replaces them for every IM photo page
	 * before loading, so each page uses the thumbnail or icon chosen for its own chat.
	 */
	private RequestOptions options;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pic_scan);
		text = (TextView) findViewById(R.id.text);	
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		functionBut = (ImageView) findViewById(R.id.function_bt);
		functionBut.setOnClickListener(functionButListener);
		Bundle bundle = getIntent().getExtras();
		String chatId = bundle.getString("chatId");
		type = bundle.getString("type");
		// initImage and the adapter both iterate this list, so the intent must carry it alongside
		// chatId.
		photoChatList = (List<Chat>) bundle.getSerializable("photos");
		try {
			chat = DBHelper.getInstance(this).getChatDao().queryForId(chatId);
		} catch (Exception e) {
			SeuLogUtil.error(e);
		}
		// The chat is null both when no row matches and when the query threw; the activity closes
		// before touching the list, and the tracing end hook is called here because the return
		// skips the later call.
		if (chat == null) {
			finish();
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
		initImage();

		MyAdapter adapter = new MyAdapter(photoChatList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageListener);
		// Runs after setAdapter so the pager already has pages to jump to; position was set by
		// initImage.
		viewPager.setCurrentItem(position);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	/**
	 * Compares trimmed ids against the opened chat; if several match, the last one wins. A match
	 * at index 2 of 5 sets the counter to "3/5", and with no match the counter text is left
	 * untouched.
	 */
	private void initImage(){
		for(int i = 0; i < photoChatList.size(); i++){
			if(chat.getId().trim().equals(photoChatList.get(i).getId().trim())){
				position = i;
				text.setText((position + 1) + "/" + photoChatList.size());
			}
		}
	}
	
	private View.OnClickListener functionButListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			passToSaveActivity();
		}
	};
	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm != null) {
			bm.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing so the calling screen receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same save flow as the function button, then still falls through
		// to default key handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			passToSaveActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Acts on the page shown now, not on the chat the screen was opened with. An embedded base64
	 * picture is written straight to a JPEG file with a toast showing its path; otherwise the save
	 * screen is started with an "imgUrl" built from src, or else from resId.
	 */
	private void passToSaveActivity(){
		Chat chat = photoChatList.get(viewPager.getCurrentItem());
		Intent intent = new Intent(DialogPictureActivity.this, DialogSavePicActivity.class);
		if (chat != null && chat.getChatPhoto() != null
				&& chat.getChatPhoto().getPic() != null) {
			String src_base64 = chat.getChatPhoto().getPic().getEmbed();
			if (src_base64 != null && !src_base64.equals("")) {
				// A random long names each saved file, e.g. DIALOG_OTHER_APK_PATH + "/" + some
				// long + ".jpg".
				String path = SettingManager.DIALOG_OTHER_APK_PATH + "/"
						+ RandomUtils.nextLong() + ".jpg";
				File file = new File(path);
				if (!file.getParentFile().exists()) {
					// mkdir creates only the last directory level, so the folder above it must
					// already exist.
					file.getParentFile().mkdir();
				}
				try {
					Bitmap bm = ImageUtil.base64ToBitmap(src_base64, "", "");
					FileOutputStream out = new FileOutputStream(file);
					// Re-encodes the decoded picture as JPEG at quality 90, whatever format the
					// embedded data had.
					bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
					toast("图片已成功保存至：" + path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				} catch (IOException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}

			} else {
				String src = chat.getChatPhoto().getPic().getSrc();
				if (src != null && !src.equals("")) {
					intent.putExtra("imgUrl", src);
				} else {
					String resId = chat.getChatPhoto().getPic().getResId();
					if (resId != null && !resId.equals("")) {
						intent.putExtra("imgUrl",
								SeuUtil.analyzeFileUrl(resId, chat.getId()));
					}
				}
				// chatId is passed even when neither src nor resId produced an "imgUrl" extra.
				intent.putExtra("chatId", chat.getId());
				startActivity(intent);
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
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The counter follows scroll callbacks; during a swipe this position is the page at
			// the left edge, so the label changes once the next page takes over.
			text.setText((position + 1) + "/" + photoChatList.size());
		}

		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			NBSActionInstrumentation.onPageSelectedExit();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@NBSInstrumented
	public class MyAdapter extends PagerAdapter {

		private List<Chat> photoChatList;
		/**
		 * Keeps a reference to each pending Picasso target until its load ends, so the callback
		 * can still reach the view; every callback that ends a load removes its own target.
		 */
		private final List<Target> targets = new ArrayList<Target>();

		public MyAdapter(List<Chat> photoChatList) {
			this.photoChatList = photoChatList;
		}

		@Override
		public int getCount() {
			return photoChatList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			if (view.getTag() instanceof Bitmap) {
				((Bitmap) view.getTag()).recycle();
			}
			((ViewPager) container).removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			final ZoomImageView imageView = new ZoomImageView(
					DialogPictureActivity.this);

			final Chat chat = photoChatList.get(position);

			// The cache file is named by chat id, so each chat maps to exactly one local picture.
			final String imgpath = SettingManager.DIALOG_IMAGE_PATH + "/"
					+ chat.getId() + ".jpg";
			File s = new File(imgpath);
			if (s.exists()) {
				Log.e("jyang", "pic1");
				Bitmap bitmap = null;
				int width = 0;
				int height = 0;
				// Read only the bounds first to pick a sample size that fits the screen
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only outWidth and outHeight and allocates no pixels.
				options.inJustDecodeBounds = true;
				NBSBitmapFactoryInstrumentation.decodeFile(imgpath, options);
				width = options.outWidth;
				height = options.outHeight;
				// Do usual decode
				if (height > DeviceInfo.displayHeight
						|| width > DeviceInfo.screenWidth) {
					// Picks a divisor large enough for both dimensions. For example, a 3000x2000
					// image (height x width) on a 1280x720 screen gives max(3000/1280+1,
					// 2000/720+1) = max(3, 3) = 3.
					options.inSampleSize = Math
							.max(height / DeviceInfo.displayHeight + 1,
									width / DeviceInfo.screenWidth + 1);
				}
				options.inJustDecodeBounds = false;

				bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imgpath,
						options);
				imageView.setImageBitmap(bitmap);
			} else {
				Log.e("jyang", "pic2");
				// Only IM photo chats get a fallback load; for any other content type without a
				// cached file, the page stays empty.
				if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
					// With no thumbnail, the app icon background serves as both placeholder and
					// error image.
					if(chat.getChatPhoto().getThumb() == null){
						options = new RequestOptions().placeholder(R.drawable.app_icon_bg).error(R.drawable.app_icon_bg);
					} else {
						String src_base64 = chat.getChatPhoto().getThumb().getEmbed();
						if (src_base64 != null &&  !src_base64.equals("")) {
							try {
								bm = ImageUtil.base64ToBitmap(src_base64,
										"", "");
								bm = ImageUtil.resizeImage(bm, UICommonUtil.dp2px(DialogPictureActivity.this, 400));
							} catch (Throwable e) {
								bm = ImageUtil.base64ToBitmap(src_base64,
										"", "");
								SeuLogUtil.error(e);
							}
							BitmapDrawable drawable = new BitmapDrawable(
									bm);
							options = new RequestOptions().placeholder(drawable).error(drawable);
						} else{
							options = new RequestOptions().placeholder(R.drawable.app_icon_bg).error(R.drawable.app_icon_bg);
						}
					}
					// For chats whose delivery failed, an empty string is loaded with the options,
					// so the view shows the thumbnail or icon drawable from those options instead
					// of the full picture.
					if (chat.getDeliverStatus() == Chat.FAIL_NOT_FOUND
							|| chat.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED
							|| chat.getDeliverStatus() == Chat.SEND_FAIL) {
						
						Glide.with(getApplicationContext()).load("").apply(options).into(imageView);
						
					} else if (chat.getChatPhoto().getPic() != null) {
						String src_base64 = chat.getChatPhoto().getPic()
								.getEmbed();
						if (src_base64 != null && !src_base64.equals("")) {
							imageView.setImageBitmap(ImageUtil.base64ToBitmap(
									src_base64, "", ""));
						} else {
							String src = chat.getChatPhoto().getPic().getSrc();
							if (src != null && !src.equals("")) {
								Glide.with(DialogPictureActivity.this).load(src).apply(options).into(imageView);
							} else {
								String resId = chat.getChatPhoto().getPic()
										.getResId();
								if (resId != null && !resId.equals("")) {
									String url = SeuUtil.analyzeFileUrl(resId,
											chat.getId());
									// The progress bar is shared by the whole activity: it is
									// shown when a Picasso load starts and hidden on either
									// success or failure.
									Target target = new Target() {
										@Override
										public void onBitmapLoaded(Bitmap bitmap,
												Picasso.LoadedFrom from) {
											targets.remove(this);
											progressBar.setVisibility(View.GONE);
											imageView.setImageBitmap(bitmap);
										}

										@Override
										public void onBitmapFailed(Exception e,
												Drawable errorDrawable) {
											targets.remove(this);
											progressBar.setVisibility(View.GONE);
										}

										@Override
										public void onPrepareLoad(Drawable placeHolderDrawable) {
											progressBar
													.setVisibility(View.VISIBLE);
										}

									};
									targets.add(target);
									Picasso.get().load(url).into(target);
								}
							}
						}
					}
				}
			}

			((ViewPager) container).addView(imageView);

			// The view itself is the page key, which is why isViewFromObject can compare by
			// identity.
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

	}

}
