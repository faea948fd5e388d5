/*
 * Screen shown when the account has been signed in on another device, opened through
 * startSelfActivity with the sign-in date and device name. onCreate reads the current user id,
 * builds the views, then fills the tip text from the Intent extras. Exit and relogin each run an
 * ExitUtil clear for that user id. Both hide the layout while the clear runs and use a flag to
 * ignore repeat taps. On success, exit opens MainActivity and relogin opens LoginActivity; on
 * failure both restore the layout. The NBS calls wrap creation, each click and each lifecycle
 * step.
 */
package com.minonix.iportal.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

@NBSInstrumented
public class ForceOfflineActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    private TextView exitView;
    private TextView reloginView;
    /**
     * Read once in onCreate, before any click can happen, and passed to both clear calls.
     */
    private long userId;
    /**
     * Set on the first tap and reset in both ExitUtil callbacks, so taps made while a clear runs
     * do nothing.
     */
    private boolean isExiting = false;
    private boolean isRelogining = false;
    private LinearLayout offlineLayout;
    private String date;
    private String fromDeviceName;
    private TextView forceOfflineTipView;

    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Enter and exit bracket the whole click body, so onClickEventExit runs even when the
            // tap is ignored.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (!isExiting) {
                // The layout is hidden before the clear starts. onFail resets the flag and shows
                // it again.
                offlineLayout.setVisibility(View.GONE);
                isExiting = true;
                ExitUtil exitUtil = new ExitUtil(ForceOfflineActivity.this);
                exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
                    @Override
                    public void onFail() {
                        isExiting = false;
                        offlineLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDone() {
                        isExiting = false;
                        Intent intent = new Intent(ForceOfflineActivity.this, MainActivity.class);
                        // Static field set before startActivity, so the value is in place when the
                        // new MainActivity reads it.
                        MainActivity.showType = 2;
                        startActivity(intent);
                        finish();
                    }
                });
                exitUtil.exitClear(userId);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private View.OnClickListener reloginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (!isRelogining) {
                // Same hide-then-flag order as exit, and onFail below undoes both.
                offlineLayout.setVisibility(View.GONE);
                isRelogining = true;
                ExitUtil exitUtil = new ExitUtil(ForceOfflineActivity.this);
                exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
                    @Override
                    public void onFail() {
                        isRelogining = false;
                        offlineLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDone() {
                        isRelogining = false;
                        // finish() only schedules the close, so the rest of onDone still runs and
                        // can start LoginActivity.
                        finish();
                        Intent intent = null;
                        int loginType = SeuMobileUtil.getLoginType(ForceOfflineActivity.this);

                        // login type 1 has no login screen to open here
                        if (loginType != 1) {
                            intent = new Intent(ForceOfflineActivity.this, LoginActivity.class);
                            intent.putExtra("fromOffline", true);
                            startActivity(intent);
                        }
                    }
                });
                // Relogin uses offlineRelogExitClear, not the exitClear used by the exit button.
                exitUtil.offlineRelogExitClear(userId);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        userId = SeuMobileUtil.getCurrentUserId();
        // initView must run before dealIntent, which writes to forceOfflineTipView.
        initView(savedInstanceState);
        dealIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void dealIntent() {
        Intent intent = getIntent();
        // Both extras are required; if either is missing, the tip keeps the text from the layout.
        if (intent.getStringExtra("date") != null && intent.getStringExtra("fromDeviceName") != null) {
            date = intent.getStringExtra("date");
            fromDeviceName = intent.getStringExtra("fromDeviceName");

            String tip = "您的账号于" + date + "在另一台" + fromDeviceName + "手机登录。";
            forceOfflineTipView.setText(tip);
        }
    }

    private void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_offline);

        SeuUtil.hideActionBar(ForceOfflineActivity.this);

        exitView = (TextView) findViewById(R.id.exit_view);
        reloginView = (TextView) findViewById(R.id.relogin_view);
        offlineLayout = (LinearLayout) findViewById(R.id.offline_layout);
        forceOfflineTipView = (TextView) findViewById(R.id.force_offline_tip_view);

        // For the zyful target, or when login is mandatory, only relogin is offered.
        if (Urls.TargetType == ConfigConstant.ClientType_zyful || Urls.MustLogin == ConfigConstant.MustLogin_Need) {
            exitView.setVisibility(View.GONE);
        }

        exitView.setOnClickListener(exitListener);
        reloginView.setOnClickListener(reloginListener);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity. Both
     * strings are put as extras even when null, and dealIntent then skips the tip.
     */
    public static void startSelfActivity(Context context, String date, String fromDeviceName) {
        Intent intent = new Intent(context, ForceOfflineActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("fromDeviceName", fromDeviceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin markers run before super and end markers after it, so the NBS timing covers the
        // framework work.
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
