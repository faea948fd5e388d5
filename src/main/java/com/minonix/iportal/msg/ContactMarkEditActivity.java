/*
 * Lets the user edit the remark for a contact or a friend, posts it to the server and, on success,
 * writes it to the local database. initView reads remark, userId and fromType from the launching
 * intent. A fromType of "user" selects the contact flow with a 20-character limit; any other
 * value, or none, selects the friend flow with an 8-character limit. The title's right-hand button
 * runs confirmMark, which checks the length and the clickable flag before updateFriendNoteName
 * posts the request. A result of "1" updates the matching local table, returns the trimmed text
 * with RESULT_OK and finishes; meanwhile the TextWatcher keeps the clear icon and the counter in
 * step with the typed text.
 */
package com.minonix.iportal.msg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ContactMarkEditActivity extends SudyActivity {

    private TextView markCountTv;//文本个数

    private ImageView clearIv;

    private String remark = "";
    private EditText markEt;
    private String fromType;
    /**
     * Set once in initView and shared by the initial counter, the watcher's colouring and
     * confirmMark's length check.
     */
    private int maxLength;//最大长度
    /**
     * Sent as userId in the contact flow or friendId in the friend flow, and used as the row id in
     * the local update.
     */
    private long userId = 0;
    private ProgressDialog progressDialog;
    private DBHelper dbHelper = null;
    /**
     * Set to false when a request is sent and set back to true when the request fails or is
     * rejected, so a second tap cannot send a duplicate request.
     */
    private boolean clickable = true;

    /**
     * Fetches the helper on first use, so the database instance is only obtained once a successful
     * response needs to write.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_contact_mark_edit);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("修改备注");
        setTitleBack(true, 0);
        setTitleRightText("确定");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initView, so the measured span
        // includes the view setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        markEt = (EditText) findViewById(R.id.remark_cd_edit);
        clearIv = (ImageView) findViewById(R.id.remark_cd_clear);
        markCountTv = (TextView) findViewById(R.id.remark_cd_count);

        // getExtras() is dereferenced without a null check, so the launching intent must carry
        // extras; remark itself may be absent and come back null.
        Intent intent = getIntent();
        remark = intent.getExtras().getString("remark");
        userId = intent.getExtras().getLong("userId");

        // fromType stays null when the extra is missing, and every later check treats null like
        // the friend flow.
        if (intent.getExtras().getString("fromType") != null)
            fromType = intent.getExtras().getString("fromType");

        // For example, fromType "user" gives 20; "friend", any other value or null gives 8.
        if (fromType != null && fromType.equals("user")) {
            maxLength = 20;
        } else {
            maxLength = 8;
        }
        if (fromType != null && fromType.equals("user")) {
            markEt.setHint(getResources().getString(R.string.tip_contacter_hint));
        } else {
            markEt.setHint(getResources().getString(R.string.tip_friend_hint));
        }
        if (remark != null) {
            markEt.setText(remark);
        }
        // Puts the cursor after any prefilled remark; with a null remark it stays at 0.
        markEt.setSelection(remark == null ? 0 : remark.length());
        markEt.setHorizontallyScrolling(true);
        clearIv.setOnClickListener(v -> markEt.getText().clear());
        // Initial counter, e.g. a 5-character remark in the friend flow shows "5/8"; the watcher
        // takes over from here.
        markCountTv.setText((remark != null ? remark.length() : 0) + "/" + maxLength);
        // The watcher is added after setText, so the prefill does not fire it and the clear icon
        // starts with the visibility the layout gives it.
        markEt.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_rightTv://确定后更新好友备注
                // 修改备注
                confirmMark(v);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * [修改备注]
     *
     * @param v
     */
    private void confirmMark(View v) {
        // The limit is tested on the trimmed text, so leading and trailing spaces do not count,
        // while the full field content is what gets sent.
        SoftInputUtil.hideSoftInput(v);
        if (markEt.getText().toString().trim().length() > maxLength) {
            toast("字数过长");
            return;
        }
        // The length check comes first, so an over-long entry only shows a toast and leaves
        // clickable unchanged for the next attempt.
        if (!clickable) {
            return;
        }
        clickable = false;
        String noteName = markEt.getText().toString();
        updateFriendNoteName(noteName);

    }

    /**
     * [修改备注一次请求]
     */
    private void updateFriendNoteName(final String noteName) {
        RequestParams params = new RequestParams();
        String url = Urls.Update_Friend_By_Id_URL;
        // Contact flow posts remark and userId to AddUserRemark_URL; the friend flow keeps
        // Update_Friend_By_Id_URL and posts noteName and friendId.
        if (fromType != null && fromType.equals("user")) {
            url = Urls.AddUserRemark_URL;
            params.put("remark", noteName);
            params.put("userId", userId);
        } else {
            params.put("noteName", noteName);
            params.put("friendId", userId);
        }
        params.setNeedLogin(true);
        String waiting = getResources().getString(R.string.tip_update_remark_ing);
        // The progress dialog is only created while the activity is not finishing; both callbacks
        // dismiss it only when it exists.
        if (!isFinishing()) {
            progressDialog = CommonProgressDialog.createCommonProgressDialog(this, progressDialog, waiting);
        }
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        // Only a result of "1" counts as success; any other value shows the
                        // failure toast and logs the reason, and a missing key ends in the
                        // JSONException branch, both re-enabling the button.
                        if (response.getString("result").equals("1")) {
                            toast("修改成功");
                            if (fromType != null && fromType.equals("user")) {
                                try {
                                    // Rewrites the remark column of the contact's row in t_m_user;
                                    // a SQLException is logged and the method still goes on to
                                    // return the result to the caller.
                                    getHelper().getUserDao().executeRaw("update t_m_user set remark=? where id=?", noteName, userId + "");
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                            } else {//更新本地数据库
                                // 这里主要提前获取到好友版本号，好友备注最新后，修改好友版本号
                                String param = PreferenceUtil.getInstance(ContactMarkEditActivity.this.getApplicationContext()).queryPersistUserString("friend_list_version");
                                // A stored version such as "3" is saved back as "4"; a missing or
                                // empty value is left as it is.
                                if (param != null && !param.equals("")) {
                                    int version = Integer.parseInt(param);
                                    version++;
                                    // 升级版本号
                                    PreferenceUtil.getInstance(ContactMarkEditActivity.this.getApplicationContext()).savePersistUser("friend_list_version", version + "");
                                }

                                try {
                                    if (noteName == null) {
                                        return;
                                    }
                                    // Updates the friend's row in t_m_friend only after the
                                    // version has been bumped.
                                    getHelper().getFriendDao().executeRaw("update t_m_friend set remark=? where id=?", noteName, userId + "");
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                            }

                            Intent intent = new Intent();
                            // Hands the trimmed text back so the calling screen can show the new
                            // remark.
                            intent.putExtra("remark", markEt.getText().toString().trim());
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            clickable = true;
                            toast("修改失败");
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        clickable = true;
                        toast("修改失败");
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A failed or rejected request re-enables the confirm button. On success the activity
                // finishes instead.
                clickable = true;
            }
        });
    }


    /**
     * Keeps the clear icon and the counter in step with every edit; it counts the raw text, spaces
     * included.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int count = s.toString().length();
            // The clear icon shows only while there is at least one character.
            if (count > 0) {
                clearIv.setVisibility(View.VISIBLE);
            } else {
                clearIv.setVisibility(View.GONE);
            }
            // For example, 10 characters in the friend flow show "内容超过!10/8" in red, while 8 or
            // fewer show plain "n/8" in the normal colour.
            if (count > maxLength) {
                markCountTv.setText("内容超过!" + count + "/" + maxLength);
                markCountTv.setTextColor(ContactMarkEditActivity.this.getResources().getColor(R.color.red_tip));
            } else {
                markCountTv.setText(count + "/" + maxLength);
                markCountTv.setTextColor(ContactMarkEditActivity.this.getResources().getColor(R.color.fun_window_pressed));
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Each lifecycle override only wraps the super call with the instrumentation's begin and end
     * calls.
     */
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
