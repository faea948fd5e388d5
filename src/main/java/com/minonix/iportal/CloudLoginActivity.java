/*
 * Drives the login screen through a chain of asynchronous requests. Each step starts the next from
 * its success callback, so they always run in order. Login validates the fields, authenticates the
 * entered domain, then either offers an app upgrade or fetches the bottom navigation bar config.
 * The bar config is stored and its icons are cached by a background task, whose completion sends
 * the account and password to the login service. A successful login fetches the user record,
 * resets cached state, starts the XMPP connection and opens MainActivity. One progress dialog
 * field is shared across the whole chain, and each failure branch dismisses it.
 */
package com.minonix.iportal;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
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
import com.minonix.iportal.customized.JluzhTermsActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.BottomBar;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.LuasServiceActivity;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.skin.StatusBarUtil;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.BottomBarUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
@NBSInstrumented
public class CloudLoginActivity extends SudyActivity implements DialogInterface.OnKeyListener {

    /**
     * Trace handle declared for the instrumentation hooks. Nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * The account and password fields are read twice: once when validated, and again after icon
     * caching finishes. Edits made while the requests are running reach the login call.
     */
    private EditText mAccountEt;
    private EditText mPasswordEt;
    private EditText mDomainEt;
    private Button mCloudLoginBtn;
    private TextView mUseAgreementTv;
    private TextView mPrivacyPolicyTv;
    /**
     * Set from the current user after a successful user fetch. It is compared with the last stored
     * login id, and it is logged when still zero.
     */
    private long mUserId;
    /**
     * One login progress dialog spans authentication, bar config, icon caching and login. It is
     * rebuilt or reused by CommonProgressDialog on each attempt, and it is reshown when an offered
     * upgrade is declined.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only when a bar config arrives; it is used to wipe the bottom bar table before the
     * new rows are saved.
     */
    private Dao<BottomBar, Long> bottomBarDao;

    /**
     * The layout is set here rather than in onCreate, so the findViewById calls in onCreate depend
     * on the superclass calling this first.
     */
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_cloud_login);
    }

    /**
     * Binds the views and routes all three clickable views to this activity's single onClick
     * handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Sets a white status bar with light mode so that dark status icons stay visible on the
        // white background.
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        mAccountEt = findViewById(R.id.account_et);
        mPasswordEt = findViewById(R.id.password_et);
        mDomainEt = findViewById(R.id.domain_et);
        mCloudLoginBtn = findViewById(R.id.login_cloud_btn);
        mUseAgreementTv = findViewById(R.id.use_agreement_tv);
        mPrivacyPolicyTv = findViewById(R.id.privacy_policy_tv);

        mCloudLoginBtn.setOnClickListener(this);
        mUseAgreementTv.setOnClickListener(this);
        mPrivacyPolicyTv.setOnClickListener(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Dispatches by view id. The enter and exit instrumentation calls bracket every branch,
     * including ids that match no case.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.login_cloud_btn:
                doLogin();
                break;
            case R.id.use_agreement_tv:
                toReadCampusService();
                break;
            case R.id.privacy_policy_tv:
                toReadCampusPrivacy();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 跳转服务协议
     */
    private void toReadCampusService() {
        // Opens the service agreement screen without any extras.
        Intent serviceIntent = new Intent(CloudLoginActivity.this, LuasServiceActivity.class);
        startActivity(serviceIntent);
    }

    /**
     * 跳转隐私政策
     */
    private void toReadCampusPrivacy() {
        // Opens the terms screen for the privacy policy link without any extras.
        Intent jmpPriActivity = new Intent(CloudLoginActivity.this, JluzhTermsActivity.class);
        startActivity(jmpPriActivity);
    }

    /**
     * 执行登录
     */
    private void doLogin() {

        // The keyboard is hidden before validation, so it closes even when a toast rejects the
        // input.
        SoftInputUtil.hideSoftInput(mCloudLoginBtn);
        String account = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty and stops
        // the login here.
        if (account.isEmpty() || password.isEmpty()) {
            ToastUtil.show("请输入正确的用户名或密码");
            return;
        }
        // The domain is checked trimmed here, but toAuthentication sends the untrimmed text.
        if (mDomainEt.getText().toString().trim().isEmpty()) {
            ToastUtil.show("请输入域名");
            return;
        }
        //认证(获取数据)
        toAuthentication();
    }

    /**
     * 认证接口
     */
    private void toAuthentication() {
        // The dialog is stored in the field because every later step and callback dismisses or
        // reshows this same instance.
        progressDialog = CommonProgressDialog.createLoginProgressDialog(this, progressDialog);
        // Routes key events on the dialog to onKey, so the back key can dismiss it.
        progressDialog.setOnKeyListener(this);

        RequestParams params = new RequestParams();
        params.put("domain", mDomainEt.getText().toString());
        params.put("moduleName", "webplus");
        // Only the domain and a fixed module name are posted here; account and password are not
        // sent until loginRequest.
        SeuHttpClient.getClient().post(Urls.WebPlus_Wisdom_Authentication, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Any result other than "1" is treated as an error, with the server's
                            // reason shown. A missing result key throws JSONException and only
                            // prints the stack trace, leaving the dialog showing.
                            if (response.getString("result").equals("1")) {
                                JSONObject data = response.getJSONObject("data");

                                // 解析Config配置
                                SeuMobileUtil.analyzeConfigForWebplus(CloudLoginActivity.this, data);
                                //升级提示
                                JSONObject configObject = data.getJSONObject("config");
                                // Each optional config value defaults to the empty string when its
                                // key is absent, so the checks below never see a missing value.
                                String ANDROID_DOWNLOAD_URL = "";
                                if (configObject.has("AndroidDownloadUrl")) {
                                    ANDROID_DOWNLOAD_URL = configObject.getString("AndroidDownloadUrl");
                                }
                                String ANDROID_NEW_VERSION = "";
                                if (configObject.has("AndroidNewVersion")) {
                                    ANDROID_NEW_VERSION = configObject.getString("AndroidNewVersion");
                                }
                                String ANDROID_FORCE_UPDATE = "";
                                if (configObject.has("AndroidForceUpdate")) {
                                    ANDROID_FORCE_UPDATE = configObject.getString("AndroidForceUpdate");
                                }
                                String AndroidVersioncontent = "";
                                if (configObject.has("AndroidVersioncontent")) {
                                    AndroidVersioncontent = configObject.getString("AndroidVersioncontent");
                                }
                                // JSON null read through getString comes back as the text "null",
                                // so that value counts as no upgrade alongside an empty string.
                                // For example, {"AndroidDownloadUrl":null} goes straight to the
                                // bar config request.
                                if (ANDROID_DOWNLOAD_URL.equals("null")
                                        || ANDROID_DOWNLOAD_URL.equals("")
                                        || ANDROID_DOWNLOAD_URL.isEmpty()) {
                                    //没有升级,继续请求
                                    toInitBottomBarConfig();
                                } else {
                                    // The dialog is hidden before the upgrade prompt. onCancel
                                    // reshows it if the user declines and the flow continues.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    handleUpgrade(ANDROID_DOWNLOAD_URL, ANDROID_NEW_VERSION,
                                            ANDROID_FORCE_UPDATE, AndroidVersioncontent);
                                    return;
                                }

                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // One specific reason text from the server is replaced with a
                                // prompt to check the domain; any other reason is shown unchanged.
                                String reason = response.getString("reason");
                                if (reason.equals("查询结果为空")) {
                                    ToastUtil.show("请输入正确的域名");
                                } else {
                                    ToastUtil.show(reason);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Network or HTTP failure of authentication ends the chain here. The user has
                    // to tap login again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        ToastUtil.show("认证接口请求失败,请重试");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 获取底部导航配置
     */
    private void toInitBottomBarConfig() {
        // Posts an empty parameter set; the server decides the bar layout from the session or URL
        // alone.
        RequestParams requestParams = new RequestParams();
        Log.e("June", "toInitBottomBarConfig: 底部菜单栏地址：" + Urls.URL_BOTTOM_INIT_SERVER);
        SeuHttpClient.getClient().post(Urls.URL_BOTTOM_INIT_SERVER, requestParams, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getString("result").equals("1")) {
                        JSONObject data = response.getJSONObject("data");

                        /**
                         * 保存底部菜单栏配置信息
                         */
                        JSONArray config = null;
                        // A missing config key leaves config null, which skips both the table wipe
                        // and the login step below.
                        if (data.has("config")) {
                            config = data.getJSONArray("config");
                        }
                        // On a result "1" without config, nothing continues the chain and the
                        // dialog is not dismissed in this callback.
                        if (config != null) {
                            try {
                                bottomBarDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getBottomBarDao();
                                // The old rows are deleted with raw SQL before the new items are
                                // saved, so the table holds only this response's bars. A failed
                                // delete is logged and saving still goes ahead.
                                bottomBarDao.executeRaw("delete from t_m_bottom_bar");
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            // Collected in the same order as the config array, so the icon task
                            // downloads icons in that order.
                            List<BottomBar> bottomBars = new ArrayList<>();
                            for (int i = 0; i < config.length(); i++) {
                                JSONObject item = config.getJSONObject(i);
                                BottomBar bottomBar = new BottomBar();
                                // The name doubles as the id, so two items with the same name
                                // share an id when saved.
                                bottomBar.setId(item.getString("name"));
                                bottomBar.setName(item.getString("name"));
                                if (item.has("selectIcon")) {
                                    bottomBar.setSelectIcon(Urls.URL_APP_STORE + item.getString("selectIcon"));
                                }
                                bottomBar.setUnSelectIcon(Urls.URL_APP_STORE + item.getString("icon"));
                                bottomBar.setType(item.getString("type"));
                                // The sort value arrives as a string and must be numeric. For
                                // example, "3" gives sort order 3.
                                bottomBar.setSort(Integer.parseInt(item.getString("sort")));
                                bottomBar.setLink(item.getString("link"));
                                // Each bar is persisted as soon as it is parsed, before the icon
                                // download starts.
                                BottomBarUtil.save(bottomBar);
                                bottomBars.add(bottomBar);
                            }
                            // Passes the list as the single task argument, which CacheIconTask
                            // reads back from objects[0].
                            new CacheIconTask().execute(bottomBars);
                        }
                    } else {
                        // This result branch only shows a toast; unlike onFailure it leaves the
                        // progress dialog up.
                        ToastUtil.show("获取菜单栏配置出错,请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A bar config request failure stops the chain before login and dismisses the shared
            // dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                ToastUtil.show("获取菜单栏配置出错,请重试");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }



    /**
     * 处理升级
     */
    private void handleUpgrade(final String DownloadUrl, final String ProductVersion,
                               final String ForceUpdate, String AndroidVersioncontent) {
        // The prompt text is the version followed by a CRLF and the release notes. With version
        // "2.1" and notes "fixes", it reads as those two lines.
        String ProductVersionMsg = "最新版本：" + ProductVersion + "\r\n" + AndroidVersioncontent;
        AlertDialogUtil.dialog(this, new AlertDialogConfirmListener() {

            @Override
            public void onConfirm() {
                // 确保下载目录存在后下载安装包
                String extPathDir = SettingManager.DIALOG_APK_PATH + "seu_mobile.apk";
                // The APK always goes to the same file name under the dialog path, so each
                // download overwrites the previous one.
                File file = new File(extPathDir);
                File contain = file.getParentFile();
                // The parent directories are created first because the file handler writes
                // straight to this path.
                if (!contain.exists()) {
                    contain.mkdirs();
                }
                // Confirming starts the download only; the login chain is not resumed on this
                // path.
                downloadApk(DownloadUrl, file);
            }

            @Override
            public void onCancel() {
                // Declining the upgrade brings back the progress dialog hidden before the prompt.
                // It then continues with the bar config as if no upgrade had been offered.
                super.onCancel();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The fourth dialog argument below is true only when AndroidForceUpdate is exactly
                // "1".
                toInitBottomBarConfig();
            }
        }, false, ForceUpdate.equals("1"), ProductVersionMsg, "新版本发布啦", "更新", "取消");
    }


    /**
     * 执行登录方法
     *
     * @param account
     * @param password
     */
    private void loginRequest(String account, String password) {
        // Called only from CacheIconTask.onPostExecute, so login always follows a stored bar
        // config and an icon caching pass.
        LoginService.getInstance().doLogin(account, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Only status 200 continues to the user fetch; any other success code falls
                // through to onFinish, which just dismisses the dialog.
                if (statusCode == 200) {
                    // When the kick flag is set, the stored users are wiped and the flag is reset
                    // before loading the new user, so stale user rows do not survive.
                    if (MainActivity.isKick) {
                        try {
                            TableUtils.clearTable(
                                    DBHelper.getInstance(getApplicationContext()).getConnectionSource(), User.class);
                        } catch (SQLException e) {
                            SeuLogUtil.error(e);
                            e.printStackTrace();
                        }
                        MainActivity.isKick = false;
                    }

                    // The login response headers are passed on only so they can be logged if the
                    // user fetch fails.
                    getLoginUserFromNet(headers);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog is dismissed here as well as in onFinish, so it is gone before any
                // toast or follow-up screen appears.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                SeuLogUtil.error("doLogin", error + ":" + (headers != null ? Arrays.toString(headers) : headers));
                // For 401, the error details come only from response headers; a null header array
                // is replaced with an empty one so the loop below still runs.
                if (statusCode == 401) {
                    if (headers == null) {
                        headers = new Header[0];
                    }
                    String loginErrCode = "";
                    String actionUrl = "";
                    String errText = "";
                    // Header names match case-insensitively, and when a name repeats, the last
                    // value wins.
                    for (Header header : headers) {
                        if ("loginErrCode".equalsIgnoreCase(header.getName())) {
                            loginErrCode = header.getValue();
                        } else if ("actionUrl".equalsIgnoreCase(header.getName())) {
                            actionUrl = header.getValue();
                        } else if ("loginErrorText".equalsIgnoreCase(header.getName())) {
                            errText = header.getValue();
                        }
                    }

                    // Each known error code maps to a fixed message; any 401 without a recognised
                    // code gets the generic server error toast.
                    if ("20001".equals(loginErrCode)) {
                        ToastUtil.show("用户名或密码错误，请重新输入");
                    } else if ("20003".equals(loginErrCode)) {
                        // Code 20003 with an action URL opens the edit screen for a result with
                        // request code 5002. Without a URL it shows a first-login alert instead.
                        if (actionUrl != null && actionUrl.length() > 0) {
                            int requestCode = 5002;
                            Intent intent = new Intent(CloudLoginActivity.this, EditLoginInfoActivity.class);
                            intent.putExtra("editUrl", actionUrl);
                            intent.putExtra("title", "修改信息");
                            startActivityForResult(intent, requestCode);
                        } else {
                            AlertDialogUtil.alert(CloudLoginActivity.this, null,
                                    getResources().getString(R.string.first_login_error));
                        }
                    } else if ("20004".equals(loginErrCode)) {
                        ToastUtil.show("该学号/工号已不是在校师生了");
                    } else if ("20005".equals(loginErrCode)) {
                        ToastUtil.show("此账号已禁用");
                    } else if ("20010".equals(loginErrCode)) {
                        // Code 20010 uses a fixed lock message when the header text is empty.
                        // Otherwise it URL-decodes the text as UTF-8, so "a%20b" is shown as "a
                        // b".
                        if (errText == null || errText.length() == 0) {
                            errText = "登录账号已锁定，请3分钟后再试一次";
                        } else {
                            try {
                                errText = URLDecoder.decode(errText, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                SeuLogUtil.error(e);
                                e.printStackTrace();
                            }
                        }
                        ToastUtil.show(errText);
                    } else {
                        ToastUtil.show("服务器响应异常，登录失败");
                    }

                } else if (statusCode == 0) {

                    // Status 0 is handled as no connection; the negative codes -10 and -11 are
                    // mapped to the push registration messages.
                    ToastUtil.show("无法连接到服务器,请重试");

                } else if (statusCode == -10) {

                    ToastUtil.show("注册push服务失败,请稍后重试");

                } else if (statusCode == -11) {

                    ToastUtil.show("注册miPush服务失败,请稍后重试");

                } else {
                    ToastUtil.show("服务器响应异常，登录失败");
                }
            }

            // Runs after both success and failure. It dismisses the dialog unless the activity is
            // already finishing, as it is after MainActivity has been opened.
            @Override
            public void onFinish() {
                super.onFinish();
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * 获取登录用户信息
     *
     * @param loginHeaders 登陆成功返回的头部
     */
    private void getLoginUserFromNet(final Header[] loginHeaders) {
        // Posts an empty request; the server identifies the user from the session set up by the
        // login call.
        RequestParams requestParams = new RequestParams();
        SeuHttpClient.getClient().post(Urls.Get_Logined_User_URL, requestParams, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // 每次重新登录成功，设置各项刷新标记
                        PreferenceUtil.getInstance(CloudLoginActivity.this).savePersistSys(SeuMobileUtil.isRefreshOwner, true);
                        PreferenceUtil.getInstance(CloudLoginActivity.this).savePersistSys(SeuMobileUtil.isRefreshNews, true);
                        PreferenceUtil.getInstance(CloudLoginActivity.this).savePersistSys(SeuMobileUtil.isRefreshNWTContact, true);
                        PreferenceUtil.getInstance(CloudLoginActivity.this).saveCacheSys(SeuMobileUtil.isChangeUser, true);
                        PreferenceUtil.getInstance(CloudLoginActivity.this).savePersistSys(SeuMobileUtil.isRefreshApp, true);

                        // A non-"1" result only logs the reason; no toast is shown and the screen
                        // stays open.
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            Object data = response.getJSONObject("data");
                            // The data object is turned back into JSON text through the
                            // instrumentation helper; both parseUser and updateUser take that
                            // string.
                            String json = (!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) data));
                            User user = SeuMobileUtil.parseUser(json);
                            if (user == null) {
                                return;
                            }

                            // A user without a device value stops the flow here after logging both
                            // header sets and the user JSON.
                            if (user.getDevice() == null || user.getDevice().isEmpty()) {
                                SeuLogUtil.error("loginUserError", MessageFormat.format(
                                        "login header[{0}] \n get user [{1}], userjson[{2}]", Arrays.toString(loginHeaders),
                                        Arrays.toString(headers), json));
                                ToastUtil.show("获取不到用户的设备号");
                                return;
                            }

                            // The device value from the user record is stored only when no serial
                            // hash is stored yet, so an existing value is kept.
                            String deviceno = SeuMobileUtil.getUserSerialNoMd5(CloudLoginActivity.this.getApplicationContext());
                            if (deviceno.length() == 0) {
                                SeuMobileUtil.setUserSerialNoMd5(CloudLoginActivity.this.getApplicationContext(), user.getDevice());
                            }
                            // The current user is cleared before updateUser stores the newly
                            // fetched JSON.
                            SeuMobileUtil.clearCurrentUser();

                            // 更新登录user信息
                            SeuMobileUtil.clearCurrentUser();
                            SeuMobileUtil.updateUser(json);

                            // 设置需要刷新主页标记
                            PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext()).savePersistSys("NEED_REFRESH_INDEX", true);

                            // 启动XMPP连接
                            XMPPManager.getInstance().start();

                            // Resetting both column timestamps to 0 and emptying the stored
                            // navigation columns makes the next screen reload them for this user.
                            PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext())
                                    .saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, 0L);

                            // 用户Id
                            mUserId = SeuMobileUtil.getCurrentUserId();

                            PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext()).saveCacheUser(
                                    SeuMobileUtil.Rss_Main_Column_Time, 0L);
                            try {
                                TableUtils.clearTable(
                                        DBHelper.getInstance(getApplicationContext()).getConnectionSource(),
                                        NavigationRss.class);
                            } catch (SQLException e) {
                                SeuLogUtil.error(e);
                                e.printStackTrace();
                            }

                            // 获取上一个用户登陆Id
                            long LastLoginUserId = PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext())
                                    .queryPersistSysLong("Last_Login_User_Id");

                            // 如果这次登陆用户与上一次用户不是同一个，清掉之前有关应用的内容
                            if (mUserId != LastLoginUserId) {
                                // These keys are reset only when the user id differs from the
                                // stored last login id, so the same user logging in again keeps
                                // them.
                                PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext()).savePersistSys(
                                        "NEW_APPS_NAMES", "");

                                PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext()).savePersistSys(
                                        "NEW_APPS_TIME", 0L);

                                PreferenceUtil.getInstance(CloudLoginActivity.this.getApplicationContext()).savePersistSys(
                                        "NEW_APPS_IDS", "");
                            }
                            // MainActivity opens and this screen finishes; onFinish then skips its
                            // dismiss because isFinishing is true.
                            Intent intent = new Intent(CloudLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error("CloudLoginActivity", reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // Zero here means no user id has been read on this screen, so the headers of both
                // requests are logged.
                if (mUserId == 0) {
                    SeuLogUtil.error("Login",
                            MessageFormat.format("login header[{0}] \n get user [{1}]", Arrays.toString(loginHeaders), Arrays
                                    .toString(headers)));
                }
                // The superclass callback runs last, after all the parsing and navigation above.
                super.onSuccess(statusCode, headers, response);
            }

            // Failure of the user fetch only calls the superclass; the login progress dialog is
            // left to loginRequest's onFinish.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }
        });
    }

    /**
     * 更新新版本
     */
    private void downloadApk(String downloadUrl, final File saveFile) {
        // 显示进度条
        final ProgressDialog mDownloadProgressDialog = new ProgressDialog(this);
        // Starts on a 0–100 scale, but onProgress replaces the max with the total size in
        // kilobytes once bytes arrive.
        mDownloadProgressDialog.setMax(100);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadProgressDialog.setMessage(getResources().getString(R.string.download_tips));
        mDownloadProgressDialog.setIndeterminate(false);
        mDownloadProgressDialog.setCancelable(false);
        mDownloadProgressDialog.setCanceledOnTouchOutside(false);
        mDownloadProgressDialog.show();

        RequestParams requestParams = new RequestParams();
        // The file handler writes the response body into saveFile, and onSuccess receives that
        // file.
        SeuHttpClient.getClient().get(downloadUrl, requestParams, new SudyFileHttpResponseHandler(saveFile) {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                mDownloadProgressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                // The cast to int happens before the division. With totalSize 2,097,152 and
                // bytesWritten 524,288, the bar shows 512 of 2048 kb.
                mDownloadProgressDialog.setMax((int) totalSize / 1024);
                mDownloadProgressDialog.setProgress((int) bytesWritten / 1024);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                mDownloadProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                mDownloadProgressDialog.dismiss();
                // The installer is opened only if the file exists; on failure the dialog closes
                // with no message.
                if (file.exists()) {
                    FileUtil.openApk(CloudLoginActivity.this, file);
                }
            }

        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the back key press (ACTION_DOWN) dismisses the login dialog, so the release does
        // not trigger a second dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            progressDialog.dismiss();
        }
        // Returning false lets the dialog carry on with its default key handling after the
        // dismiss.
        return false;
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The begin and end instrumentation calls surround the superclass call so they time the whole
     * restart.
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


    /**
     * 底部导航栏图片缓存
     */
    class CacheIconTask extends AsyncTask<Object, String, List<BottomBar>> {

        @Override
        protected List<BottomBar> doInBackground(Object... objects) {
            // The single argument is the list built in toInitBottomBarConfig, cast back from the
            // varargs.
            List<BottomBar> bottomBars = (ArrayList) objects[0];
            try {
                // One try surrounds the whole loop, so an exception on one icon skips the rest.
                // The task still returns the list and login still follows.
                for (BottomBar b : bottomBars) {
                    ImageUtil.downImage(b.getSelectIcon());
                    ImageUtil.downImage(b.getUnSelectIcon());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned list is passed to onPostExecute, but login depends only on the text
            // fields.
            return bottomBars;
        }

        @Override
        protected void onPostExecute(List<BottomBar> BottomBars) {
            super.onPostExecute(BottomBars);
            // Runs on the main thread after caching ends, and reads the fields again rather than
            // the values validated in doLogin.
            loginRequest(mAccountEt.getText().toString().trim(),mPasswordEt.getText().toString().trim());
        }
    }


}
