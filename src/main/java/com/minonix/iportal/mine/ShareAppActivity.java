/*
 * Shows the app's share page in a web view and lets the user share the app link from the title
 * bar, through JShareUtil or the system send sheet depending on Urls.TargetType. When the web
 * view's callback reports an image URL, a dialog with a save option opens at once while a worker
 * thread runs ImageUtil.decodeImage on that URL. The thread then posts message 0 to handler, which
 * adds a scan option to the dialog's adapter when ImageUtil.isQR is true. Saving runs SaveImage,
 * which downloads imgurl into FileUtil.WEBVIEW_PICTURE_SOURCE. The lifecycle overrides wrap each
 * superclass call with performance-agent begin and end hooks.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.shareui.JShareUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CustomDialog;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享应用<br>
 * 主要功能：用一个二维码展示app，点击分享图标进行分享
 */
@NBSInstrumented
public class ShareAppActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private SeuWebView webView;// 显示应用二维码
	private String clientUrl;// 分享地址
	private CustomDialog mCustomDialog;
	/**
	 * Shared by showDialog, which creates it with the save entry, and handler, which may append
	 * the scan entry later.
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Written by the decode thread and read by SaveImage when the user chooses to save.
	 */
	String imgurl;

	@Override
	protected void setRootView() {
		// 1.设置页面布局
		super.setRootView();
		setContentView(R.layout.activity_share_app);
	}

	@Override
	protected void initWidght() {
		// 2.初始化布局
		super.initWidght();
		setTitleName("分享应用");// 设置标题
		setTitleBack(true, 0);// 使用默认返回按钮
		// Shows the share icon whose item id onMenuItemClick checks to start shareApp.
		showTitleRes(R.id.title_share_gray);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 3.创建后执行操作
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", "ShareAppActivity");
		map.put("eventId", "share");
		map.put("value", "分享应用");
		// Records an analytics event with this screen's name each time the screen is created.
		MobclickAgent.onEventObject(this, "share", map);

		// Falls back to the client_url string resource when Urls.APP_SHARE_URL is null; this is
		// the text that shareApp sends.
		clientUrl = Urls.APP_SHARE_URL != null ? Urls.APP_SHARE_URL : this.getResources().getString(R.string.client_url);
		webView = (SeuWebView) findViewById(R.id.app_share_webview);
		webView.loadUrl(Urls.APP_SHARE_URL);
		webView.setmCallBack(url -> {
			final String s = url;
			// 后台识别图片是否为二维码，完成后通知刷新对话框选项
			new Thread() {
				@Override
				public void run() {
					// Stored before decoding starts, so the URL is already set when the message
					// reaches handler.
					imgurl = s;
					ImageUtil.decodeImage(s);
					handler.sendEmptyMessage(0);
				}
			}.start();
			// Runs right away, so the dialog first lists only the save entry; the scan entry
			// appears once decoding finishes.
			showDialog();
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Created during field initialization, so it binds to the looper of the thread building the
	 * activity and handles messages there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// Appending here puts the scan entry at position 1, which is the case the dialog's
				// item listener maps to opening ImageUtil.result.
				if (ImageUtil.isQR == true) {
					adapter.add("识别二维码");
				}
				adapter.notifyDataSetChanged();
			}
		};

	};

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// 4.布局标题响应操作
		NBSActionInstrumentation.onMenuItemClickEnter(item, this);
		if (item.getItemId() == R.id.title_share_gray) {
			shareApp();
		}
		boolean onMenuItemClick = super.onMenuItemClick(item);
		NBSActionInstrumentation.onMenuItemClickExit();
		return onMenuItemClick;
	}

	/**
	 * 分享应用具体操作
	 */
	private void shareApp() {
		// One client type uses the JShareUtil broadcast view with a fixed title and the about-us
		// text; every other type sends clientUrl as plain text.
		if (Urls.TargetType == ConfigConstant.ClientType_luas) {
			JShareUtil jShareUtil = new JShareUtil();
			jShareUtil.showBroadView(this.activity, clientUrl,
					"i文理",
					getResources().getString(R.string.about_us_content2));
		} else {

			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND); // 设置分享行为
			share_intent.putExtra(Intent.EXTRA_TEXT, clientUrl); // 添加分享内容
			share_intent.setType("text/plain"); // 设置分享内容的类型
			startActivity(share_intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling the superclass handler.
		finish();
	}


	/*
	 * 点击图片后弹出对话框
	 */
	private void showDialog() {
		// A new adapter on each call, so a later handler message updates the most recently opened
		// dialog.
		adapter = new ArrayAdapter<String>(this, R.layout.item_dialog1);
		adapter.add("保存图片");
		mCustomDialog = new CustomDialog(this, R.layout.custom_dialog) {
			@Override
			public void initViews() {
				ListView lv = (ListView) findViewById(R.id.lv_dialog);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Positions follow the order of adds: 0 is always the save entry, and 1
						// exists only after handler added the scan entry.
						switch (position) {
						case 0:
							new SaveImage().execute();
							ToastUtil.show("图片已保存到手机");
							closeDialog();
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the decoded content of ImageUtil.result as a URI through
							// whatever app handles ACTION_VIEW for it.
							intent.setData(Uri.parse(ImageUtil.result.toString()));
							startActivity(intent);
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@NBSInstrumented
	public class SaveImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is=null;
			FileOutputStream fos;
			// Creates the picture folder on first use so the file stream below has a directory to
			// write into.
			File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE + "/"
					+ (new Date()).getTime() + ".jpg");
			try {
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20000);
				// The input stream is only opened when the server answers HTTP 200.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
				}
				byte[] buffer = new byte[4096];
				int len = 0;
				fos =  new FileOutputStream(file);
				// Copies the body in chunks of up to 4096 bytes until read returns -1 at end of
				// stream.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
