/*
 * Lets the user unbind a mobile number with the same code flow as the bind screen. The code button
 * posts the number with status 1 to the validation-code endpoint and starts a 60-second countdown.
 * The complete button posts the number, the code and type cancelBindPhone to the shared
 * bind/cancel endpoint. The number may arrive in the mobilePhone intent extra, which fills the
 * field and makes it non-focusable. count is shared by the click listener and the getCode
 * runnable, and stays nonzero only while the countdown runs. Result "1" shows a success toast and
 * closes the screen; any other result shows the server's reason.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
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
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CancelBindingPhoneActivity extends SudyActivity {
    /**
     * Trace unit field for the NBS instrumentation annotation; no code in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private EditText phoneNum;// 手机号码
    private EditText valiCode;// 验证码
    private TextView getValiCode;// 获取验证码按钮
    private TextView complete;// 完成
    private String phone, code;
    
    /**
     * Seconds left in the code-request countdown; 0 means a new code may be requested. Only the
     * click listener and getCode write it, both on the main thread.
     */
    private int count = 0;
    
    @Override
    protected void setRootView() {
    	super.setRootView();
    	// Reuses the bind screen's layout; this screen differs only in its title and in the values
    	// it posts.
    	setContentView(R.layout.activity_binding_phone);
    }
    
    @Override
    protected void initWidght() {
    	super.initWidght();
    	setTitleName("手机解绑");
    	setTitleBack(true,0);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns as the last
        // step, so the whole create path lies between them.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        
        // Reports a view of the unbind page to the analytics service, with class name, event id
        // and a label.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "CancelBindingPhoneActivity");
        map.put("eventId", "cancleB");
        map.put("value", "手机解绑");
        MobclickAgent.onEventObject(this, "cancleB", map);
        
        // The number to unbind may be passed in; a non-empty value makes the field non-focusable,
        // so the user keeps the given number.
        String mPhone = getIntent().getStringExtra("mobilePhone");
        phoneNum = (EditText) findViewById(R.id.iphone_number);
        valiCode = (EditText) findViewById(R.id.password_login);
        getValiCode = (TextView) findViewById(R.id.security_number);
        if(mPhone != null && mPhone.length()>0){
            phoneNum.setFocusable(false);
        }else{
            phoneNum.setFocusable(true);
        }
        phoneNum.setText(mPhone);

        getValiCode.setOnClickListener(getCodeListener);
        complete = (TextView) findViewById(R.id.next);
        complete.setOnClickListener(completeListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    /**
     * Handler created with the activity on the main thread, so getCode runs on the UI thread and
     * may update the button text.
     */
    Handler handler = new Handler();
    /**
     * One countdown tick decrements count. If the result is nonzero, it shows the seconds left and
     * reposts itself 1000 ms later; on 0 it shows the retry label and stops. Example: count set to
     * 60, the first tick after 200 ms shows 59, and the 60th tick, 59 seconds later, reaches 0.
     */
    Runnable getCode = new Runnable() {
        @Override
        public void run() {
            Log.e("getCode", "getCode" + count);
            count--;
            if (count == 0) {
                getValiCode.setText("重新获取");
                return;
            } else {
                getValiCode.setText("获取验证码(" + count + ")");
                if(handler != null){
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };    
    /**
     * 获取验证码监听
     */
    View.OnClickListener getCodeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The empty check runs on the trimmed text, so a field holding only spaces is refused
            // too.
            phone = phoneNum.getText().toString().trim();
            if(phone == null || phone.length() == 0){
                toast("手机号不能为空");
                return;
            }
            // While a countdown runs, repeat taps are only logged and send nothing.
            if(count != 0){
                Log.e("getCodeListener", "不能频繁发送验证码");
                return;
            }
            Log.e("getCodeListener", "验证码正在发出");
            // The countdown starts before the request and independently of it, so it runs its full
            // 60 seconds even if sending fails.
            count = 60;
            handler.postDelayed(getCode, 200);
            /**
             * 发送验证码
             */
            GetValiCode();
        }
        
    };
    
    /**
     * 完成监听
     */
    View.OnClickListener completeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Submit();
        }
        
    };
    
    /**
     * 提交
     */
    private void Submit() {
        
        // Values are read at submit time and sent as they stand, even when empty.
        phone = phoneNum.getText().toString().trim();
        code = valiCode.getText().toString().trim();
        
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        // type=cancelBindPhone selects unbinding on the endpoint that the bind screen calls with
        // bindPhone.
        params.put("type", "cancelBindPhone");
        params.put("mobilePhone", phone);
        params.put("code", code);
        params.setNeedLogin(true);
        
        SeuHttpClient.getClient().post(Urls.Suda_BindOrCancel_User_Phone_URL,
                params, new SudyJsonHttpResponseHandler() {
            
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject response) {
                        // Failures get no local message; only the base handler acts on them.
                        super.onFailure(statusCode, headers, throwable, response);
                    }
            
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        // A null body skips all local handling; only the base call below still
                        // runs.
                        if (json != null) {
                            // 获取服务端返回的数据
                            try {
                                // A missing result or reason throws JSONException. The catch only
                                // logs it, so the screen stays open with no message.
                                String result = json.getString("result");
                                // 成功则关闭页面
                                if (result.equals("1")) {
                                    ToastUtil
                                    .show("手机解绑成功");
                                    
                                    CancelBindingPhoneActivity.this.finish();
                                } else {
                                    
                                    ToastUtil.show(json.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(TAG, Urls.Suda_BindOrCancel_User_Phone_URL+ "解析json数据失败" + e);
                            }
                        }
                        
                        // The base onSuccess runs after the local handling in every path,
                        // including after finish() was called.
                        super.onSuccess(statusCode, headers, json);
                    }
                });
        
    }
    
    /**
     * 获取发送验证码的请求方法
     */
    private void GetValiCode() {
        // 获取手机号码
        phone = phoneNum.getText().toString().trim();
        // 添加参数
        RequestParams params = new RequestParams();
        params.put("mobilePhone", phone);
        // This unbind screen sends status 1; the bind screen sends 0 to the same endpoint.
        params.put("status", 1);
        // 发送请求（异步）
        SeuHttpClient.getClient().post(Urls.Suda_Send_ValidateCode_URL,
                params, new SudyJsonHttpResponseHandler() {
            
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject response) {
                        super.onFailure(statusCode, headers, throwable, response);
                    }
            
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        try {
                            if (json != null) {
                                String result = json.getString("result");
                                // Only a result other than "1" shows a message, the server's
                                // reason; a successful send stays silent apart from the countdown.
                                if (!result.equals("1")) {
                                    ToastUtil.show(json.getString("reason"));
                                }

                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(TAG, Urls.Suda_Send_ValidateCode_URL+ "解析json数据失败" + e);
                        }
                        
                        super.onSuccess(statusCode, headers, json);
                    }
                    
                });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key straight to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override places the super call between the NBS begin and end calls, so
        // the measured span covers it.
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
        // Start and stop also tell the NBS application state monitor that this activity became
        // visible or hidden.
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
