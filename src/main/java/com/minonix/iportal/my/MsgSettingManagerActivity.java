/*
 * Builds a message settings screen whose rows depend on the persisted snsConfig id list, and keeps
 * up to four toggles in step with the server. onCreate reads snsConfig and receScope from
 * preferences and shows or hides the rows. It then starts getMsgConfig, and getEmailWarn when the
 * email row is shown, and attaches one listener per toggle. Load callbacks set the toggles and
 * persist the server values. Each listener turns the checked state into TYPE_ON or TYPE_OFF and
 * posts it through a set or save method, whose success callback records the value and shows a
 * toast. The first-change flags and isInEmailRequest are shared state that keeps a toggle set by a
 * load response from being posted straight back.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置管理
 */
public class MsgSettingManagerActivity extends SudyActivity {

    private ToggleButton receMsgBtn;
    /**
     * Values posted to the server for a setting, 1 for on and 0 for off, matching the "0"/"1"
     * strings the load responses carry.
     */
    private final int TYPE_ON  = 1;
    private final int TYPE_OFF = 0;
    /**
     * Read from the persisted "receScope" string in onCreate. With 1, the message toggle means
     * only-friends and its checked state is posted as is. With any other value it means accept
     * strangers and the checked state is inverted before posting.
     */
    private int receScope = 0;//消息接收范围
    /**
     * The three *FirstChange flags each swallow exactly one listener call. That is the call fired
     * when a server response sets the toggle, so loading the config does not post the same value
     * back. Each flag is set only where an unchecked toggle gets checked, and the listener clears
     * it on its next call.
     */
    private boolean isMsgFirstChange = false;
    private boolean isPushFirstChange = false;
    private boolean isVoiceFirstChange = false;
    /**
     * Starts true, so the email toggle posts nothing until getEmailWarn's response or failure
     * clears it. When snsConfig lacks ",2," the query is never sent and the flag stays true, but
     * the email row is hidden in that case.
     */
    private boolean isInEmailRequest = true;

    private ToggleButton receEmailBtn;
    private ToggleButton msgExitBtn;
    private ToggleButton msgVoiceBtn;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msgsetting_manage);

        initActionBar();

        // snsConfig is matched by searching for ",n,", so an id only counts with a comma on both
        // sides. For example, ",1,3," shows the message row (1) and the voice row (3), while
        // ",13," matches neither ",1," nor ",3,". Id 2 is the email row and id 4 the push row.
        String  ids = PreferenceUtil.getInstance(this).queryPersistSysString("snsConfig");
        String receScopeStr = PreferenceUtil.getInstance(this).queryPersistSysString("receScope");
        // A missing or empty receScope falls back to 0, the accept-strangers meaning.
        if ( receScopeStr == null || receScopeStr.equals("") ) {
            receScopeStr = "0";
        }
        receScope = Integer.parseInt(receScopeStr);

        LinearLayout receMsgLayout   = (LinearLayout) findViewById(R.id.rece_msg_layout);
        TextView receMsgTv           = (TextView)findViewById(R.id.setting_msg);
        receMsgBtn                   = (ToggleButton)findViewById(R.id.slipBtn_msg);

        LinearLayout receEmailLayout = (LinearLayout) findViewById(R.id.rece_email_layout);
        receEmailBtn                 = (ToggleButton)findViewById(R.id.slipBtn_email);

        LinearLayout msgExitLayout = (LinearLayout) findViewById(R.id.msg_exit_layout);
        msgExitBtn                 = (ToggleButton)findViewById(R.id.msg_exit_slipBtn);

        LinearLayout msgVoiceLayout = (LinearLayout) findViewById(R.id.msg_voice_layout);
        msgVoiceBtn                 = (ToggleButton)findViewById(R.id.msg_voice_slipBtn);

        if (Urls.NeedMsg == 0) {
            receMsgLayout.setVisibility(View.GONE);
        } else {
            receMsgLayout.setVisibility(View.VISIBLE);
        }
        if ( ids.indexOf(",1,") != -1  ) {
            receMsgLayout.setVisibility(View.VISIBLE);
        } else {
            receMsgLayout.setVisibility(View.GONE);
        }

        // Only when id 2 is listed is the email setting queried, which is what eventually clears
        // isInEmailRequest.
        if ( ids.indexOf(",2,") != -1  ) {
            receEmailLayout.setVisibility(View.VISIBLE);
            getEmailWarn();
        } else {
            receEmailLayout.setVisibility(View.GONE);
        }

        if ( ids.indexOf(",3,") != -1  ) {
            msgVoiceLayout.setVisibility(View.VISIBLE);
        } else {
            msgVoiceLayout.setVisibility(View.GONE);
        }

        if ( ids.indexOf(",4,") != -1 ) {
            msgExitLayout.setVisibility(View.VISIBLE);
        } else {
            msgExitLayout.setVisibility(View.GONE);
        }
        // The label follows the same receScope rule as the listener and getMsgConfig, so label,
        // toggle state and posted value must all be changed together.
        if ( receScope == 1 ) {
            receMsgTv.setText("仅接收好友消息");
        } else {
            receMsgTv.setText("接收陌生人消息");
        }

        // The request is asynchronous, so its response reaches the toggles with the listeners
        // below already attached; that is why the first-change flags are needed.
        this.getMsgConfig();

        receMsgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                receMsgBtn.setChecked(isChecked);
                int type;
                // Worked example: with receScope 0 the row reads accept strangers. Checking it
                // gives TYPE_OFF, so isOnlyReceiveFriendMsg=0 is posted, and unchecking posts 1.
                // With receScope 1, checking posts 1.
                if ( receScope == 1 ) {
                    if (isChecked) {
                        type = TYPE_ON;
                    } else {
                        type = TYPE_OFF;
                    }
                } else {
                    if (isChecked) {
                        type = TYPE_OFF;
                    } else {
                        type = TYPE_ON;
                    }
                }

                // Swallows the single callback fired when getMsgConfig checked a toggle that was
                // unchecked; every later change is posted.
                if( isMsgFirstChange ) {
                    isMsgFirstChange = false;
                } else {
                    setOnlyReceiveFriendMsg(type);
                }
            }
        });

        receEmailBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                receEmailBtn.setChecked(isChecked);
                int type;

                if (isChecked) {
                    type = TYPE_ON;
                } else {
                    type = TYPE_OFF;
                }

                // While the email query is outstanding, changes come from getEmailWarn's own
                // setChecked and are not saved.
                if (!isInEmailRequest) {
                    saveEmailWarn(type);
                }
            }
        });

        msgExitBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                msgExitBtn.setChecked(isChecked);
                int type;

                if (isChecked) {
                    type = TYPE_ON;
                } else {
                    type = TYPE_OFF;
                }

                // Same one-shot skip as the message toggle, armed by getMsgConfig from
                // isReceivePushMsg.
                if (isPushFirstChange) {
                    isPushFirstChange = false;
                } else {
                    setIsReceivePushMsg(type);
                }

            }
        });

        msgVoiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                msgVoiceBtn.setChecked(isChecked);
                int type;

                if (isChecked) {
                    type = TYPE_ON;
                } else {
                    type = TYPE_OFF;
                }

                // One-shot skip armed by getMsgConfig from isVoiceAlert.
                if ( isVoiceFirstChange ) {
                    isVoiceFirstChange = false;
                } else {
                    setPushIsVoiceAlert(type);
                }
            }
        });
    }

    /**
     * Replaces the standard action bar with a custom view. The home, logo and title parts are
     * hidden, the bar and its left area are registered for skin backgrounds, the left area closes
     * the screen, and the title is set.
     */
    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();

        //动态添加皮肤资源文件
        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
        TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("消息设置");

        // With bar number 0, the skinned backgrounds are overwritten by the fixed suda_bg color,
        // the back icon becomes red_back, and the title takes actionbar_bg_normal.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ImageView finishRedIcon = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            finishRedIcon.setImageResource(R.drawable.red_back);
            centerText.setTextColor( getResources().getColor(R.color.actionbar_bg_normal) );
            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    /**
     * 获取消息配置
     *
     * result:
     * isOnlyReceiveFriendMsg
     * isReceivePushMsg
     * isVoiceAlert
     */
    private void getMsgConfig() {
        RequestParams params = new RequestParams();
        // Sent with setNeedLogin(false), unlike the five other requests here, which all set it to
        // true.
        params.setNeedLogin(false);

        SeuHttpClient.getClient().post(Urls.GET_MSG_CONFIG, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // Only result "1" updates the toggles. A missing key makes getString throw
                        // JSONException, which is logged and skips every field after it.
                        if (response.getString("result").equals("1")) {
                            JSONObject obj  = response.getJSONObject("data");

                            //消息接收设置
                            String receiveConfig = obj.getString("isOnlyReceiveFriendMsg");
                            // The server value is mapped with the same receScope inversion as the
                            // listener: with receScope 0, a value of 0 checks the accept-strangers
                            // toggle and 1 unchecks it. Only the checking paths arm
                            // isMsgFirstChange, and only when the toggle was unchecked, because
                            // setChecked with an unchanged state fires no listener.
                            if( receScope == 1) {
                                if ( receiveConfig == null || receiveConfig.equals("0") ) {
                                    receMsgBtn.setChecked(false);
                                } else if ( receiveConfig.equals("1") ) {
                                    isMsgFirstChange = !receMsgBtn.isChecked();
                                    receMsgBtn.setChecked(true);
                                }
                            } else {
                                if( receiveConfig == null || receiveConfig.equals("0") ) {
                                    isMsgFirstChange = !receMsgBtn.isChecked();
                                    receMsgBtn.setChecked(true);
                                } else if( receiveConfig.equals("1") ) {
                                    receMsgBtn.setChecked(false);
                                }
                            }

                            //新消息提醒
                            String noticeWarn = obj.getString("isReceivePushMsg");
                            // The raw server value is stored under exitIsReceiveMsg before the
                            // toggle is set; setIsReceivePushMsg writes the same key after a
                            // successful change.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("exitIsReceiveMsg", noticeWarn);
                            if( noticeWarn != null && noticeWarn.equals("1") ) {
                                isPushFirstChange = !msgExitBtn.isChecked();
                                msgExitBtn.setChecked(true);
                            } else {
                                msgExitBtn.setChecked(false);
                            }

                            //语音播报
                            String voiceWarn = obj.getString("isVoiceAlert");
                            // Stored under msgVoiceConfig, the key setPushIsVoiceAlert also
                            // writes.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("msgVoiceConfig", voiceWarn);
                            if( voiceWarn != null && voiceWarn.equals("1") ) {
                                isVoiceFirstChange = !msgVoiceBtn.isChecked();
                                msgVoiceBtn.setChecked(true);
                            } else {
                                msgVoiceBtn.setChecked(false);
                            }

                        } else {
                            // A non-success response carries a reason string, which is only
                            // logged, and the toggles keep their current state.
                            String info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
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
     * 是否只接收好友消息
     */
    private void setOnlyReceiveFriendMsg(final int type) {
        RequestParams params = new RequestParams();
        // type is already inverted for receScope 0, so it is the server's isOnlyReceiveFriendMsg
        // value rather than the checked state.
        params.add("isOnlyReceiveFriendMsg", String.valueOf(type));
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.SET_ONLY_RECEIVE_FRIEND_MSG_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // This setter records the result through SeuMobileUtil.updateUser
                            // under receiveConfig instead of user preferences, and its onFailure
                            // adds no toast of its own.
                            SeuMobileUtil.updateUser("receiveConfig", type);
                            toast("修改成功");
                        } else {
                            String info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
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
     * 是否接收消息推送
     */
    private void setIsReceivePushMsg(final int type) {
        RequestParams params = new RequestParams();
        params.add("isReceivePushMsg", String.valueOf(type));
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.SET_IS_RECEIVE_PUSH_MSG_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures show the network-error toast before the base handler runs.
                toast(getString(R.string.networkerror));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // type + "" stores the same "0" or "1" string form that getMsgConfig
                            // saves from the server.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("exitIsReceiveMsg", type + "");
                            toast("修改成功");
                        } else {
                            String info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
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
     * 设置消息语音提醒
     */
    private void setPushIsVoiceAlert(final int type) {
        RequestParams params = new RequestParams();
        // Posted under pushIsVoiceAlert, while getMsgConfig reads the value back as isVoiceAlert.
        params.add("pushIsVoiceAlert", String.valueOf(type));
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.SET_PUSH_IS_VOICE_ALERT_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                toast(getString(R.string.networkerror));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // Kept under msgVoiceConfig, matching the value getMsgConfig stores on
                            // load.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("msgVoiceConfig", type + "");
                            toast("修改成功");
                        } else {
                            String info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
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
     * 查询电子邮件提醒
     */
    private void getEmailWarn() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.GET_EMAIL_WARN_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Clearing the flag on failure as well lets later user changes be saved even when
                // the current value could not be loaded.
                isInEmailRequest = false;
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Here the null and result checks sit inside the try, and a result other than
                    // "1" is neither logged nor applied.
                    if (response != null) {
                        if (response.getString("result").equals("1")) {
                            JSONObject obj  = response.getJSONObject("data");
                            String emailWarn = obj.getString("emailWarn");
                            // Stored under receiveEmailConfig, the key saveEmailWarn writes after
                            // a successful change.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("receiveEmailConfig", emailWarn);
                            if( emailWarn != null && emailWarn.equals("1") ) {
                                receEmailBtn.setChecked(true);
                            } else {
                                receEmailBtn.setChecked(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                // Cleared only after the setChecked above, so the listener call that setChecked
                // triggers still sees true and does not post the loaded value back.
                isInEmailRequest = false;
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 保存电子邮件提醒
     */
    private void saveEmailWarn(final int type) {
        RequestParams params = new RequestParams();
        // The server takes the new value as type together with act=emailWarn.
        params.add("type", String.valueOf(type));
        params.add("act", "emailWarn");
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.SAVE_EMAIL_WARN_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // Persisted only on result "1", so a failed or rejected save leaves
                            // the stored value unchanged.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("receiveEmailConfig", type + "");
                            toast("修改成功");
                        } else {
                            String info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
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
     * Bound to the left action bar area in initActionBar; tapping it closes this screen.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }

    };
}
