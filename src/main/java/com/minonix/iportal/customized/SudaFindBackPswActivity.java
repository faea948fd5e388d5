/*
 * Lets a user reset a forgotten password through phone verification, while a fixed recovery page
 * is shown in an embedded web view. Tapping the verification label sends a code request and starts
 * a 60-second countdown that a Handler and Runnable redraw each second; this needs the account or
 * the phone filled in and no countdown running. Tapping next checks that the two new-password
 * entries match, then posts account, phone, code and new password. Result "1" closes the screen;
 * any other result toasts the server's reason. NBS agent tracing calls wrap onCreate, the click
 * handlers and the lifecycle callbacks.
 */
package com.minonix.iportal.customized;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SudaFindBackPswActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    private EditText account_number, iphone_number, password_login, new_psw, new_psw_again;
    private TextView next, security_number;
    /**
     * These copies are taken from the inputs at click time. getCode and getNext read them again,
     * so they only carry the current text into each request.
     */
    private String newpsw, newpsw_again, name, phone, code;
    /**
     * Seconds left in the code countdown; 0 means none is running and a new code may be requested.
     */
    private int count = 0;
    /**
     * Page loaded into the embedded web view in onCreate.
     */
    private String forgetPassword = "https://auth.university.example/sso/user/forgot#/phone";

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_suda_forget_password);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("忘记密码");
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(nextListener);
        account_number = (EditText) findViewById(R.id.account_number);
        iphone_number = (EditText) findViewById(R.id.iphone_number);
        security_number = (TextView) findViewById(R.id.security_number);
        security_number.setOnClickListener(securityListener);
        // Despite its name, this field holds the verification code; getNext sends its text as
        // "code".
        password_login = (EditText) findViewById(R.id.password_login);
        new_psw = (EditText) findViewById(R.id.new_psw);
        new_psw_again = (EditText) findViewById(R.id.new_psw_again);
        // The web page loads once here, apart from the native form; nothing else in the screen
        // reads it.
        SeuWebView forget_psw = (SeuWebView) findViewById(R.id.forget_password_wb);
        forget_psw.loadUrl(forgetPassword);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            newpsw = new_psw.getText().toString().trim();
            newpsw_again = new_psw_again.getText().toString().trim();
            // Both entries are compared after trimming, so entries that differ only by outer
            // spaces count as equal and the trimmed value is sent. Two empty entries also pass.
            if (newpsw.equals(newpsw_again)) {
                getNext();
            } else {
                ToastUtil.show("新密码前后输入不一致");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private View.OnClickListener securityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            name = account_number.getText().toString().trim();
            phone = iphone_number.getText().toString().trim();
            // Sending is blocked only when both account and phone are empty; either one is enough
            // to go on.
            if ((name == null || name.length() == 0) && (phone == null || phone.length() == 0)) {
                toast("手机号与账号不能为空");
            } else {
                // count is set to 60 before the request, so taps during the countdown are refused.
                // The first tick runs after 200 ms and shows 59; each later tick follows 1000 ms
                // after the one before.
                if (count == 0) {
                    Log.e("getCodeListener", "验证码正在发出");
                    count = 60;
                    handler.postDelayed(getCode, 200);
                    getCode();
                } else {
                    Log.e("getCodeListener", "不能频繁发送验证码");
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * A Handler built at field initialisation binds to the looper of the thread creating the
     * activity, so the countdown ticks run on that thread.
     */
    Handler handler = new Handler();
    // 验证码倒计时，每秒刷新一次
    Runnable getCode = new Runnable() {

        @Override
        public void run() {
            Log.e("getCode", "getCode" + count);
            // Decrementing first means a start of 60 shows 59 down to 1. The tick that reaches 0
            // shows the retry label and stops rescheduling, which reopens the gate in
            // securityListener about 59.2 seconds after the tap.
            count--;
            if (count == 0) {
                security_number.setText("重新获取");
            } else {
                security_number.setText("获取验证码(" + count + ")");
                if (handler != null)
                    handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Reads both fields again, so the request uses their current text, with status fixed at "1". A
     * result other than "1" only toasts the reason; the countdown keeps running either way.
     */
    private void getCode() {
        phone = iphone_number.getText().toString().trim();
        name = account_number.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("username", name);
        params.put("mobilePhone", phone);
        params.put("status", "1");
        SeuHttpClient.getClient().post(Urls.Suda_Send_ValidateCode_User_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response != null) {
                                if (!response.getString("result").equals("1")) {
                                    ToastUtil.show(response.getString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(SudaFindBackPswActivity.this.TAG, Urls.Suda_Send_ValidateCode_User_URL + "解析json数据失败" + e);
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    /**
     * All four values are read again here; the repeated password is not sent because the caller
     * has already checked that it matches.
     */
    private void getNext() {
        name = account_number.getText().toString().trim();
        phone = iphone_number.getText().toString().trim();
        code = password_login.getText().toString().trim();
        newpsw = new_psw.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("username", name);
        params.put("mobilePhone", phone);
        params.put("code", code);
        params.put("password", newpsw);
        SeuHttpClient.getClient().post(Urls.Suda_Forget_Psw_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response != null) {
                                if (response.getString("result").equals("1")) {
                                    ToastUtil.show("密码设置成功");
                                    // On success the activity finishes, closing this screen.
                                    SudaFindBackPswActivity.this.finish();
                                } else {
                                    ToastUtil.show(response.getString("reason"));
                                }
                            }

                        } catch (JSONException e) {
                            SeuLogUtil.error(SudaFindBackPswActivity.this.TAG, Urls.Suda_Forget_Psw_URL + "解析json数据失败" + e);
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
        // The lifecycle overrides add no behaviour of their own; they only report to the NBS agent
        // around the call to super.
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
