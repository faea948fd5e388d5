/*
 * Shows the about page in a SeuWebView and adds two extras on top of it. Tapping the title counts
 * towards switching on debug logging through SeuLogUtil, and the title's right-hand text then
 * becomes the control that switches it off. When the web view reports an image URL, a background
 * thread stores it in imgurl and asks ImageUtil to decode it, while a dialog offers to save the
 * image. If decoding sets ImageUtil.isQR, the handler adds a second entry that opens
 * ImageUtil.result, and saving runs in SaveImage.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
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
 * 关于我们界面
 */
@NBSInstrumented
public class AboutUsActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private TextView titleNameTv;
    private SeuWebView webView;
    //点击次数，累积到6次开启debug模式
    private int clickCount = 0;
    /**
     * Rebuilt by every showDialog call. The handler appends to whichever instance is current when
     * its message arrives.
     */
    private ArrayAdapter<String> adapter;
    private CustomDialog mCustomDialog;
    /**
     * Written by the decoding thread and read later by SaveImage, which takes no URL argument of
     * its own.
     */
    String imgurl;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * adapter. Message 0 means the decode of imgurl has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The added entry lands at position 1, which the dialog's item listener maps to
                // opening the decoded content.
                if (ImageUtil.isQR) {
                    adapter.add("识别二维码");
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName(getResources().getString(R.string.about_us));
        setTitleBack(true, 0);
        // initWidght runs again after each debug toggle, so this keeps the right-hand text in step
        // with the stored flag: "关闭调试" while debug is on, empty otherwise.
        if(SeuLogUtil.isLogDebug(this.getApplicationContext())){
            this.setTitleRightText("关闭调试");
        }else{
            this.setTitleRightText("");
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_name:
                click2DebugMode();
                break;
            case R.id.title_rightTv:
                // Switches debug off and resets the tap counter so a new sequence starts from
                // zero. It then redraws the title bar, which blanks the right-hand text.
                SeuLogUtil.setLogDebug(this.getApplicationContext(),false);
                this.clickCount =0;
                toast(getResources().getString(R.string.tip_debug_model_closed));
                initWidght();
                break;
            default:
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Counts taps on the title while debug is off, and ignores taps while it is already on. Taps
     * one to six raise clickCount from 0 to 6 through the else branch. The seventh tap enables
     * debug and sets the count back to 0.
     */
    private void click2DebugMode(){
        if(SeuLogUtil.isLogDebug(this.getApplicationContext())){
            return;
        }
        if(this.clickCount>=6){
            this.clickCount =0;
            SeuLogUtil.setLogDebug(this.getApplicationContext(),true);
            toast(getResources().getString(R.string.tip_debug_model_opened));
            initWidght();
            //开启调试模式时，提示用户开启悬浮窗权限
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
                }

        }else{
            this.clickCount ++;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> mapClick = new HashMap<>();
        mapClick.put("className", "AboutUsActivity");
        mapClick.put("eventId", "aboutUs");
        mapClick.put("value", "关于我们");
        MobclickAgent.onEventObject(this, "aboutUs", mapClick);
        titleNameTv = (TextView) this.findViewById(R.id.title_name);
        titleNameTv.setOnClickListener(this);
        webView = (SeuWebView) this.findViewById(R.id.app_about_us_webview);
        webView.loadUrl(Urls.APP_ABOUT_US_URL);
        // Download and decode happen off the main thread while the dialog opens at once with only
        // the save entry. The QR entry may appear later, when the handler runs.
        webView.setmCallBack(imgUrl -> {
            new Thread() {
                @Override
                public void run() {
                    imgurl = imgUrl;
                    ImageUtil.decodeImage(imgUrl);
                    handler.sendEmptyMessage(0);
                }
            }.start();
            showDialog();
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and finishes only when there is no page to
        // return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void showDialog() {
        adapter = new ArrayAdapter<String>(AboutUsActivity.this,
                R.layout.item_dialog1);
        adapter.add("保存图片");
        mCustomDialog = new CustomDialog(AboutUsActivity.this,
                R.layout.custom_dialog) {
            @Override
            public void initViews() {
                ListView list = ((ListView) findViewById(R.id.lv_dialog));
                list.setAdapter(adapter);
                list.setOnItemClickListener((parent, itemView, position, id) -> {
                    // Position 0 is always the save entry. Position 1 exists only when
                    // ImageUtil.isQR was true after decoding.
                    switch (position) {
                        case 0:
                            new SaveImage().execute();
                            closeDialog();
                            break;
                        case 1:
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ImageUtil.result
                                    .toString()));
                            AboutUsActivity.this.startActivity(intent);
                            closeDialog();
                            break;
                        default:
                            break;
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    @NBSInstrumented
    public class SaveImage extends
            AsyncTask<String, Void, String> {

        /**
         * Downloads imgurl into the picture directory. Any exception is logged and the task
         * returns a non-null result, which tells the user the save failed.
         */
        protected String doInBackground(String... params) {
            try {
                // Creates the picture directory on first use; mkdirs also builds missing parent
                // folders.
                File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
                if (!(file.exists())) {
                    file.mkdirs();
                }
                File picfile = new File(FileUtil.WEBVIEW_PICTURE_SOURCE
                        + "/" + new Date().getTime() + ".jpg");
                URL url = new URL(imgurl);
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                InputStream inStream;
                // Any status other than 200 yields "fail" before the output file is opened, so
                // nothing is written.
                if (conn.getResponseCode() == 200) {
                    inStream = conn.getInputStream();
                } else {
                    return "fail";
                }
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(picfile);
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
            } catch (Exception e) {
                SeuLogUtil.error(e);
                return "fail";
            }
            // null is the success signal that onPostExecute checks.
            return null;
        }

        /**
         * path only ever carries null on success or "fail"; it never holds the saved file's
         * location.
         */
        protected void onPostExecute(String path) {
            if (path == null) {
                ToastUtil.show("图片已保存到手机");
            } else {
                ToastUtil.show("图片保存失败");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides from here on call the superclass, wrapped in the monitoring agent's
     * begin and end hooks.
     */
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
}
