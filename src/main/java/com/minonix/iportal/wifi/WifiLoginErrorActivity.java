/*
 * Shows account details and the failure state after a Wi-Fi login fails, and keeps retrying
 * through a bound service. onCreate binds WifiProcess, fills the views from the current user and
 * the launching intent, and registers a receiver for status, success and error broadcasts. Once
 * the service connects, monitoring is restarted and a timer shows, once a second, how many seconds
 * remain until the service's next retry. A success broadcast opens WifiLoginSuccessActivity and
 * closes this screen, and the exit button turns off the self-login preference and opens
 * WifiLoginSelfActivity. The timer, the binding and the receiver are released exactly once,
 * whether finish() or onDestroy() runs first.
 */
package com.minonix.iportal.wifi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.net.IWifi;
import com.minonix.iportal.service.net.WifiProcess;
import com.minonix.iportal.service.net.WifiService;
import com.minonix.iportal.service.net.WifiStatus;
import com.minonix.iportal.service.xmpp.MessageReceiver;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SignuatureUtil;
import com.minonix.iportal.util.Urls;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户连接 失败状态信息界面
 * */

public class WifiLoginErrorActivity extends SudyActivity {

    private TextView accountView;
    private TextView usernameView;
    private TextView loginWayView;
    private TextView loginStateView;
    private TextView errorInfoView;
    private TextView reloginTimeTiew;
    private TextView exitLoginView;
    private TextView loginAgainView;
    private User user;
    private boolean isLimitLog = false; // 是否已经登录限制次数
    private Timer timer;
    /**
     * Binder of the bound service. It is null until onServiceConnected runs and null again after
     * onServiceDisconnected. Casting straight to the Stub class works only when the binder
     * delivered is that Stub object itself.
     */
    IWifi.Stub wifiService;
    
    /**
     * Binding completes asynchronously. The countdown timer is started only from
     * onServiceConnected because timerTry calls into wifiService right away.
     */
    ServiceConnection conn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            wifiService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            wifiService = (IWifi.Stub) service;
            timerTry();
        }
    };
    private BroadcastReceiver receiver = new MessageReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For status broadcasts, status 1 shows the logging-in text and status 3 shows the
            // auto-login-stopped text. Any other value leaves the message as it was.
            if (action.equals(WifiService.STATUS_CHANGE_STATUS)) {
                WifiStatus status = (WifiStatus) intent.getSerializableExtra(WifiStatus.class.getName());
                
                if (status.status == 1) {
                    errorInfoView.setText("正在登录...");
                }
                
                if (status.status == 3) {
                    errorInfoView.setText("自动登录已经停止。");
                }
                
            } else if (action.equals(WifiService.STATUS_CHANGE_SUCCESS)) {
                // On success, the next screen is told that this was an automatic login. finish()
                // then also releases the timer, the binding and the receiver.
                Intent nextIntent = new Intent(WifiLoginErrorActivity.this, 
                        WifiLoginSuccessActivity.class);
                nextIntent.putExtra("log_way_boolean", true);
                startActivity(nextIntent);
                finish();
            } else {
                String msg = intent.getStringExtra("msg");
                errorInfoView.setText("登录失败," + msg);
                toast("登录失败：" + msg);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_login_error);
        
        Intent service = new Intent(this, WifiProcess.class);
        // BIND_AUTO_CREATE starts the service if it is not running. unbindService in
        // releaseResources is valid on every exit path because this bind always happens first.
        bindService(service, conn, Context.BIND_AUTO_CREATE);
        
        initActionBar();
        initViews();
        initDatas();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiService.STATUS_CHANGE_ERROR);
        filter.addAction(WifiService.STATUS_CHANGE_STATUS);
        filter.addAction(WifiService.STATUS_CHANGE_SUCCESS);
        // This is registered in onCreate and unregistered once, by finish() or onDestroy(),
        // whichever runs first.
        registerReceiver(receiver, filter);
    }
    
    
    // 初始化数据
    private void initDatas() {
        // The current user may be null. Its login name and user name are each copied into the
        // views only when they are non-null.
        user = SeuMobileUtil.getCurrentUser();
        if (user != null) {
            if (user.getLoginName() != null) {
                accountView.setText(user.getLoginName());
            }
            if (user.getUserName() != null) {
                usernameView.setText(user.getUserName());
            }
        }
        // 获取传递过来的表示是否采用自动登录的布尔值
        Intent intent = getIntent();
        // An intent without this extra reads as false, so the screen shows manual login unless the
        // caller asked for auto login.
        boolean logWifi = intent.getBooleanExtra("log_way_boolean", false);
        if (logWifi) {
            loginWayView.setText("自动登录");
        } else {
            loginWayView.setText("手动登录");
        }
        // Fixed starting texts. Later status and error broadcasts overwrite the error line.
        loginStateView.setText("出现错误");
        errorInfoView.setText("服务器无法连接");
        
        loginAgainView.setOnClickListener(relogListener);
        
        // A caller that sets isLimitLog gets the re-login button drawn with its after-click
        // background.
        boolean isLimit = intent.getBooleanExtra("isLimitLog", false);
        if (isLimit) {
            loginAgainView.setBackgroundResource(R.drawable.corner_view_wifi_click_after);
            isLimitLog = true;
        }
    }
    
    
    /**
     * Makes the countdown visible, restarts monitoring, then polls the service status every second
     * after a one-second delay. A RemoteException from the restart is only logged, and the timer
     * is still scheduled.
     */
    private void timerTry() {
        reloginTimeTiew.setVisibility(View.VISIBLE);
        timer = new Timer();
        
        try {
            wifiService.stopMonitor();
            wifiService.startMonitor();
        } catch (RemoteException e1) {
            e1.printStackTrace();
            SeuLogUtil.error(e1);
        }
        
        
        // TimerTask runs on the timer's own thread, so each tick moves to the UI thread with
        // runOnUiThread before touching views or the binder.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // getStatus returns an Intent that holds the WifiStatus under its
                            // class name, the same key that the status broadcast uses.
                            Intent statusIntent = wifiService.getStatus();
                            WifiStatus status = (WifiStatus) statusIntent.getSerializableExtra(WifiStatus.class.getName());
                            if (status.status != 1 && status.status != 3) {
                                // Integer division drops the fraction, so a retry 12,500 ms away
                                // shows 12 seconds. A retry time already past gives a negative
                                // number.
                                long seconds = (status.nextTryTime - System.currentTimeMillis())/1000;
                                reloginTimeTiew.setText(seconds + "秒后重试");
                            } else {
                                // Statuses 1 and 3 hide the countdown. The other branch only sets
                                // text, so once hidden the view stays gone for the rest of this
                                // timer.
                                reloginTimeTiew.setVisibility(View.GONE);
                            }
                            
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                    
                });

            }
            
        }, 1000, 1000);
    }
    
    
    
    private void initViews() {
        accountView = (TextView) findViewById(R.id.account_view);
        usernameView = (TextView) findViewById(R.id.username_view);
        loginWayView = (TextView) findViewById(R.id.login_way_view);
        loginStateView = (TextView) findViewById(R.id.login_state_view);
        errorInfoView = (TextView) findViewById(R.id.error_info_view);
        reloginTimeTiew = (TextView) findViewById(R.id.relogin_time_view);
        exitLoginView =  (TextView) findViewById(R.id.exit_login_view);
        loginAgainView = (TextView) findViewById(R.id.login_again_view);
        
        // The exit button saves wifi_self_login as false before stopping monitoring. Because
        // navigation sits in the same try, a RemoteException from stopMonitor leaves the user on
        // this screen.
        exitLoginView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                PreferenceUtil.getInstance(getApplicationContext()).
                savePersistUser("wifi_self_login", false);
                try {
                    wifiService.stopMonitor();
                    Intent intent = new Intent(WifiLoginErrorActivity.this, WifiLoginSelfActivity.class);
                    startActivity(intent);
                    finish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }});
        
    }
    
    /** 更新头部ActionBar */
    private void initActionBar() {
        // Builds the custom two-part action bar. The left area calls backListener, which closes
        // the screen through exitActivity.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = actionBar.getCustomView();

        RelativeLayout action_common_two = (RelativeLayout) view
                .findViewById(R.id.action_common_two);
        this.dynamicAddSkinEnableView(action_common_two, "background",
                R.color.actionbar_bg_normal);

        LinearLayout leftActionBar = (LinearLayout) view
                .findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        this.dynamicAddSkinEnableView(leftActionBar, "background",
                R.drawable.app_bg);

        TextView centerText = (TextView) view
                .findViewById(R.id.title_actionbar_base);
        centerText.setText("账户状态");

        // When getInitBarNum returns 0, fixed colours and the red back icon are applied on top of
        // the skin-enabled backgrounds registered above.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(
                    R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(
                    R.color.suda_bg));
            ImageView leftBack = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            leftBack.setImageResource(R.drawable.red_back);
            centerText.setTextColor(getResources().getColor(
                    R.color.actionbar_bg_normal));

            LinearLayout rightActionBar = (LinearLayout) view
                    .findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(
                    R.color.suda_bg));
        }
    }

    public void exitActivity() {
        finish();
    }
    
    /**
     * Cleanup happens here and in onDestroy, so every exit path cancels polling, unbinds the
     * service and unregisters the receiver exactly once.
     */
    @Override
    public void finish() {
        // The system may later call onDestroy after finish. The released flag turns that second
        // releaseResources call into a no-op.
        super.finish();
        releaseResources();
    };
    
    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, while the receiver and the binding are still
        // registered to this context.
        releaseResources();
        super.onDestroy();
    }
    
    /**
     * Guards releaseResources so that unbindService and unregisterReceiver run only once. A second
     * unregisterReceiver call would throw IllegalArgumentException.
     */
    private boolean released = false;
    
    private void releaseResources() {
        if (released) {
            return;
        }
        released = true;
        // timer is null when the service never connected, because only timerTry creates it.
        if (timer != null) {
            timer.cancel();
        }
        
        unbindService(conn);
        unregisterReceiver(receiver);
    }
    
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            exitActivity();
        }

    };
    
    private View.OnClickListener relogListener = new View.OnClickListener() {
        
        // Re-login only restarts the service's monitoring and does not change the views here. Its
        // outcome arrives later through the status, success and error broadcasts handled above.
        @Override
        public void onClick(View v) {
            try {
                wifiService.stopMonitor();
                wifiService.startMonitor();
            } catch (RemoteException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
    };
    
    
    private boolean isWifiLogin = false; // 标识是否登录


    /**
     * 执行登录wifi 请求
     */    
    private void doWifiLogin() {
        
        SignuatureUtil.checkSignature(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {

            @Override
            public void onResult(SignuatureUtil.CommonResult result) {
                if (result.code == 0) {
                    RequestParams params = new RequestParams();
                    String url = String.format("%s?%s", Urls.Wifi_Login, result.value.toString());
                    SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
                        
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable,
                                JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            isWifiLogin = false;
                        }
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            isWifiLogin = false;
                            if (response != null) {
                                try {
                                    String reply_code = response.getString("reply_code");
                                    String reply_msg = response.getString("reply_msg");
                                    
                                    if (reply_code.equals("1")) {
                                        // 登录信息已发送成功，则保存登录时间
                                        PreferenceUtil.getInstance(getApplicationContext()).
                                        savePersistUser("wifi_login_time", new Date().getTime());
                                        // 保存登录状态为false
                                        PreferenceUtil.getInstance(getApplicationContext()).
                                        savePersistUser("wifi_login_state", false);
                                        
                                        Intent i = new Intent(WifiLoginErrorActivity.this,
                                                WifiLoginSuccessActivity.class);
                                        // 传递登录状态的数值，自动登录
                                        i.putExtra("log_way_boolean", true);
                                        startActivity(i);
                                        WifiLoginErrorActivity.this.finish();
                                    } else if (reply_code.equals("3")) {
                                        loginAgainView.setBackgroundResource(R.drawable.corner_view_wifi_click_after);
                                        isLimitLog = true;
                                    } else {
                                        toast(reply_msg);
                                    }
                                }  catch (JSONException e) {
                                	SeuLogUtil.error(e);	
                                }
                            }
                            super.onSuccess(statusCode, headers, response);
                        }
                        
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
                } else {
                    SeuLogUtil.error("check-signature", "check signature error" + result.msg);
                }
            }

            
        });
        
    }
    
    
}
