/*
 * Runs a two-step gesture enrollment: the first pattern drawn on the GestureLockView is held in
 * password, and a second drawing that equals it is handed to resetPassWord, whose result picks the
 * toast. After that the activity returns RESULT_OK with "isOn" set to true and closes. A mismatch
 * on the second drawing keeps the first pattern, so the user retries against it without starting
 * over. When launched with "isGestureLock" set, it also opens MainActivity before finishing.
 */
package com.minonix.iportal.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.GestureLockView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 绘制手势解锁图案界面
 *
 */
@NBSInstrumented
public class LockRegisterActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private GestureLockView gestureLockView;
    private TextView tip;
    /**
     * Pattern from the first drawing. It stays null until that drawing completes, and every later
     * drawing is compared with it.
     */
    private String password;
    /**
     * True until the first pattern is stored. It never flips back, so each later drawing is
     * treated as a confirmation.
     */
    private boolean firstPasswordFlag = true;
    private CircleImageView iconHead;
    /**
     * Read from the launching intent and false when the extra is absent. It decides whether
     * MainActivity is started after a confirmed pattern.
     */
    private boolean isGestureLock;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_lock_register);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("修改手势密码");
        setTitleBack(true, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> mapClick = new HashMap<>();
        mapClick.put("className", "LockRegisterActivity");
        mapClick.put("eventId", "changeSignalPassword");
        mapClick.put("value", "修改手势");
        MobclickAgent.onEventObject(this, "changeSignalPassword", mapClick);
        isGestureLock = getIntent().getBooleanExtra("isGestureLock",false);
        gestureLockView = (GestureLockView) this.findViewById(R.id.registerview);
        gestureLockView.setLogSetTag(2);
        tip = (TextView) this.findViewById(R.id.tip);
        tip.setText("请绘制解锁图案，至少连接三个点");
        iconHead = (CircleImageView) findViewById(R.id.lock_icon_head);
        User user = SeuMobileUtil.getCurrentUser();
        ShowHeadUtil.getInstance(this.getApplicationContext()).showContactListHead(user, iconHead);
        // The lambda parameter shadows the password field, hence the explicit
        // LockRegisterActivity.this.password. Only one branch acts per drawing: on the first
        // drawing both confirmation checks fail, and the flag is cleared only after they have been
        // skipped.
        gestureLockView.setOnCompleteListener(password -> {

            if(!firstPasswordFlag &&
                    LockRegisterActivity.this.password!=null && password.equals(LockRegisterActivity.this.password)){
                if(gestureLockView.resetPassWord(LockRegisterActivity.this.password,
                        LockRegisterActivity.this)){
                    toast("设置成功");
                }else{
                    toast("设置失败，请先登录再设置");
                }
                // Only the lock-screen entry launches MainActivity here; otherwise finishing
                // simply returns to the caller with the result below.
                if(isGestureLock) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
                Intent intent = new Intent();
                intent.putExtra("isOn",true);
                // The caller reads "isOn" from this intent.
                setResult(RESULT_OK, intent);
                finish();
            }else if(!firstPasswordFlag){
                // For example, with a first pattern "123" and a second "124", this branch runs and
                // the view is marked and cleared. Because password is left unchanged, the next
                // drawing is still compared with "123".
                toast("与上一次绘制图案不一致");
                gestureLockView.markError();
                gestureLockView.clearPassword(1000);
            }
            if(firstPasswordFlag){
                tip.setText("确认解锁图案");
                LockRegisterActivity.this.password = password;
                firstPasswordFlag = false;
                gestureLockView.clearPassword(500);
            }

        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
}
