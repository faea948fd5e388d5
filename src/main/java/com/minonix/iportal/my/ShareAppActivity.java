/*
 * Shows a share page in a custom web view and offers three actions: share a client link through
 * the system share sheet, save a long-pressed image, or open a decoded QR result. A long press on
 * an image stores its URL, runs ImageUtil.decodeImage on a new thread and then posts message 0 to
 * the handler. Meanwhile a dialog opens with a single save entry, and the handler adds the QR
 * entry only if decoding flagged a code. Saving runs SaveImage, which downloads imgurl into
 * FileUtil.WEBVIEW_PICTURE_SOURCE. A rightward fling, or back with no web history left, closes the
 * activity.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CustomDialog;
import com.minonix.iportal.view.GifMovieView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ShareAppActivity extends SudyActivity {

	private SeuWebView webView;
	/**
	 * Written on the decode thread and read later by SaveImage, so it holds the most recently
	 * long-pressed image.
	 */
	private String imgurl;
	private String clientUrl;
	private CustomDialog mCustomDialog;
	private GestureDetector mGestureDetector;
	private TextView shareView;
	/**
	 * Backs the dialog list; showDialog replaces it for each long press, and the handler appends
	 * to whichever instance is current.
	 */
	private ArrayAdapter<String> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_app);

		// Falls back to the string resource when APP_SHARE_URL is null; the web view below still
		// loads APP_SHARE_URL either way.
		clientUrl = Urls.APP_SHARE_URL != null ? Urls.APP_SHARE_URL : getResources().getString(R.string.client_url);

		initActionBar();

		webView = (SeuWebView) findViewById(R.id.app_share_webview);
		webView.loadUrl(Urls.APP_SHARE_URL);

		webView.setmCallBack(new SeuWebView.LongClickCallBack() {
			@Override
			public void onLongClickCallBack(final String imgUrl) {

				// Sends the message only after decodeImage returns, so the handler sees the isQR
				// value for this image.
				new Thread(){
					@Override
					public void run() {
						imgurl = imgUrl;
						ImageUtil.decodeImage(imgUrl);
						handler.sendEmptyMessage(0);
					}
				}.start();
				
				// Opens at once with only the save entry; the QR entry may appear once the handler
				// runs.
				showDialog();

			}
		});

		mGestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener()
				{
				
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) 
					{
						boolean ret = true;
						// A vertical drift over 250 px or a vertical speed under 100 is consumed
						// and ignored; otherwise a rightward move over 200 px closes. For example,
						// 300 px right, 40 px down and velocityY 600 closes the page.
						if ((Math.abs(e2.getRawY() - e1.getRawY()) > 250) 
								|| (Math.abs(velocityY) < 100))
						{
						}else if ((e2.getRawX() - e1.getRawX()) > 200){
							//向右滑动关闭当前页面
							ShareAppActivity.this.finish();
						}else{
							ret = super.onFling(e1, e2, velocityX, velocityY);
						}
						return ret;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lets the detector see every touch while still keeping the default handling.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private  void initActionBar()
	{
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		RelativeLayout action_common_one = (RelativeLayout) view
				.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background",R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar,"background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("分享本应用");

		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.share_client_app));

		LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rightListener);
		dynamicAddSkinEnableView(rightActionBar, "background",R.drawable.app_bg);
		
		// A bar number of 0 switches to the alternate colour scheme and the red icon set.
		if(SettingManager.getInitBarNum(activity)==0)
		{
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar	.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.red_share_client_app));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareAppActivity.this.finish();
		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Shares the link as plain text, which is clientUrl and not the page loaded in the web
			// view.
			sendIntent.putExtra(Intent.EXTRA_TEXT, clientUrl);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};

	@Override
	public void onBackPressed() {
		// Back steps through the web view's history first and only finishes once there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}


	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 comes from the decode thread; the QR entry lands at list position 1, which
			// the click switch maps to opening the result.
			if(msg.what == 0){
				if(ImageUtil.isQR)
					adapter.add("识别二维码");
				adapter.notifyDataSetChanged();
			}
		};
	};

	
	private void showDialog() {
		adapter = new ArrayAdapter<String>(this, R.layout.item_dialog1);
		adapter.add("保存图片");

		mCustomDialog = new CustomDialog(this, R.layout.custom_dialog) {

			@Override
			public void initViews() {
				
				ListView mListView = (ListView) findViewById(R.id.lv_dialog);
				mListView.setAdapter(adapter);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Positions follow the adapter order, with 0 as save and 1 as the QR entry
						// added by the handler.
						switch (position) {
						case 0:
							new SaveImage().execute();
							// The toast appears as soon as the task is started, while the download
							// continues in the background.
							ToastUtil.show("图片已保存到手机");
							closeDialog();
							break;
						case 1:
							
							Intent intent = new Intent(Intent.ACTION_VIEW);

							// Opens the decoded content as a URI with ACTION_VIEW, so the system
							// picks the app that handles it.
							intent.setData(Uri.parse(ImageUtil.result.toString()));

							ShareAppActivity.this.startActivity(intent);
							closeDialog();
							break;
						default:
							break;
						}
					}

				});
			}
		};
		mCustomDialog.show();
	}
	
	public class SaveImage extends AsyncTask<String, Void, String> {


		@Override
		protected String doInBackground(String... arg0) {
			try {

				File dir = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// 文件名使用时间戳，避免重名而无法保存
				String fileName = new Date().getTime() + ".jpg";

				// The millisecond timestamp gives each save its own name, for example
				// 1700000000000.jpg.
				File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE
						+ "/" + fileName);
				InputStream inStream = null;

				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				// Only HTTP 200 yields a stream; for any other status the method returns before
				// any file is created.
				if (conn.getResponseCode() == 200) {
					inStream = conn.getInputStream();
				}
				if (inStream == null) {
					return null;
				}
				// Copies in 4 KB chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file);
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				outStream.close();

			} catch (Exception e) {
				// Any failure is only logged; the result is null in every case, so onPostExecute
				// gets nothing to act on.
				SeuLogUtil.error(e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}

	}
}
