/*
 * Gesture-password unlock screen. onCreate sets up the window, logs an analytics event, shows the
 * user's avatar and listens on the GestureLockView. A correct pattern opens MainActivity. Each
 * wrong one uses up one of five tries, and when they run out the gesture is reset and the user
 * sent to log in. "Forgot" goes the same way through reLogin. The anonymous button runs
 * anonyVisit, which clears the session and then opens MainActivity, or LoginActivity when login is
 * mandatory and no user remains. Both routes run ExitUtil.exitClear first and choose the next
 * screen in its onDone. A login started for a result comes back through onActivityResult.
 */
package com.minonix.iportal.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.OauthLoginActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.RelativelyLoginActivity;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.AnimationUtil;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.GestureLockView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class LockLoginActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    private GestureLockView gestureLockView;
    /**
     * Tries left. Each wrong non-empty pattern takes one, and empty input takes none. After the
     * fifth miss it reaches 0, which calls reLogin and hides both tips.
     */
    private int count = 5;

    private TextView anonyVisit;
    private TextView tipRed;
    private TextView forgetPwd;

    /**
     * Read in onCreate; names the stored gesture key and the session that the clears remove.
     */
    private long userId;

    private CircleImageView iconHead;
    private TextView tipBlack;

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Window flags are set before super.onCreate and setContentView. From Android P the layout
        // extends into short-edge display cutouts, and below P it uses the fullscreen flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // The event id is passed both as the call's event name and inside the attribute map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "LockLoginActivity");
        map.put("eventId", "signalPassword");
        map.put("value", "手势密码");
        MobclickAgent.onEventObject(this, "signalPassword", map);
        setContentView(R.layout.activity_lock_login);
        tipRed = (TextView) findViewById(R.id.lock_log_tip_red);
        tipBlack = (TextView) findViewById(R.id.lock_log_tip_black);
        forgetPwd = (TextView) findViewById(R.id.forget_pwd);
        forgetPwd.setOnClickListener(forgetLockListener);
        anonyVisit = (TextView) findViewById(R.id.anony_visit);
        // With mandatory login the button only changes its label; it still runs anonyVisit, whose
        // onDone routes to LoginActivity when no user is left.
        if (Urls.MustLogin == ConfigConstant.MustLogin_Need) {
            anonyVisit.setText("退出");
        }
        anonyVisit.setOnClickListener(anonyVisitListener);
        userId = SeuMobileUtil.getCurrentUserId();
        iconHead = (CircleImageView) findViewById(R.id.lock_icon_head);
        User u = SeuMobileUtil.getCurrentUser();
        ShowHeadUtil.getInstance(getApplicationContext()).showContactListHead(u, iconHead);
        gestureLockView = (GestureLockView) findViewById(R.id.loginView);
        gestureLockView.setLogSetTag(1);
        gestureLockView.setOnCompleteListener(new GestureLockView.OnCompleteListener() {
            @Override
            public void onComplete(final String mCurrentPassword) {
                // An empty pattern is cleared after 100 ms and costs no try.
                if (mCurrentPassword.length() == 0) {
                    gestureLockView.clearPassword(100L);
                } else {
                    if (gestureLockView.verifyPassword(LockLoginActivity.this, mCurrentPassword)) {// 密码正确
                        gestureLockView.clearPassword();
                        startActivity(new Intent(LockLoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        // The reLogin check runs before the tip updates below, so at zero both the
                        // reset and the hiding of the tips happen in the same callback.
                        count--;
                        if (count < 1) {
                            reLogin();
                        }
                        // Set on every miss, even when the tips are hidden just after.
                        tipBlack.setText("5次失败后，需要重新登录");
                        if (count == 0) {
                            tipRed.setVisibility(View.GONE);
                            tipBlack.setVisibility(View.GONE);
                        } else {
                            // For example, on the first miss count goes from 5 to 4 and the red
                            // tip shakes and reports 4 tries left.
                            AnimationUtil.shakeForLeftRight(tipRed);
                            tipRed.setText("密码错误，还可以再试" + count + "次");
                            tipRed.setTextColor(Color.RED);
                        }
                        // The error mark stays visible for 500 ms before the pattern clears,
                        // longer than the 100 ms used for empty input.
                        gestureLockView.markError();
                        gestureLockView.clearPassword(500L);
                    }
                }
            }
        });

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Forgetting the pattern takes the same path as running out of tries.
     */
    private View.OnClickListener forgetLockListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            reLogin();
        }

    };

    private void reLogin() {
        // The message string is the progress text ExitUtil is given while it clears.
        ExitUtil exitUtil = new ExitUtil(LockLoginActivity.this, "正在跳转...");
        exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {

            @Override
            public void onFail() {

            }

            @Override
            public void onDone() {
                int loginType = SeuMobileUtil.getLoginType(getApplicationContext());
                // With login type 1 nothing is launched and this screen stays open.
                if (loginType != 1) {
                    Intent intent = null;
                    PreferenceUtil pUtil = PreferenceUtil.getInstance(getApplicationContext());
                    String rel = pUtil.queryPersistSysString("loginType");
                    // Only the dialog-style branch keeps this activity open, so only there can
                    // onActivityResult below handle the login result. The other branch finishes
                    // right after the launch.
                    if (Urls.IsUseDialogStyleLogin == ConfigConstant.IsUseDialogStyleLogin) {
                        // The persisted "loginType" value "WebView" picks OauthLoginActivity. Any
                        // other value picks LoginActivity when login is mandatory and
                        // RelativelyLoginActivity when not.
                        if ("WebView".equals(rel)) {
                            intent = new Intent(LockLoginActivity.this, OauthLoginActivity.class);
                        } else {
                            if (Urls.MustLogin == ConfigConstant.MustLogin_Need)
                                intent = new Intent(LockLoginActivity.this, LoginActivity.class);
                            else
                                intent = new Intent(LockLoginActivity.this, RelativelyLoginActivity.class);
                        }
                        // Both branches pass the same three extras: the target class name, the
                        // gesture-lock flag and the user id from before the clear.
                        intent.putExtra("toClass", "com.minonix.iportal.MainActivity");
                        intent.putExtra("isGestureLock", true);
                        intent.putExtra("logBeforeUserId", userId);
                        startActivityForResult(intent, SettingManager.LoginActivity_ForResult);
                    } else {
                        intent = new Intent(LockLoginActivity.this, LoginActivity.class);
                        intent.putExtra("toClass", "com.minonix.iportal.MainActivity");
                        intent.putExtra("isGestureLock", true);
                        intent.putExtra("logBeforeUserId", userId);
                        startActivityForResult(intent, SettingManager.LoginActivity_ForResult);
                        LockLoginActivity.this.finish();
                    }

                }
            }
        });

        // Runs before exitClear and does not wait for it, so the stored gesture for this user is
        // reset even if the clear fails. For example, userId 42 gives the key "gestureLock42".
        PreferenceUtil.getInstance(LockLoginActivity.this)
                .savePersistSys("gestureLock" + userId, null);
        exitUtil.exitClear(userId);
    }

    private View.OnClickListener anonyVisitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            anonyVisit();
        }

    };


    private void anonyVisit() {
        ExitUtil exitUtil = new ExitUtil(LockLoginActivity.this, "正在匿名访问。。。");
        exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
            @Override
            public void onFail() {

            }

            @Override
            public void onDone() {
                // The user is read after the clear, so it reflects whatever exitClear left in
                // place.
                User u = SeuMobileUtil.getCurrentUser();
                Intent intent = null;
                // Login screen only when login is mandatory and no user is left; every other case
                // opens MainActivity. Both branches close this screen.
                if (Urls.MustLogin == ConfigConstant.MustLogin_Need && u == null) {
                    intent = new Intent(LockLoginActivity.this, LoginActivity.class);
                    startActivity(intent);
                    LockLoginActivity.this.finish();
                } else {
                    intent = new Intent(LockLoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    LockLoginActivity.this.finish();
                }
            }
        });

        exitUtil.exitClear(userId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for LoginActivity_ForResult opens MainActivity. A cancelled login or any
        // other request code leaves this screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SettingManager.LoginActivity_ForResult:
                    startActivity(new Intent(LockLoginActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Begin markers run before super and end markers after it, matching the NBS pattern in
        // onCreate.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
