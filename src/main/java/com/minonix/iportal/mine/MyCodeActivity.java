/*
 * Shows the signed-in user's avatar, names and a server-issued QR code, and keeps that code fresh.
 * getQrCode posts a request, and on a result of "1" CodeTask builds the code bitmap off the UI
 * thread, then overlays the logo with addLogo and stamps the time on the UI thread. A 50-second
 * self-rescheduling runnable repeats the fetch between onResume and onPause, and pull-to-refresh
 * triggers it too. After the first success, a TimeThread sends a message to mHandler every second
 * so the time label ticks. The window is marked secure, so its content is kept out of screenshots.
 */
package com.minonix.iportal.mine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.zxing.encoding.QRCodeEvents;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MyCodeActivity extends SudyActivity implements OnRefreshListener, OnLoadMoreListener {
    public NBSTraceUnit _nbs_trace;
    private TextView refresh;
    private CircleImageView userImage;
    private TextView userName;
    private TextView loginName;
    private ImageView codeView;
    private TextView time;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Stays null until the first accepted QR response, is created at most once, and is interrupted
     * in onDestroy.
     */
    private TimeThread timeThread;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_mine_code);
    }

    @Override
    protected void initWidght() {
        super.initWidght(); setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("我的二维码");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and both exits of this method end the create
        // trace, including the early finish.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "MyCodeActivity");
        map.put("eventId", "mycode");
        map.put("value", "我的二维码");
        MobclickAgent.onEventObject(activity, "mycode", map);

        userImage = (CircleImageView) this.findViewById(R.id.userHead_iv );
        loginName = ((TextView) this.findViewById(R.id.loginName));
        userName = (TextView) this.findViewById(R.id.userName);
        //刷新相关
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.code_refresh);
        // Pulling down calls onRefresh; load-more is switched off on the next line, so the layout
        // never asks for more.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnableLoadMore(false);
        refresh = (TextView)findViewById(R.id.refresh);
        codeView = (ImageView) this.findViewById(R.id.my_code);
        time = (TextView)this.findViewById(R.id.time);
        User currentUser = SeuMobileUtil.getCurrentUser();
        // Without a signed-in user the screen closes at once, because everything below reads from
        // the user.
        if (currentUser == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        ShowHeadUtil.getInstance(getApplicationContext()).showContactListHead(currentUser,userImage);
        userName.setText(currentUser.getUserName());
        loginName.setText(currentUser.getLoginName());
        String name = currentUser.getLoginName();
        // First fetch happens immediately; the timed refresh only starts once onResume schedules
        // it.
        getQrCode();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Removing before posting keeps repeated resumes from stacking callbacks, so only one
        // refresh waits, due 50 000 ms after resume.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 50000);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timed refresh while the screen is hidden; a request already sent can still
        // finish and update the views.
        handler.removeCallbacks(runnable);
    }

    //定时刷新二维码
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getQrCode();
            // Re-posting itself makes the refresh repeat every 50 seconds until onPause removes
            // it.
            handler.postDelayed(this, 50000);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when there is no code bitmap, and the code unchanged when there is no logo.
     * Otherwise it returns a new ARGB_8888 copy with the logo centred and sized to one fifth of
     * the code's width, or null if drawing throws.
     */
    private Bitmap addLogo(Bitmap codeBitmap, Bitmap logo) {
        Bitmap bitmap = null;
        if (codeBitmap == null) {
            return null;
        }
        if (logo == null) {
            return codeBitmap;
        }

        int bitmapWidth = codeBitmap.getWidth();
        int bitmapHeight = codeBitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // Factor that makes the drawn logo one fifth of the code width: a 500 px code with a 200
        // px logo gives 500 / 5 / 200 = 0.5, so the logo appears 100 px wide.
        float scaleWidth = bitmapWidth * 1.0F / 5.0F / logoWidth;

        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(codeBitmap, 0, 0, null);
            // Scaling about the centre keeps the logo, drawn centred in the next line, centred
            // after shrinking: with the 500 px example, the logo drawn at 150..350 ends up at
            // 200..300.
            canvas.scale(scaleWidth, scaleWidth, bitmapWidth / 2, bitmapHeight / 2);
            canvas.drawBitmap(logo, (bitmapWidth - logoWidth) / 2, (bitmapHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取二维码实际图片
     */
    private void getQrCode() {
        String appCenterUrl = "http://portal.example/_web/_customizes/seu/getSeuQRcode.jsp";
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(appCenterUrl, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    Log.e("mycode","卡片请求开始oncreate：");
                    try {
                        // Only the string "1" counts as success; a missing key makes getString
                        // throw, which the catch below logs.
                        if (response.getString("result").equals("1")) {
                            // 获取二维码信息
                            String data = response.getString("data");
                            // Data of zero or one character is ignored, leaving the previous code
                            // and time on screen. CodeTask receives the data and the current user
                            // id as a string.
                            if(data!=null&&data.length()>1){
                                // 执行后台任务
                                new CodeTask().execute(data,SeuMobileUtil.getCurrentUser().getId()+"");
                                // One clock thread per screen; onDestroy interrupts it.
                                if (timeThread == null) {
                                    timeThread = new TimeThread();
                                    timeThread.start();
                                }
                            }
                        } else {
                            // 获取二维码失败
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the refresh spinner always closes
                // here whichever way the request ends.
                if (mRefreshLayout != null){
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }


    //拼接二维码图片和logo
    @NBSInstrumented
    class CodeTask extends AsyncTask<Object, Object, Bitmap> {
        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            String url = (String) params[0];
            String id = (String) params[1];
            bitmap = QRCodeEvents.loadQRcode(url,id);
            return bitmap;
        }

        /**
         * 逻辑操作在UI线程执行
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            Bitmap bitmap = null;
            // The logo resource is decoded again on each completed task.
            Bitmap butterfly = NBSBitmapFactoryInstrumentation.decodeResource(SeuMobileUtil.getContext().getResources(), R.drawable.seu_logo);
            bitmap = addLogo(result, butterfly);

            // A null result from addLogo leaves the old image and time untouched.
            if (bitmap != null) {
                codeView.setImageBitmap(addLogo(result, butterfly));
                CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                time.setText(sysTimeStr);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getQrCode();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    //精准时间显示
    private Handler mHandler = new Handler() {
        // Created with the no-argument constructor on the UI thread, so messages run there and may
        // update the time label.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what = 1 is acted on; it reformats the current time to the second.
            if (msg.what == 1) {
                CharSequence sysTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                time.setText(sysTimeStr);
            }
        }
    };

    /**
     * Sends what = 1 to mHandler once a second until it is interrupted. An interrupt is logged and
     * ends the loop.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;  //消息(一个整型值)
                    mHandler.sendMessage(msg);// 每隔1秒发送一个msg给mHandler
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } while (true);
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

    @Override
    protected void onDestroy() {
        // Interrupting makes the thread's pending or next sleep throw, which ends its loop; the
        // timed refresh was already removed in onPause.
        super.onDestroy();
        if (timeThread != null) {
            timeThread.interrupt();
        }
    }
}
