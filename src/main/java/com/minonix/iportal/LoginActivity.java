/*
 * Drives the login screen: it collects a user name and a password or verification code, enables
 * the login button only while both are non-empty, and sends them through LoginService.doLogin. A
 * 200 response stores the name and AESOperator-encrypted credentials, then getLoginedUserFromNet
 * loads the user profile, resets cached column and navigation data, fires three follow-up requests
 * and leaves the screen. That exit goes to toClazz or finishes with RESULT_OK. The userName and
 * password fields are filled by doLogin and reused by onActivityResult when a privacy prompt or
 * info edit returns. The count field, handler and getCodeRunnable run the resend countdown for
 * verification codes. The build constants Urls.TargetType, Urls.UseCode and Urls.MustLogin decide
 * which links appear, whether code login is on and what the back key does.
 */
package com.minonix.iportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.customized.IntegralObtainUtil;
import com.minonix.iportal.customized.JluzhPrivacyTipsActivity;
import com.minonix.iportal.customized.JluzhTermsActivity;
import com.minonix.iportal.customized.SudaFindBackPswActivity;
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
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AESOperator;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.InitUtil;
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
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * The lifecycle overrides at the end of the class wrap their super calls in matching trace
 * begin/end hooks so each phase is timed.
 */
@NBSInstrumented
public class LoginActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Built in loginRequest by CommonProgressDialog.createLoginProgressDialog, which receives the
     * previous instance. It is dismissed by onKeyListener on the back key or by the login
     * callback's onFinish.
     */
    private ProgressDialog progressDialog = null;
    /**
     * 登陆成功后跳转的activity
     */
    private Class<?> toClazz = null;
    private String userName;
    private String password;
    private TextView loginInfo;
    private TextView loginBtn;
    private EditText userNameView;
    private EditText passwordView;
    private TextView forgetPwd;
    private TextView mLuasFindPw;
    private TextView mUseAgreementTv;
    private TextView mPrivacyPolicyTv;
    private TextView mGetCodeTv;
    /**
     * Stays 0 until getLoginedUserFromNet copies the current user id into it. The check near the
     * end of that callback uses 0 to log a failed profile load.
     */
    private long userId = 0;
    /**
     * The three fields below come from intent extras in onCreate. isGestureLock and fromOffline
     * steer exitActivity. isGestureLock and logBeforeUserId decide whether the gesture-lock prompt
     * appears after login.
     */
    private boolean isGestureLock;
    private boolean fromOffline;
    private long logBeforeUserId;

    /**
     * Seconds left in the resend cooldown. 0 means a new code may be requested; getCodeListener
     * sets it to 60 and getCodeRunnable counts it down.
     */
    int count = 0;
    /**
     * Requests a verification code only when the name field is non-empty and no countdown is
     * running; a click during the countdown just logs and returns.
     */
    private View.OnClickListener getCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            userName = userNameView.getText().toString().trim();
            if (null == userName || userName.length() == 0) {
                toast("请输入正确的用户名");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The first tick comes 200 ms after the click and later ticks every 1000 ms. For
            // example, the first tick turns 60 into 59 and shows "(59s) 获取验证码". When count reaches
            // 0 the text becomes "重新获取" and the next click passes this check.
            if (count == 0) {
                Log.e("getCodeListener", "验证码正在发出");
                count = 60;
                handler.postDelayed(getCodeRunnable, 200);
                getCode();
            } else {
                Log.e("getCodeListener", "不能频繁发送验证码");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    Handler handler = new Handler();
    /**
     * Decrements count on each run. It re-posts itself only while count is above 0, so the chain
     * stops by itself at 0.
     */
    Runnable getCodeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("getCode", "getCode" + count);
            count--;
            if (count == 0) {
                mGetCodeTv.setText("重新获取");
                mGetCodeTv.setTextColor(SkinCompatResources.getColor(LoginActivity.this, R.color.primaryColor));
            } else {
                mGetCodeTv.setText("(" + count + "s)" + " 获取验证码");
                mGetCodeTv.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.gray));
                if (handler == null) {
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posts the trimmed name with code "1" to the login URL. On result "1" the returned code is
     * written into the password field, and doLogin later sends it as the password.
     */
    private void getCode() {
        String username = userNameView.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("code","1");
        SeuHttpClient.getClient().post(Urls.MI_Login_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        if (response.getString("result").equals("1")) {
                            String code = response.getString("code");
                            passwordView.setText(code);
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(TAG, "解析json数据失败" + e);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * progressDialog的键盘响应事件
     */
    private DialogInterface.OnKeyListener onKeyListener = (dialog, keyCode, event) -> {
        // Only the key-down half of the back press dismisses the dialog. Returning false leaves
        // the key unconsumed, so default dialog handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            progressDialog.dismiss();
        }
        return false;
    };

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName(getResources().getString(R.string.login));
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleNameColor(getResources().getColor(R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Reports a login page event to analytics before any extras are read.
        Map<String, Object> params = new HashMap<>();
        params.put("className", "LoginActivity");
        params.put("eventId", "login");
        params.put("value", "登录页");
        MobclickAgent.onEventObject(this, "login", params);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // toClass must be a fully qualified class name. If Class.forName fails, toClazz stays null
        // and a successful login takes the setResult/finish branch instead of starting an
        // activity.
        if (bundle != null && bundle.getString("toClass") != null) {
            String str = bundle.getString("toClass");
            try {
                toClazz = Class.forName(str);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }

        isGestureLock = intent.getBooleanExtra("isGestureLock", false);
        fromOffline = intent.getBooleanExtra("fromOffline", false);
        // Compared with the id of the user who logs in, to tell whether the same account came back
        // after a gesture lock.
        logBeforeUserId = intent.getLongExtra("logBeforeUserId", 0);
        this.userNameView = (EditText) this.findViewById(R.id.username_login);
        this.passwordView = (EditText) this.findViewById(R.id.password_login);
        this.forgetPwd = (TextView) this.findViewById(R.id.suda_forget_password);
        mLuasFindPw = (TextView) this.findViewById(R.id.luas_findpw);
        // One watcher serves both fields, so an edit in either one recomputes the button state
        // from both values.
        this.userNameView.addTextChangedListener(tw);
        this.passwordView.addTextChangedListener(tw);
        SeuMobileUtil.showSoftInputFromWindow(this.activity, this.userNameView);
        this.loginInfo = (TextView) this.findViewById(R.id.login_info);
        this.loginInfo.setText(this.getResources().getString(R.string.login_info));
        this.loginBtn = (TextView) this.findViewById(R.id.btn_login);
        this.mUseAgreementTv = (TextView) this.findViewById(R.id.use_agreement_tv);
        this.mPrivacyPolicyTv = (TextView) this.findViewById(R.id.privacy_policy_tv);
        this.mGetCodeTv = (TextView) this.findViewById(R.id.login_code_get);
        // In code-login mode the get-code link is wired up; otherwise it is removed from the
        // layout entirely.
        if (Urls.UseCode == ConfigConstant.UseCode_Need) {
            this.mGetCodeTv.setOnClickListener(getCodeListener);
        } else {
            this.mGetCodeTv.setVisibility(View.GONE);
        }


        // Target-type checks for the forget-password link, the info text and the find-password
        // link run independently, so one build can show several of them.
        if (Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_zyful) {
            forgetPwd.setVisibility(View.VISIBLE);
        }
        if (Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_njppcc) {
            loginInfo.setVisibility(View.GONE);
        } else {
            loginInfo.setVisibility(View.VISIBLE);
        }
        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            mLuasFindPw.setVisibility(View.VISIBLE);
        }
        this.mLuasFindPw.setOnClickListener(v -> {
            Intent i = new Intent(this, LuasFindPassWordActivity.class);
            //登录界面忘记密码 -- fromType:3
            i.putExtra("fromType", 3);
            startActivity(i);
        });
        this.userNameView.setOnEditorActionListener((v, actionId, event) -> {
            // IME action buttons arrive with a null event and are left to default handling. Only
            // hardware or soft Enter key events are consumed, so Enter does nothing on the name
            // field.
            if (event == null) {
                return false;
            }
            int action = event.getKeyCode();
            if (action == KeyEvent.KEYCODE_ENTER) {
                return true;
            } else {
                return false;
            }
        });
        this.loginBtn.setOnClickListener(v -> {
            // The keyboard is hidden before doLogin so it does not cover a toast or the progress
            // dialog.
            SoftInputUtil.hideSoftInput(loginBtn);
            doLogin();
        });
        // 用户协议
        this.mUseAgreementTv.setOnClickListener(v -> {
            Intent intent1 = new Intent(this, LuasServiceActivity.class);
            startActivity(intent1);
        });
        // 隐私政策
        this.mPrivacyPolicyTv.setOnClickListener(v -> {
            Intent intent1 = new Intent(this, JluzhTermsActivity.class);
            startActivity(intent1);
        });

        this.forgetPwd.setOnClickListener(v -> {
            // The suda target has its own recovery screen; every other target that shows this link
            // uses JluzhForgetPwdActivity.
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                Intent i = new Intent(this, SudaFindBackPswActivity.class);
                startActivity(i);
            } else {
                Intent i = new Intent(this, JluzhForgetPwdActivity.class);
                startActivity(i);
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputUsername = userNameView.getText().toString();
            String inputPassword = passwordView.getText().toString();
            // Length checks use the untrimmed text, so a field holding only spaces still enables
            // the button. doLogin trims and rejects it with a toast.
            if (inputUsername.length() > 0 && inputPassword.length() > 0) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
            // When SeuMobileUtil.compareName accepts the typed name, the code link is hidden and a
            // password is asked for. Otherwise a verification code is expected. loginRequest makes
            // the same choice when it sets loginCode.
            if (Urls.UseCode == ConfigConstant.UseCode_Need) {// 验证码登录模式
                if (SeuMobileUtil.compareName(activity, inputUsername)) {
                    mGetCodeTv.setVisibility(View.GONE);
                    SpannableString s1 = new SpannableString("请输入密码");
                    passwordView.setHint(s1);
                } else {
                    mGetCodeTv.setVisibility(View.VISIBLE);
                    SpannableString s1 = new SpannableString("请输入验证码");
                    passwordView.setHint(s1);
                }
            }
        }
    };

    private void doLogin() {
        // The trimmed values are kept in fields because onActivityResult calls loginRequest with
        // them after the privacy screen returns.
        userName = userNameView.getText().toString().trim();
        password = passwordView.getText().toString().trim();
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            toast("请输入正确的用户名或密码");
            return;
        }
        // 未同意过隐私条款的用户先弹出隐私提示
        if (Urls.TargetType == ConfigConstant.ClientType_jluzh){
            // A name gets into this set only after a successful login with the jluzh target. A
            // name that has never logged in therefore always sees the privacy screen first, and
            // the request waits for its result.
            HashSet<String> userNameCache = PreferenceUtil.getInstance(activity).queryPersistSysStringSet("jluzhUserName");
            if (!userNameCache.contains(userName)){
                startActivityForResult(new Intent(this, JluzhPrivacyTipsActivity.class),
                        SettingManager.JluzhPrivacyTipsActivity_FORRESULT);
                return;
            }
        }
        loginRequest(userName, password);
    }

    private void loginRequest(String _userName, String _password) {
        // loginCode 2 marks a password login and 3 a code login. Outside code mode it is always 2.
        if (Urls.UseCode == ConfigConstant.UseCode_Need) {// 验证码登录模式
            if (SeuMobileUtil.compareName(activity, _userName)) {
                SeuMobileUtil.loginCode = 2;
            } else {
                SeuMobileUtil.loginCode = 3;
            }
        } else {
            SeuMobileUtil.loginCode = 2;
        }
        progressDialog = CommonProgressDialog.createLoginProgressDialog(LoginActivity.this, progressDialog);
        progressDialog.setOnKeyListener(onKeyListener);
        // The callbacks below run on the activity and may call finish; onFinish runs after either
        // onSuccess or onFailure.
        LoginService.getInstance().doLogin(_userName, _password, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only an exact 200 moves on to the profile request. Any other success status just
                // ends with the dialog dismissed in onFinish.
                if (statusCode == 200) {
                    // 保存此次登录的用户名
                    PreferenceUtil.getInstance(activity).savePersistSys("bid_user_name", _userName);
                    if (Urls.TargetType == ConfigConstant.ClientType_jluzh){
                        // Read-modify-write of the persisted set: the name is added and the whole
                        // set saved back, so a repeated name leaves it unchanged.
                        HashSet<String> set = PreferenceUtil.getInstance(activity).queryPersistSysStringSet("jluzhUserName");
                        set.add(_userName);
                        PreferenceUtil.getInstance(activity).savePersistSysSet("jluzhUserName", set);
                    }
                    // 加密保存用户名和密码
                    String str = AESOperator.getInstance().encrypt(_userName);
                    PreferenceUtil.getInstance(LoginActivity.this.activity).savePersistSys("userName", str);
                    str = AESOperator.getInstance().encrypt(_password);
                    PreferenceUtil.getInstance(LoginActivity.this.activity).savePersistSys("password", str);
                    // After a kick, stored User rows are wiped before the new profile is fetched,
                    // and the flag is cleared so the wipe happens once.
                    if (MainActivity.isKick == true) {
                        try {
                            TableUtils.clearTable(DBHelper.getInstance(getApplicationContext()).getConnectionSource(), User.class);
                        } catch (SQLException e) {
                            SeuLogUtil.error(e);
                            e.printStackTrace();
                        }
                        MainActivity.isKick = false;
                    }
                    // The login headers are passed only so they can be logged if the profile
                    // cannot be loaded.
                    getLoginedUserFromNet(headers);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                SeuLogUtil.error("doLogin", error + ":" + (headers != null ? Arrays.toString(headers) : headers));
                // On 401 the server reports the reason in response headers, matched by name
                // without regard to case. A missing header stays "", which falls through to the
                // generic failure message.
                if (statusCode == 401) {
                    String loginErrCode = "";
                    String actionUrl = "";
                    String loginErrorText = "";
                    for (Header h : (headers == null ? new Header[0] : headers)) {
                        if ("loginErrCode".equalsIgnoreCase(h.getName())) {
                            loginErrCode = h.getValue();
                        } else if ("actionUrl".equalsIgnoreCase(h.getName())) {
                            actionUrl = h.getValue();
                        } else if ("loginErrorText".equalsIgnoreCase(h.getName())) {
                            loginErrorText = h.getValue();
                        }
                    }
                    if ("20001".equals(loginErrCode)) {
                        toast("用户名或密码错误，请重新输入");
                    } else if ("20003".equals(loginErrCode)) {
                        // Code 20003 with an actionUrl opens an edit page. Its result comes back
                        // in onActivityResult, which may retry the login; without a URL only an
                        // alert is shown.
                        if (actionUrl == null || actionUrl.length() <= 0) {
                            // TODO 此处可能要修改提示信息"请联系管理员或校内网站"
                            AlertDialogUtil.alert(activity, null, LoginActivity.this.getResources().getString(R.string.first_login_error));
                        } else {
                            Intent intent = new Intent(LoginActivity.this, EditLoginInfoActivity.class);
                            intent.putExtra("editUrl", actionUrl);
                            intent.putExtra("title", "修改信息");
                            LoginActivity.this.startActivityForResult(intent, SettingManager.EditLoginInfoActivity_ForResult);
                        }
                    } else if ("20004".equals(loginErrCode)) {
                        toast("该学号/工号已不是在校师生了");
                    } else if ("20005".equals(loginErrCode)) {
                        toast("此账号已禁用");
                    } else if ("20010".equals(loginErrCode)) {
                        // An empty lock text gets a default message. A non-empty one is
                        // URL-decoded as UTF-8, and if decoding throws, the raw header value is
                        // shown.
                        if (loginErrorText == null || loginErrorText.length() == 0) {
                            loginErrorText = "登录账号已锁定，请3分钟后再试一次";
                        } else {
                            try {
                                loginErrorText = URLDecoder.decode(loginErrorText, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                SeuLogUtil.error(e);
                                e.printStackTrace();
                            }
                        }
                        toast(loginErrorText);
                    } else {
                        toast("服务器响应异常，登录失败");
                    }
                } else if (statusCode == 0) {
                    toast("无法连接到服务器,请重试");
                } else if (statusCode == -10) {
                    toast("注册push服务失败,请稍后重试");
                } else if (statusCode == -11) {
                    toast("注册miPush服务失败,请稍后重试");
                } else {
                    toast("服务器响应异常，登录失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Skips dismissing when the activity is already finishing, which the success path
                // may have started.
                if (!LoginActivity.this.isFinishing()) {
                    if (LoginActivity.this.progressDialog != null) {
                        LoginActivity.this.progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced; what back does depends on the build and the
        // intent flags.
        exitActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and data is read without a null check, so any screen
        // returning RESULT_OK here must return an Intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == SettingManager.EditLoginInfoActivity_ForResult) {
                String ret = data.getStringExtra("webViewResult");
                if (ret == null) {
                    return;
                }
                // "success" repeats the whole doLogin, reading the fields again; "reLogin" clears
                // only the password so the name stays filled in.
                if (ret.equals("success")) {// 修改信息并登录成功
                    doLogin();
                } else if (ret.equals("reLogin")) {// 修改信息后并为重新输入密码
                    passwordView.setText("");
                    toast("用户信息变更，请重新登录。");
                }
            } else if (requestCode == SettingManager.JluzhPrivacyTipsActivity_FORRESULT){
                // Agreement skips doLogin and its privacy check and reuses the stored fields. The
                // name joins the agreed set only once this login succeeds.
                if (data.getBooleanExtra("isAgree", false)){
                    loginRequest(this.userName, this.password);
                }else{
                    toast("您暂未同意隐私条款,无法登录账号！");
                }
            }
        }
    }

    // 发送登录页关闭广播后退出
    @Override
    public void finish() {
        // Every path in this class that leaves the screen goes through finish, so this broadcast
        // is sent on success, on back and after the lock prompt alike.
        Intent intent = new Intent("com.minonix.iportal.LoginCast");
        this.sendBroadcast(intent);
        super.finish();
    }

    private void exitActivity() {
        // With MustLogin_Need, back ends the whole process with System.exit(0) instead of
        // returning to a screen without a login.
        if (Urls.MustLogin == ConfigConstant.MustLogin_Need) {
            System.exit(0);
        } else {
            // Except for the zyful target, a screen opened from the gesture lock or offline state
            // reopens MainActivity before closing; offline entry also sets showType 2.
            if (Urls.TargetType != ConfigConstant.ClientType_zyful && (isGestureLock || fromOffline)) {
                if (fromOffline) {
                    MainActivity.showType = 2;
                }
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            this.finish();
        }
    }

    @SuppressWarnings("deprecation")
    public void synCookies(Context context, String url, String cookies) {
        // CookieSyncManager.createInstance must run before getInstance; the cookie string is
        // stored for the given URL in the WebView cookie store and then synced.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookies);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Loads the logged-in user's profile after the login call; the session comes from the HTTP
     * client, since no parameters are sent.
     */
    private void getLoginedUserFromNet(final Header[] loginHeaders) {
        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().post(Urls.Get_Logined_User_URL, params, new SudyJsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // These refresh flags are set before result is checked, so they are raised
                        // even when the server reports a failure.
                        PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshOwner, true);
                        PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNews, true);
                        PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshScience, true);
                        PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNWTContact, true);
                        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isChangeUser, true);
                        PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshApp, true);
                        if (response.getString("result").equals("1")) {
                            String userJson = NBSJSONObjectInstrumentation.toString(response.getJSONObject("data"));
                            User user = SeuMobileUtil.parseUser(userJson);
                            // Returning here, or after the device check below, also skips the
                            // userId log and super.onSuccess at the end of this method.
                            if (user == null) {
                                return;
                            }
                            if (user.getDevice() == null || user.getDevice().isEmpty()) {
                                SeuLogUtil.error("loginuserError", MessageFormat.format("login header[{0}] \n get user [{1}], userjson[{2}]", Arrays.toString(loginHeaders), Arrays.toString(headers), userJson));
                                toast("获取不到用户的设备号");
                                return;
                            }
                            // The device value is stored only when no serial digest exists yet;
                            // saveUserMobile sends this value as mobileId.
                            if (SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()).length() == 0) {
                                SeuMobileUtil.setUserSerialNoMd5(getApplicationContext(), user.getDevice());
                            }
                            // The previous user is cleared before the new JSON is applied, so
                            // getCurrentUserId below returns the new user's id.
                            SeuMobileUtil.clearCurrentUser();
                            SeuMobileUtil.updateUser(userJson);
                            //更新工作台标志
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEED_REFRESH_INDEX",
                                    true);
                            XMPPManager.getInstance().start();

                            //重置栏目排序时间
                            PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, 0L);
                            PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Science_Navigation_Rss_Column_Time, 0L);

                            userId = SeuMobileUtil.getCurrentUserId();

                            //登录成功后，获取消息推送及群组消息通知
                            getMsgConfig();
                            getGmsgConfig();

                            //保存用户user与mobileId
                            saveUserMobile();

                            // First-login records are kept only in code-login mode, where
                            // compareName reads them.
                            if (Urls.UseCode == ConfigConstant.UseCode_Need) {
                                // 保存用户登陆记录,用于判断用户是否第一次登陆
                                saveUserName();
                            }
                            //重置主页栏目更新时间
                            PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time, 0L);
                            PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time, 0L);

                            try {
                                TableUtils.clearTable(DBHelper.getInstance(getApplicationContext()).getConnectionSource(), NavigationRss.class);
                                TableUtils.clearTable(DBHelper.getInstance(getApplicationContext()).getConnectionSource(), ScienceNavigationRss.class);
                            } catch (SQLException e) {
                                SeuLogUtil.error(e);
                                e.printStackTrace();
                            }
                            long lastLoginUserId = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysLong("Last_Login_User_Id");
                            // The new-apps markers are reset only when the id differs from the
                            // stored Last_Login_User_Id, so a repeat login by the same user keeps
                            // them.
                            if (userId != lastLoginUserId) {
                                PreferenceUtil.getInstance(getApplicationContext()).savePersistSys(
                                        "NEW_APPS_NAMES", "");
                                PreferenceUtil.getInstance(getApplicationContext()).savePersistSys(
                                        "NEW_APPS_TIME", 0L);
                                PreferenceUtil.getInstance(getApplicationContext()).savePersistSys(
                                        "NEW_APPS_IDS", "");
                            }
                            MainActivity.isLogin = true;
                            if (toClazz != null) {
                                // The lock prompt appears only when the screen was opened by the
                                // gesture lock and the same account logged back in. Confirm opens
                                // LockRegisterActivity and finishes at once; cancel opens toClazz
                                // as the plain branch does.
                                if (isGestureLock && logBeforeUserId == userId) {
                                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent(LoginActivity.this, LockRegisterActivity.class);
                                            intent.putExtra("isGestureLock", isGestureLock);
                                            startActivityForResult(intent, SettingManager.LockRegisterActivity_ForResult);
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                            super.onCancel();
                                            Intent intent = new Intent(LoginActivity.this, toClazz);
                                            LoginActivity.this.startActivity(intent);
                                            LoginActivity.this.setResult(RESULT_OK);
                                            LoginActivity.this.finish();
                                        }

                                    }, false, new String[]{"旧的手势密码已被清除，是否重新设置？"});
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, toClazz);
                                    LoginActivity.this.startActivity(intent);
                                    LoginActivity.this.setResult(RESULT_OK);
                                    LoginActivity.this.finish();
                                }
                            } else {
                                // Without a target class, a must-login build first moves on to the
                                // main activity; both branches then return RESULT_OK.
                                if (Urls.MustLogin == ConfigConstant.MustLogin_Need) {
                                    new InitUtil(activity).passToMainActivity();
                                }
                                LoginActivity.this.setResult(RESULT_OK);
                                LoginActivity.this.finish();
                            }
                            // Points are requested after finish has been called; finish does not
                            // stop this method, so the call still runs.
                            if (PreferenceUtil.getInstance(LoginActivity.this).queryPersistSysString("HasIntegral").equals("1")) {
                                IntegralObtainUtil.obtainIntegral(LoginActivity.this, IntegralObtainUtil.TYPE_OBTAIN_LOGIN);
                            }
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // userId is a field, so it is 0 only when no profile has been loaded since this
                // screen was created; the headers are logged to help trace that case.
                if (userId == 0) {
                    SeuLogUtil.error("Login", MessageFormat.format("login header[{0}] \n get user [{1}]", Arrays.toString(loginHeaders), Arrays.toString(headers)));
                }
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 获取消息推送
     */
    private void getMsgConfig() {
        RequestParams params = new RequestParams();
        // This request is sent with setNeedLogin(false), unlike the two follow-up requests below.
        params.setNeedLogin(false);
        SeuHttpClient.getClient().post(Urls.GET_MSG_CONFIG, params, new SudyJsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            // Both values are saved per user exactly as the server returns them,
                            // as strings.
                            String exitIsReceivePush = data.getString("isReceivePushMsg");
                            PreferenceUtil.getInstance(
                                    LoginActivity.this.getApplicationContext()).savePersistUser(
                                    "exitIsReceiveMsg", exitIsReceivePush);

                            // 保存声音提示状态
                            String msgVoice = data.getString("isVoiceAlert");
                            PreferenceUtil.getInstance(LoginActivity.this
                                    .getApplicationContext()).savePersistUser(
                                    "msgVoiceConfig", msgVoice);

                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass()
                                    .getName(), reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    private void getGmsgConfig() {
        RequestParams params = new RequestParams();
        // Each entry becomes a Cluster with boxId set to groupId and msgToggle 1 only when
        // isEnableGroupNotice is "1". For example,
        // {"groupId":"g1","config":{"isEnableGroupNotice":"0"}} saves g1 with 0. A failed database
        // write is logged and the loop moves on, while a JSONException stops the remaining
        // entries.
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GROUP_GET_MSG_CONFIG, params,
                new SudyJsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    JSONArray data = response.getJSONArray("data");
                                    if (null == data)
                                        return;
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = (JSONObject) data.get(i);
                                        String groupId = object.getString("groupId");
                                        JSONObject item = object.getJSONObject("config");
                                        String isEnableGroupNotice = item.getString("isEnableGroupNotice");
                                        Cluster cluster = new Cluster();
                                        cluster.setBoxId(groupId);
                                        cluster.setMsgToggle(isEnableGroupNotice.equals("1") ? 1 : 0);
                                        try {
                                            DBHelper.getInstance(getApplicationContext()).getClusterDao().createOrUpdate(cluster);
                                        } catch (SQLException e) {
                                            SeuLogUtil.error(e);
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    String reason = response.getString("reason");
                                    SeuLogUtil.error(TAG, reason);
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    /**
     * Links the current user id with the device digest stored earlier in getLoginedUserFromNet;
     * the response is passed to the base handler only.
     */
    private void saveUserMobile() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        params.put("userId", SeuMobileUtil.getCurrentUserId());
        params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()));
        SeuHttpClient.getClient().post(Urls.Save_User_Mobile_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    // 记录登录过的用户名，用于判断用户是否第一次登陆
    private void saveUserName() {
        // Reads the name saved just before by the login callback. A name that compareName rejects
        // is appended with a "#" separator, so "a#" plus "b" becomes "a#b#", and compareName can
        // then recognise it.
        String userName = PreferenceUtil.getInstance(activity).queryPersistSysString("bid_user_name");
         if (!SeuMobileUtil.compareName(activity, userName)) {
            String firstLogin = PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.IS_FIRST_LOGIN) + userName;
            firstLogin += "#"; // 按照#号分割
            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.IS_FIRST_LOGIN, firstLogin);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These tracing hooks wrap each super call so the trace can time the lifecycle phase that
        // runs between them.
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
        // On start and stop the state monitor is told before super runs, so it can follow when the
        // app moves between foreground and background.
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
