/*
 * Shows the "About us" page in a web view, with extra actions layered on top. Long-pressing an
 * image stores its URL, starts a background decode, and opens a dialog at once. The dialog starts
 * with a save option; a "recognize QR code" option is appended through the handler once the decode
 * has set ImageUtil.isQR. Tapping the action-bar title seven times turns debug logging on, and the
 * right-hand text then turns it off. Each toggle rebuilds the action bar so the controls follow
 * the current debug state. SaveImage saves the stored image URL on a worker thread.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.view.SeuWebView.LongClickCallBack;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CustomDialog;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 关于我们
 */
public class AboutUsActivity extends SudyActivity {
	private SeuWebView webView;
	/**
	 * Counts title taps while debug mode is off. It is reset when debug mode is switched either
	 * way.
	 */
	private int clickCount = 0;
	private String clientUrl;
	private CustomDialog mCustomDialog;

	private String imgurl;
	private ArrayAdapter<String> adapter;
	
	/**
	 * Runs on the thread that created it, so the adapter is changed there rather than on the
	 * decode thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if(ImageUtil.isQR){
					adapter.add("识别二维码");
				}
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_new);
		// Falls back to the bundled client_url string when no share URL is configured.
		clientUrl = Urls.APP_SHARE_URL != null ? Urls.APP_SHARE_URL : getResources().getString(R.string.client_url);
		initActionBar();
		webView = (SeuWebView) findViewById(R.id.app_about_us_webview);
		webView.loadUrl(Urls.APP_ABOUT_US_URL);
		webView.setmCallBack(new LongClickCallBack() {
			
			@Override
			public void onLongClickCallBack(final String imgUrl) {
				// imgurl is set on this thread, and the handler message is sent only after
				// decoding finishes, so the QR option appears some time after the dialog.
				new Thread(){
					public void run() {
						imgurl = imgUrl;
						ImageUtil.decodeImage(imgUrl);
						handler.sendEmptyMessage(0);
					}
				}.start();
				
				// The dialog is shown straight away with only the save item, without waiting for
				// the decode.
				showDialog();
			}
		});
	}

	/**
	 * 初始化自定义ActionBar
	 */
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_base_3);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		LinearLayout centerLayout = (LinearLayout) view.findViewById(R.id.dialog_group_album_title_center);
		TextView center = (TextView) view.findViewById(R.id.dialog_group_album_title_center_text);
		center.setText("关于我们");
		centerLayout.setOnClickListener(centerListener);

		LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.dialog_group_album_title_left_image);
		leftLayout.setOnClickListener(backListener);

		ImageView image = (ImageView) view.findViewById(R.id.dialog_group_album_title_right_image);
		// The share icon appears only for the shtvu client type; for every other type it is hidden
		// and gets no listener.
		if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.share_client_app);
			image.setOnClickListener(shareListener);
		} else {
			image.setVisibility(View.GONE);
		}

		TextView rightText = (TextView) view.findViewById(R.id.dialog_group_album_title_right_text);
		// The "turn off debug" text is visible only while debug logging is on. initActionBar is
		// called again after each toggle to update it.
		if (SeuLogUtil.isLogDebug(getApplicationContext())) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText("关闭调试");
			rightText.setOnClickListener(rightListener);
		} else {
			rightText.setVisibility(View.GONE);
		}
		
		dynamicAddSkinEnableView(view.findViewById(R.id.about_us), "background", R.color.actionbar_bg_normal);
		dynamicAddSkinEnableView(leftLayout, "background", R.drawable.app_bg);
		// When getInitBarNum returns 0, an alternate colour set and red back/share icons replace
		// the skinned defaults.
		if (SettingManager.getInitBarNum(activity) == 0) {
			leftLayout.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			view.findViewById(R.id.action_action_base3).setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			center.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			ImageView leftImage = (ImageView) findViewById(R.id.image);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			image.setImageDrawable(getResources().getDrawable(R.drawable.red_share_client_app));
		}
	}

	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener shareListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, clientUrl);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};

	/** 打开调试模式 */
	private OnClickListener centerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!SeuLogUtil.isLogDebug(getApplicationContext())) {
				// The first six taps only increment the count (0 to 6). The seventh tap sees 6 >=
				// 6, enables debug mode and resets the count.
				if (clickCount >= 6) {
					clickCount = 0;
					SeuLogUtil.setLogDebug(getApplicationContext(), true);
					toast(getResources().getString(R.string.tip_debug_model_opened));
					initActionBar();
				} else {
					clickCount++;
				}
			}
		}
	};

	/** 关闭调试模式 */
	private OnClickListener rightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SeuLogUtil.setLogDebug(getApplicationContext(), false);
			clickCount = 0;
			toast(getResources().getString(R.string.tip_debug_model_closed));
			initActionBar();
		}
	};

	@Override
	public void onBackPressed() {
		// Back first steps back through the web view's history and closes the activity only when
		// there is no page to go back to.
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
	}
	
	
	
	private void showDialog() {
		// A new adapter is built for each long press, so QR items from earlier images do not carry
		// over.
		adapter = new ArrayAdapter<String>(this,R.layout.item_dialog1);
		adapter.add("保存图片");
		mCustomDialog = new CustomDialog(this, R.layout.custom_dialog){

			@Override
			public void initViews() {
				ListView mListView = (ListView) findViewById(R.id.lv_dialog);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id){
						switch (position) {
						case 0:
							// Position 0 is always the save item, and position 1 exists only after
							// the QR option was added.
							new SaveImage().execute();
							closeDialog();
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_VIEW);    
					        // ImageUtil.result is the value the decode left behind, opened as a
					        // URI with ACTION_VIEW.
					        intent.setData(Uri.parse(ImageUtil.result.toString()));    
					        AboutUsActivity.this.startActivity(intent);    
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

	/**
	 * Downloads the image at imgurl into the web picture folder. Any exception is logged and the
	 * task returns a non-null result, which tells the user the save failed.
	 */
	public class SaveImage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Files are named by the current time in milliseconds, so repeated saves do not
				// overwrite each other.
				File file1 = new File(FileUtil.WEBVIEW_PICTURE_SOURCE + "/"
						+ (new Date()).getTime() + ".jpg");
				InputStream inputStream = null;
				URL url = new URL(imgurl );
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				// Any status other than 200 ends the task with "fail" before a file is created.
				if (conn.getResponseCode() == 200) {
					inputStream = conn.getInputStream();
				} else {
					return "fail";
				}
				byte[] buffer = new byte[4096];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file1);
				// Copies the body in 4096-byte chunks until read returns -1.
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
			} catch (Exception e) {
				SeuLogUtil.error(e);
				return "fail";
			}
			// A null return signals success to onPostExecute.
			return null;
		}

		protected void onPostExecute(String result) {
			// Any non-null result, including every failure path above, shows the failure toast.
			if (result == null) {
				ToastUtil.show("图片已保存到手机");
			} else {
				ToastUtil.show("图片保存失败");
			}
		}
	}


}
