/*
 * Runs the login screen: it reads the username and password, sends them through LoginService, and
 * on HTTP 200 stores the credentials, fetches the signed-in user, refreshes per-user settings,
 * then opens the requested target class or returns RESULT_OK. For the jssnu client type, when the
 * device IP is outside the range IpUtil accepts, the login first goes through a tunnel SDK:
 * doLogin arms isFirstClick and either starts the tunnel login or, if the tunnel already runs,
 * logs in directly, and TunnelListen sends the real login once the tunnel reports it has started.
 * The userName and password fields, set by doLogin, are shared with the tunnel event and the
 * permission result so both can retry the same credentials. Every finish sends a login broadcast,
 * and back presses or taps outside the form go through exitActivity.
 */
package com.minonix.iportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.prenser.EnSDK;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.customized.IntegralObtainUtil;
import com.minonix.iportal.customized.JluzhTermsActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.mine.JluzhForgetPwdActivity;
import com.minonix.iportal.mine.LuasFindPassWordActivity;
import com.minonix.iportal.mine.LuasServiceActivity;
import com.minonix.iportal.mine.SeuChangePswActivity;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AESOperator;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DialogNoticeUtil;
import com.minonix.iportal.util.IpUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
@NBSInstrumented
public class RelativelyLoginActivity extends RelativelyLoginSudyActivity implements
        SoftInputUtil.OnSoftKeyboardChangeListener {
    private TextView loginBtn;
    private EditText userNameView;
    private EditText passwordView;
    /**
     * Trimmed input captured by doLogin; TunnelListen and onRequestPermissionsResult reuse these
     * values instead of rereading the fields, so they hold whatever the last doLogin read, or null
     * before any doLogin.
     */
    private String userName;
    private String password;
    private TextView forgetPwd;//找回密码
    private TextView mUseAgreementTv; //用户协议
    private TextView mPrivacyPolicyTv; //隐私协议
    /**
     * Login spinner created in loginRequest; the previous instance is passed back to
     * CommonProgressDialog each time a new one is built, and onDestroy drops the reference.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Class opened after a successful login, resolved in onCreate from the "toClass" extra; it
     * stays null when the extra is absent or the name does not resolve, and login then only sets
     * RESULT_OK and finishes.
     */
    private Class<?> toClazz = null;
    /**
     * Set only in getLoginedUserFromNet from SeuMobileUtil.getCurrentUserId; a value of 0 after
     * that handler means no attempt has stored a user, which the handler logs.
     */
    private long userId = 0L;
    /**
     * Keyboard visibility reported by onSoftKeyBoardChange; onTouchEvent uses it to choose between
     * hiding the keyboard and leaving the screen.
     */
    private boolean softState = false;
    private LinearLayout loginLayout;
    /**
     * Launch extras read in onCreate: isGestureLock or fromOffline make exitActivity reopen
     * MainActivity, and isGestureLock together with a logBeforeUserId equal to the new userId
     * triggers the gesture-reset prompt after login.
     */
    private boolean isGestureLock;
    private boolean fromOffline;
    private long logBeforeUserId;
    private TextView loginInfo;
    private TextView mLuasFindPw;//找回密码
    private TextView prompt;

    /**
     * Static flag shared by every instance: doLogin sets it to 1 when it accepts input, and
     * loginRequest clears it on success, on a failure with an unlisted status, and in onFinish,
     * which runs in every case.
     */
    public static int startActivity = 0;
    public static int loginActivityStart = 1;

    /**
     * Tunnel SDK singleton, created only for the jssnu client type; it stays null otherwise, and
     * onDestroy uses that to decide whether to unregister from EventBus.
     */
    private EnSDK enSDK;

    /**
     * Starts at 1, so a tunnel start event that arrives while no tunnel login is pending is
     * ignored by TunnelListen.
     */
    private int isFirstClick = 1;
    /**
     * Gives the tunnel SDK its gateway host and the door and SPA server ports before any tunnel
     * login; nothing is done with the GenerateKey the callback returns. Called once, from
     * onCreate.
     */
    private void initNewVpn(){
        INITBean initBean = new INITBean();
        initBean.setEnsbrainHost("webvpn.example");
        initBean.setEnsbrainPort("443");
        initBean.setDoorPort("443");
        initBean.setSpaServerPort("62201");
        initBean.setSpaSharedSecret("YOUR_SPA_SHARED_SECRET");
        enSDK.EnSDK_INIT(activity,initBean, new ResultCallback<GenerateKey>() {
            @Override
            public void cack(GenerateKey generateKey) {

            }
        });

    }

    /**
     * Starts tracing, records an analytics event for the login page, inflates the layout, resolves
     * the optional target class, sets up the tunnel SDK for jssnu, reads the launch flags and
     * wires the views; activityCreateEndIns closes the trace at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> map_onEventObject= new HashMap<>();
        map_onEventObject.put("className","RelativelyLoginActivity");
        map_onEventObject.put("eventId","login");
        map_onEventObject.put("value","登录页");
        MobclickAgent.onEventObject(this,"login",map_onEventObject);
        setContentView(R.layout.activity_relatively_login);
        setTitle("");
        Intent intent = this.getIntent();
        Bundle bundle = this.getIntent().getExtras();
        // The target class arrives by name; a ClassNotFoundException is logged and leaves toClazz
        // null, so a bad name still allows login but skips the redirect.
        if(null != bundle && null != bundle.getString("toClass")) {
            String className = bundle.getString("toClass");
            try {
                toClazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
        // Only the jssnu client sets up the tunnel: debug mode is switched on, initNewVpn
        // configures the endpoint, and TUNNELLISTENSIGNUP is given this activity as its listener;
        // onDestroy unregisters the activity from EventBus in the same case.
        if (Urls.TargetType == ConfigConstant.ClientType_jssnu){
            enSDK = EnSDK.getInstance();
            enSDK.EnSDK_DEBUGMODE(true);
            initNewVpn();
            enSDK.EnSDK_TUNNELLISTENSIGNUP(this);
        }
        // Each flag defaults to false, or 0 for logBeforeUserId, when the launch intent does not
        // carry it.
        isGestureLock = intent.getBooleanExtra("isGestureLock", false);
        fromOffline = intent.getBooleanExtra("fromOffline", false);
        logBeforeUserId = intent.getLongExtra("logBeforeUserId", 0L);
        initLogin();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * EventBus subscriber run on the main thread, so it can dismiss the wait dialog and call
     * loginRequest, which builds a dialog, directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void TunnelListen (ReceiveBean.TunnelListen tunnelListen){
        Log.e("EnSDK_result", "tunnelListen: "+tunnelListen);
        // Logs in only when the tunnel reports code "200" with the startup text, no user is signed
        // in yet, and isFirstClick is 0, which only doLogin sets, just before its tunnel login.
        // Otherwise a login already started by loginRequest (which sets it to 1) would be sent a
        // second time, and a login screen that started no tunnel login would send one too.
        if (tunnelListen.getCode().equals("200") && tunnelListen.getMycontent().contains("零信任通道启动") &&
                SeuMobileUtil.getCurrentUser() == null && isFirstClick == 0){
            // Closes the tunnel wait dialog before the regular login spinner takes its place.
            if (vpnProgressDialog!=null) {
                vpnProgressDialog.dismiss();
            }
            loginRequest(userName, password);
        }
    }
    /**
     * Wait dialog shown while the tunnel check or tunnel login runs; created in doLogin and
     * dismissed by loginRequest, TunnelListen, a failed tunnel login or the back key.
     */
    private ProgressDialog vpnProgressDialog = null;
    private DialogInterface.OnKeyListener onVpnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back dismisses the wait dialog only; nothing here stops the tunnel login, and
            // returning false leaves the key to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                vpnProgressDialog.dismiss();
            }
            return false;
        }
    };
    /**
     * Binds the views and applies client-type visibility: the prompt for jssnu, the
     * forgot-password link for the listed clients, the login info hidden only for suda, and the
     * second recovery link for luas and hfu. It also starts the keyboard observer and installs
     * every click and editor handler.
     */
    private void initLogin() {
        loginLayout = (LinearLayout) findViewById(R.id.bot_layout);
        userNameView = (EditText) findViewById(R.id.username_login);
        passwordView = (EditText) findViewById(R.id.password_login);
        forgetPwd = (TextView) findViewById(R.id.suda_forget_password);
        mUseAgreementTv = (TextView) findViewById(R.id.use_agreement_tv); //用户协议
        mPrivacyPolicyTv = (TextView) findViewById(R.id.privacy_policy_tv); //隐私协议

        // Both fields share the watcher tw, which enables the login button only while both contain
        // text.
        userNameView.addTextChangedListener(tw);
        passwordView.addTextChangedListener(tw);

        mLuasFindPw = (TextView) findViewById(R.id.luas_findpw);
        loginInfo = (TextView) findViewById(R.id.login_info);
        loginInfo.setText(getResources().getString(R.string.login_info));
        loginBtn = (TextView) findViewById(R.id.btn_login);
        prompt = findViewById(R.id.prompt);
        if (Urls.TargetType == ConfigConstant.ClientType_jssnu){
            prompt.setVisibility(View.VISIBLE);
        }
        // 软键盘高度监听
        SoftInputUtil.observeSoftKeyboard(this, this);

        if (Urls.TargetType == ConfigConstant.ClientType_dfxy) {
            forgetPwd.setText("找回密码");
        }
        if(Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_byau || Urls.TargetType == ConfigConstant.ClientType_dfxy
        || Urls.TargetType == ConfigConstant.ClientType_newsudy || Urls.TargetType == ConfigConstant.ClientType_lzre || Urls.TargetType == ConfigConstant.ClientType_jssnu
        || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
            forgetPwd.setVisibility(View.VISIBLE);
        }

        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            loginInfo.setVisibility(View.GONE);
        } else {
            loginInfo.setVisibility(View.VISIBLE);
        }
        if (Urls.TargetType == ConfigConstant.ClientType_luas || Urls.TargetType == ConfigConstant.ClientType_hfu){
            mLuasFindPw.setVisibility(View.VISIBLE);
        }
        // Opens the password recovery screen with fromType 3 in its intent.
        mLuasFindPw.setOnClickListener(v -> {
            Intent intent = new Intent(RelativelyLoginActivity.this, LuasFindPassWordActivity.class);
            intent.putExtra("fromType",3);
            startActivity(intent);
        });
        // Consumes Enter key events from the username field without logging in; IME actions with a
        // null event return false and keep their default handling.
        userNameView.setOnEditorActionListener((v, actionId, event) ->
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        // Hides the keyboard first, then validates the fields and starts the login.
        loginBtn.setOnClickListener(v -> {
            SoftInputUtil.hideSoftInput(loginBtn);
            doLogin();
        });
        mUseAgreementTv.setOnClickListener(v -> startActivity(new Intent(RelativelyLoginActivity.this, LuasServiceActivity.class)));//用户协议
        mPrivacyPolicyTv.setOnClickListener(v -> startActivity(new Intent(RelativelyLoginActivity.this, JluzhTermsActivity.class)));//隐私协议
        forgetPwd.setOnClickListener(v -> startActivity(new Intent(RelativelyLoginActivity.this, JluzhForgetPwdActivity.class)));
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE starts a login; returning false still lets the default
                // action for that key run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                return false;
            }
        });
    }

    /**
     * Back dismisses the login spinner only; the LoginService request is not cancelled, so its
     * callbacks, onFinish included, still run.
     */
    private DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            progressDialog.dismiss();
        }
        return false;
    };

    /**
     * Handles the dangerous-permission result: if any permission is still missing the screen
     * finishes, otherwise seu stores NOTALLOWPHONESTATTE as false and the login is retried with
     * the userName and password kept from the last doLogin.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(PermissionsUtil.REQUEST_DANGEROUS_PERMISSIONS == requestCode) {
            PermissionsUtil.checkPermissionsIsAllGranted(this, needPermissionList -> {
                if(needPermissionList.size() > 0) {
                    finish();
                } else {
                    if(Urls.TargetType == ConfigConstant.ClientType_seu) {
                        PreferenceUtil.getInstance(activity).savePersistSys(SettingManager.NOTALLOWPHONESTATTE, false);
                    }
                    loginRequest(userName, password);
                }
            });
        }

    }

    /**
     * 是否具有navigationbar
     * @param context
     * @return true 有 false 没有
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {

        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework bool config_showNavigationBar; getIdentifier returns 0 when
        // that resource does not exist, which leaves the result false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reads the qemu.hw.mainkeys system property by reflection, since SystemProperties is
            // hidden API: "1" gives no bar, "0" gives a bar, and any other value or a reflection
            // failure keeps the resource result. Example: resource true with property "1" returns
            // false.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Validates the trimmed input and picks the login path. For jssnu, an IP inside the range
     * IpUtil accepts logs in directly; otherwise the wait dialog opens and EnSDK_ISRUNNING
     * decides: a running tunnel logs in at once, a stopped one starts loginNewVpn, and the real
     * login then follows from TunnelListen.
     */
    private void doLogin() {
        // Trimming means text made only of spaces can enable the button, because tw checks
        // untrimmed text, but such input becomes "" here and gets the toast below.
        userName = userNameView.getText().toString().trim();
        password = passwordView.getText().toString().trim();

        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
            // Marks a login as in progress; loginRequest's onFinish clears it.
            startActivity = 1;
            if (Urls.TargetType == ConfigConstant.ClientType_jssnu){

                if (IpUtil.ipIsInRange(activity)){
                    loginRequest(userName, password);
                }else{
                    // Armed before the tunnel check, so the tunnel start event from this attempt
                    // is what makes TunnelListen call loginRequest.
                    isFirstClick = 0;
                    vpnProgressDialog = CommonProgressDialog.createVpnLoginProgressDialog(activity,progressDialog);
                    vpnProgressDialog.setOnKeyListener(onVpnKeyListener);
                    enSDK.EnSDK_ISRUNNING(new ResultCallback() {
                        @Override
                        public void cack(Object o) {
                            boolean isRunning = (boolean) o;
                            if (!isRunning){
                                loginNewVpn(userName,password);
                            }else{

                                loginRequest(userName, password);
                            }
                        }
                    });
                }
            }else{
                loginRequest(userName, password);
            }

        } else {
            toast("请输入正确的用户名或密码");
        }
    }

    /**
     * Hands the same credentials to the tunnel SDK. Only a non-null result with a code other than
     * "200" is handled here: through AsyncUtil on the main thread, the wait dialog is closed and
     * the SDK's messages are shown in a toast. A "200" result does nothing here; the login goes on
     * when TunnelListen sees the tunnel start.
     */
    private void loginNewVpn(String userName,String password){
        LOGINBean loginBean = new LOGINBean();
        loginBean.setUsername(userName);
        loginBean.setPassword(password);
        enSDK.EnSDK_LOGIN(activity, loginBean, new ResultCallback<ResultBean>() {
            @Override
            public void cack(ResultBean resultBean) {
                if (resultBean!=null && !resultBean.getCode().equals("200")) {
                    AsyncUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (vpnProgressDialog!=null) {
                                vpnProgressDialog.dismiss();
                            }
                            toast("vpn登录失败："+resultBean.getMessages());
                        }
                    });
                }
            }
        });
    }
    /**
     * Back goes through exitActivity, so the gesture-lock and offline cases reopen MainActivity
     * instead of only closing.
     */
    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        // zyful never reopens MainActivity. For the other clients, a launch from the gesture lock
        // or from offline mode starts MainActivity, and offline sets showType to 2 first so that
        // value is in place when MainActivity starts. finish runs in every case and sends the
        // login broadcast.
        if (Urls.TargetType != ConfigConstant.ClientType_zyful && (isGestureLock || fromOffline)) {
            if (fromOffline) {
                MainActivity.showType = 2;
            }
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from EditLoginInfoActivity, opened by the 20003 branch of loginRequest: "success"
        // runs doLogin again with whatever the fields hold now, "reLogin" clears the password and
        // asks for a new login, and a missing or other value does nothing.
        if(resultCode == RESULT_OK && requestCode == SettingManager.EditLoginInfoActivity_ForResult) {
            String result = data.getStringExtra("webViewResult");
            if(result == null) {
                return;
            }
            if(result.equals("success")) {
                doLogin();
            } else if(result.equals("reLogin")) {
                passwordView.setText("");
                toast("用户信息变更，请重新登录。");
            }
        }
    }

    // 在外部点击软键盘和退出按钮
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts. A tap outside loginLayout hides the keyboard when it is open and
        // otherwise leaves through exitActivity; a tap inside only hides the keyboard. Returning
        // true consumes every touch that reaches the activity.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Region in Button
            View regionView = loginLayout;
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            if (!isTouchPointInView(regionView, eventX, eventY)) {
                if (softState) {
                    SoftInputUtil.hideSoftInput(loginBtn);
                } else {
                    exitActivity();
                }
            } else {
                SoftInputUtil.hideSoftInput(loginBtn);
            }
        }
        return true;
    }

    /**
     * Builds the view's rectangle from its on-screen position and measured size; Rect.contains
     * includes the left and top edges but not the right and bottom. Example: a view at (0, 1200)
     * measuring 1080 by 400 gives (0, 1200, 1080, 1600), so y 1599 is inside and y 1600 is
     * outside.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        Rect rect = new Rect(left, top, right, bottom);
        if (rect.contains(x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Every exit, including back, a permission denial and a successful login, sends the
        // com.minonix.iportal.LoginCast broadcast before the normal finish.
        sendBroadcast(new Intent("com.minonix.iportal.LoginCast"));
        super.finish();
    }

    /**
     * Sends the credentials through LoginService while the login spinner is shown. isFirstClick
     * goes back to 1 before the request. On status 200 the credentials are stored and the flow
     * continues in getLoginedUserFromNet; failures end in toasts or follow-up screens.
     */
    private void loginRequest(final String userName, final String password) {
        if (vpnProgressDialog!=null) {
            vpnProgressDialog.dismiss();
        }
        isFirstClick = 1;
        // The previous spinner is passed to the factory on each attempt, and the back-key listener
        // is attached to whatever the factory returns.
        progressDialog = CommonProgressDialog.createLoginProgressDialog(this, progressDialog);
        progressDialog.setOnKeyListener(onKeyListener);
        LoginService.getInstance().doLogin(userName, password, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable e) {
                // Headers may be null; the log message then holds "null" instead of an
                // Arrays.toString result.
                SeuLogUtil.error("doLogin",e+":"+(null==headers? headers:Arrays.toString(headers)));
                // A 401 carries its reason in response headers: loginErrCode selects the branch,
                // actionUrl is the page for the 20003 case, and loginErrorText is the URL-encoded
                // message for 20010. Names match ignoring case, and a later header with the same
                // name overwrites an earlier one.
                if (statusCode == 401) {
                    String loginErrCode = "";
                    String actionUrl = "";
                    String errorMsg = "";
                    // A null header array becomes an empty one, so the loop runs zero times and
                    // all three values stay empty.
                    if(headers == null) {
                        headers = new Header[0];
                    }
                    for (Header header : headers) {
                        if ("loginErrCode".equalsIgnoreCase(header.getName()))
                            loginErrCode = header.getValue();
                        else if ("actionUrl".equalsIgnoreCase(header.getName()))
                            actionUrl = header.getValue();
                        else if ("loginErrorText".equalsIgnoreCase(header.getName()))
                            errorMsg = header.getValue();
                    }

                    // Each recognized code shows its message and returns; an unrecognized code or
                    // a missing header falls through to the status checks below, where a 401 lands
                    // in the generic branch.
                    if ("20001".equals(loginErrCode)) {
                        toast("用户名或密码错误，请重新输入");
                        return;
                    } else if ("20003".equals(loginErrCode)) {
                        // For seu the password-change screen opens with the login name; other
                        // clients open EditLoginInfoActivity for a result when actionUrl is
                        // non-empty, and otherwise show the first_login_error alert.
                        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                            Intent intent = new Intent(activity,
                                    SeuChangePswActivity.class);
                            intent.putExtra("loginName", userName);
                            startActivity(intent);
                        } else {
                            if (null != actionUrl && actionUrl.length() > 0) {
                                Intent intent = new Intent(RelativelyLoginActivity.this,
                                        EditLoginInfoActivity.class);
                                intent.putExtra("editUrl", actionUrl);
                                intent.putExtra("title","修改信息");
                                startActivityForResult(intent, SettingManager.EditLoginInfoActivity_ForResult);
                            } else {
                                AlertDialogUtil.alert(activity, null ,
                                        getResources().getString(R.string.first_login_error));
                            }
                        }
                        return;
                    } else if ("20004".equals(loginErrCode)) {
                        toast("账号状态有误，请联系管理员");
                        return;
                    } else if ("20005".equals(loginErrCode)) {
                        toast("此账号已禁用");
                        return;
                    } else if ("20010".equals(loginErrCode)) {
                        // Uses the server's message after URL decoding, so "a%20b" or "a+b"
                        // becomes "a b"; with no message, a fixed three-minute lock notice is
                        // shown instead.
                        if(errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = "登录账号已锁定，请3分钟后再试一次";
                        } else {
                            try {
                                errorMsg = URLDecoder.decode(errorMsg, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                SeuLogUtil.error(e1);
                                e1.printStackTrace();
                            }
                        }
                        toast(errorMsg);
                        return;
                    }
                }

                // Status 0 gets the no-connection toast and -10 and -11 the push-registration
                // toasts; every other status, including unmatched 401s, clears startActivity and
                // shows the generic server error.
                if (0 == statusCode) {
                    toast("无法连接到服务器,请重试");
                } else if (-10 == statusCode) {
                    toast("注册push服务失败,请稍后重试");
                } else if (-11 == statusCode) {
                    toast("注册miPush服务失败,请稍后重试");
                } else {
                    startActivity = 0;
                    toast("服务器响应异常，登录失败");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 goes on. The plain username is kept under bid_user_name, which
                // saveUserName reads later, while the username and password are stored encrypted
                // through AESOperator.
                if(statusCode == 200) {
                    PreferenceUtil.getInstance(activity).savePersistSys("bid_user_name", userName);
                    String encrypted = AESOperator.getInstance().encrypt(userName) ;
                    PreferenceUtil.getInstance(activity).savePersistSys("userName", encrypted);
                    encrypted = AESOperator.getInstance().encrypt(password) ;
                    PreferenceUtil.getInstance(activity).savePersistSys("password", encrypted) ;
                    // After a kick-out the cached User table is emptied and the flag is reset
                    // before the new user is fetched; a SQLException is logged and the login goes
                    // on.
                    if (MainActivity.isKick) {
                        try {
                            TableUtils.clearTable(DBHelper.getInstance(
                                    getApplicationContext()).getConnectionSource(), User.class);
                        } catch (SQLException e) {
                            SeuLogUtil.error(e);
                            e.printStackTrace();
                        }
                        MainActivity.isKick = false;
                    }
                    startActivity = 0;
                    // The login response headers are passed on only for the error logs in
                    // getLoginedUserFromNet.
                    getLoginedUserFromNet(headers);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either callback: clears the static progress flag and dismisses the
                // spinner unless the activity is already finishing.
                super.onFinish();
                startActivity = 0;
                if (!isFinishing()) {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus only when enSDK exists, which is only the jssnu case, matching
        // onCreate; the spinner reference is dropped without being dismissed.
        super.onDestroy();
        if (null != enSDK) {
            EventBus.getDefault().unregister(this);
        }
        if (null != progressDialog) {
            progressDialog = null;
        }
    }

    /**
     * Fetches the signed-in user after a successful login and makes that user current. With result
     * "1" the user is parsed and checked for a device id and stored, the three follow-up requests
     * are sent, caches and markers are reset, and the screen then redirects or returns RESULT_OK.
     */
    private void getLoginedUserFromNet(final Header[] loginHeaders) {
        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().post(Urls.Get_Logined_User_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response == null) {
                            // 获取当前用户信息出错

                        } else {
                            try {
                                // These flags are written before result is checked, so any
                                // non-null response marks owner, news, science, contact and app
                                // data for refresh and marks the user as changed.
                                PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshOwner, true);
                                PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNews, true);
                                PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshScience, true);
                                PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNWTContact, true);
                                PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isChangeUser, true);
                                PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshApp, true);
                                PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
                                // getString throws JSONException when result is missing; the catch
                                // below logs it and the flow goes on to the userId check.
                                if (response.getString("result").equals("1")) {
                                    JSONObject userJSON = response.getJSONObject("data");
                                    String jsonUser;
                                    if (!(userJSON instanceof JSONObject)) {
                                        jsonUser = userJSON.toString();
                                    }else {
                                        jsonUser = NBSJSONObjectInstrumentation.toString(userJSON);
                                    }

                                    // A null parse or an empty device id returns early and skips
                                    // both the userId log and the superclass onSuccess.
                                    User user = SeuMobileUtil.parseUser(jsonUser);
                                    if(user == null) {
                                        return;
                                    }
                                    if((user.getDevice() == null || user.getDevice().isEmpty()) ) {
                                        SeuLogUtil.error("loginuserError",MessageFormat.format("login header[{0}] \n get user [{1}], userjson[{2}]", Arrays.toString(loginHeaders), Arrays.toString(headers),jsonUser));
                                        toast("获取不到用户的设备号");
                                        return;
                                    }
                                    // The stored device hash is filled only when it is empty, so
                                    // an existing value is kept; saveUserMobile later sends this
                                    // stored value.
                                    String md5Device = SeuMobileUtil.getUserSerialNoMd5(getApplicationContext());
                                    if(md5Device.length() == 0) {
                                        SeuMobileUtil.setUserSerialNoMd5(getApplicationContext(), user.getDevice());
                                    }
                                    // The previous user is cleared before updateUser stores the
                                    // new JSON, and userId is read only after that update.
                                    SeuMobileUtil.clearCurrentUser();
                                    SeuMobileUtil.clearCurrentUser();

                                    SeuMobileUtil.updateUser(jsonUser);
                                    PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEED_REFRESH_INDEX", true);
                                    XMPPManager.getInstance().start();

                                    PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, 0L);
                                    PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Science_Navigation_Rss_Column_Time, 0L);
                                    userId = SeuMobileUtil.getCurrentUserId();

                                    // The three requests are posted without waiting for them, and
                                    // the screen can finish before their responses arrive; their
                                    // handlers use the application context.
                                    getMsgConfig();
                                    getGmsgConfig();  //群组消息免打扰
                                    saveUserMobile();  //保存用户的userID和设备号

                                    if (Urls.TargetType == ConfigConstant.ClientType_Inner46 || Urls.TargetType == ConfigConstant.ClientType_seu) {
                                        DialogNoticeUtil.getInstance(activity).getRecommendPop();
                                    }
                                    // Runs only when Urls.UseCode requires it, and records the
                                    // name saved earlier under bid_user_name.
                                    if (Urls.UseCode == ConfigConstant.UseCode_Need) {
                                        saveUserName();
                                    }
                                    PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time, 0L);
                                    PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time, 0L);

                                    // 删除原有的新闻以及导读频道数据
                                    try {
                                        // A SQLException while clearing either channel table is
                                        // logged and the login goes on.
                                        TableUtils.clearTable(DBHelper.getInstance(getApplicationContext()).getConnectionSource(), NavigationRss.class);
                                        TableUtils.clearTable(DBHelper.getInstance(getApplicationContext()).getConnectionSource(), ScienceNavigationRss.class);
                                    } catch (SQLException e) {
                                        SeuLogUtil.error(e);
                                        e.printStackTrace();
                                    }
                                    // A userId different from Last_Login_User_Id clears
                                    // NEW_APPS_NAMES, NEW_APPS_TIME and NEW_APPS_IDS.
                                    long last_login_user_id = PreferenceUtil.getInstance(getApplicationContext())
                                            .queryPersistSysLong("Last_Login_User_Id");
                                    boolean switchUser = userId != last_login_user_id;
                                    if (switchUser) {
                                        PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_NAMES", "");
                                        PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_TIME", 0L);
                                        PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_IDS", "");
                                    }

                                    MainActivity.isLogin = true;
                                    // With a target class, a gesture-lock launch whose
                                    // logBeforeUserId equals the new userId asks whether to set a
                                    // new gesture: confirming opens LockRegisterActivity, and
                                    // cancelling, like every other case, opens toClazz with
                                    // RESULT_OK. Without a target only RESULT_OK is set. Every
                                    // path calls finish.
                                    if(null != toClazz) {
                                        if (isGestureLock && logBeforeUserId == userId) { // 要更改手势
                                            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                                                @Override
                                                public void onConfirm() { // 为当前用户重新设置手势密码锁
                                                    Intent intent = new Intent(RelativelyLoginActivity.this, LockRegisterActivity.class);
                                                    intent.putExtra("isGestureLock", isGestureLock);
                                                    startActivityForResult(intent, SettingManager.LockRegisterActivity_ForResult);
                                                    finish();
                                                }

                                                @Override
                                                public void onCancel() {  // 跳转至toClazz
                                                    super.onCancel();
                                                    Intent intent = new Intent(RelativelyLoginActivity.this, toClazz);
                                                    startActivity(intent);
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                }
                                            }, false, "旧的手势密码已被清除，是否重新设置？");

                                        } else {
                                            Intent intent = new Intent(RelativelyLoginActivity.this, toClazz);
                                            startActivity(intent);
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    } else {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                    // 登录积分
                                    if (PreferenceUtil.getInstance(RelativelyLoginActivity.this).queryPersistSysString("HasIntegral").equals("1")){
                                        IntegralObtainUtil.obtainIntegral( RelativelyLoginActivity.this , IntegralObtainUtil.TYPE_OBTAIN_LOGIN);
                                    }
                                } else {
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        // userId is 0 when no attempt has stored a user, for example after a null
                        // response, a result other than "1" or a JSON error; the log then holds
                        // both header sets.
                        if(userId == 0L) {
                            SeuLogUtil.error("Login",MessageFormat.format("login header[{0}] \n get user [{1}]", Arrays.toString(loginHeaders), Arrays.toString(headers)));
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                });
    }

    /**
     * Reads the user's push settings and stores isReceivePushMsg as exitIsReceiveMsg and
     * isVoiceAlert as msgVoiceConfig in per-user preferences. A result other than "1" logs the
     * reason; a missing key throws JSONException, so a response without isVoiceAlert saves only
     * the first value.
     */
    private void getMsgConfig() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(false);
        SeuHttpClient.getClient().post(Urls.GET_MSG_CONFIG, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    JSONObject data = response.getJSONObject("data");
                                    String newIsReceiveVal = data.getString("isReceivePushMsg");
                                    PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("exitIsReceiveMsg", newIsReceiveVal);
                                    String voiceAlert = data.getString("isVoiceAlert");
                                    PreferenceUtil.getInstance(getApplicationContext())
                                            .savePersistUser("msgVoiceConfig", voiceAlert);
                                } else {
                                    String reason = response.getString("reason");
                                    SeuLogUtil.error(getApplicationContext().getClass().getName(),reason);
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                });

    }
    /*
    群组消息免扰
     */
    private void getGmsgConfig() {
        // Loads per-group notice settings and writes one Cluster per group through createOrUpdate;
        // isEnableGroupNotice "1" gives msgToggle 1 and any other value gives 0. A JSON error in
        // one entry ends the loop, and rows already written stay.
        RequestParams gparams = new RequestParams();
        gparams.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GROUP_GET_MSG_CONFIG, gparams,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    JSONArray data = response.getJSONArray("data");
                                    if(data == null) {
                                        return;
                                    }
                                    for(int i=0;i<data.length();i++) {
                                        JSONObject jsonCluster = (JSONObject) data.get(i);
                                        String boxId = jsonCluster.getString("groupId");
                                        String config = jsonCluster.getJSONObject("config").getString("isEnableGroupNotice");
                                        Cluster cluster = new Cluster();
                                        cluster.setBoxId(boxId);
                                        cluster.setMsgToggle(config.equals("1") ? 1 : 0);
                                        try {
                                            DBHelper.getInstance(getApplicationContext()).getClusterDao()
                                                    .createOrUpdate(cluster);
                                        } catch (SQLException e) {
                                            SeuLogUtil.error(e);
                                            e.printStackTrace();
                                        }
                                    }


                                } else {
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                });

    }
    private void saveUserMobile() {
        RequestParams params = new RequestParams();
        // Sends the current user id with the stored device hash; nothing is done with the response
        // beyond the superclass handler.
        params.put("userId", SeuMobileUtil.getCurrentUserId());
        String userSerialNo = SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()) ;
        params.put("mobileId", userSerialNo);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.Save_User_Mobile_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                    }

                });
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        // Called by the observer that initLogin registers through SoftInputUtil.
        this.softState = visible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Darkens an RGB colour toward black by alpha/255 and returns it fully opaque, dropping the
     * input alpha. Example: 0xFF808080 with alpha 51 gives a = 0.8, each channel 128*0.8+0.5 =
     * 102.9, so 102 (0x66), giving 0xFF666666; alpha 255 gives black, and alpha 0 returns the
     * colour unchanged.
     */
    private static int calculateStatusColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * 记录登录过的用户名
     */
    private void saveUserName() {
        // When compareName reports the name is not yet recorded, it is appended to the
        // IS_FIRST_LOGIN list followed by "#". Example: list "alice#" and name "bob" give
        // "alice#bob#".
        String nameBid  = PreferenceUtil.getInstance(activity).queryPersistSysString("bid_user_name");
        boolean  nameContain = SeuMobileUtil.compareName(activity,nameBid);
        if (!nameContain){
            String list  = PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.IS_FIRST_LOGIN);
            list = list + nameBid;
            list = list + "#";
            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.IS_FIRST_LOGIN,list);
        }

    }
    /*
        用户名和密码都不为空时才可点击登录
     */
    private TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String user = userNameView.getText().toString();
            String value = passwordView.getText().toString();
            // Runs after every edit to either field, so the button follows both fields; before any
            // edit the button keeps the state it had from the layout.
            if (user.length()>0 && value.length()>0) {
                loginBtn.setEnabled(true);
            }else{
                loginBtn.setEnabled(false);
            }
        }
    };

    @Override
    public void onRestart() {
        // Instrumentation hooks wrap the lifecycle calls: the begin hook runs before super and the
        // end hook after it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName()); super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName()); super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName()); super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName()); super.onStop();
    }
    public NBSTraceUnit _nbs_trace;
}
