/*
 * Activity that shows and edits a signed-in user's message-notification settings. initView reads
 * the persisted "snsConfig" and "receScope" strings, picks which setting rows are visible and
 * labels the scope, then starts server reads (getMsgConfig always, getEmailWarn only for the email
 * row). Those reads set the switches with setCheckedNoEvent, so loading a value never posts it
 * back. Each switch's listener posts the new value to its own endpoint, and a "result" of "1"
 * stores it locally and shows a toast. The receiverScope field is shared state: it decides how the
 * server's friends-only flag maps onto the switch and back.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.minonix.iportal.ui.SwitchButton;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置
 */
@NBSInstrumented
public class MsgSettingActivity extends SudyActivity {
    /**
     * Not read anywhere in this class; declared alongside the NBSInstrumented annotation.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Assigned in initView before any request is started, so the response handlers that reference
     * them always find them set.
     */
    private SwitchButton msgExitBtn, receiverMsgBtn, receiverEmailBtn, msgVoiceBtn;
    /**
     * The server and the local preferences get these as the strings "1" and "0" via
     * String.valueOf.
     */
    private final int TYPE_ON = 1;
    private final int TYPE_OFF = 0;
    /**
     * Stays TYPE_OFF until initView parses "receScope". It flips the meaning of receiverMsgBtn,
     * both when it is loaded and when it is toggled.
     */
    private int receiverScope = TYPE_OFF;

    @Override
    protected void setRootView() {
        super.setRootView();
        // initView finds its views with findViewById, so this layout must be in place before
        // initView runs.
        setContentView(R.layout.activity_msg_setting);

    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("消息提醒设置");
        setTitleBack(true, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with activityCreateEndIns at the end of the method, so the traced span covers
        // super.onCreate, the analytics event and initView.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> mapMsg_ = new HashMap<String, Object>();
        mapMsg_.put("className", "MsgSettingActivity");
        mapMsg_.put("eventId", "msgSet");
        mapMsg_.put("value", "消息设置");
        // Sends the analytics event once per creation of this screen, with the class name, event
        // id and label in the attribute map.
        MobclickAgent.onEventObject(activity, "msgSet", mapMsg_);
        // Runs after super.onCreate, so the widgets from activity_msg_setting can be looked up.
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // snsConfig is a comma-delimited list of channel codes. Each code is matched with commas
        // on both sides, so ",1," does not match inside ",11,".
        String snsConfig=PreferenceUtil.getInstance(this).queryPersistSysString("snsConfig");//设置推送方式
        String receScope=PreferenceUtil.getInstance(this).queryPersistSysString("receScope");//设置消息范围
        // A missing or empty value falls back to "0", that is TYPE_OFF. Any other non-numeric text
        // makes Integer.parseInt throw.
        if(receScope==null||receScope.equals("")){
            receScope="0";
        }
        receiverScope=Integer.parseInt(receScope);

        LinearLayout receiverMsgLayout = (LinearLayout) findViewById(R.id.rece_msg_layout);
        TextView settingMsgTextView = (TextView) findViewById(R.id.setting_msg);
        receiverMsgBtn = (SwitchButton) findViewById(R.id.slipBtn_msg);

        LinearLayout receiverEmailLayout = (LinearLayout) findViewById(R.id.rece_email_layout);
        receiverEmailBtn = (SwitchButton) findViewById(R.id.slipBtn_email);

        LinearLayout msgExitLayout = (LinearLayout) findViewById(R.id.msg_exit_layout);
        msgExitBtn = (SwitchButton) findViewById(R.id.msg_exit_slipBtn);

        //语音提醒开关
        LinearLayout msgVoiceLayout = (LinearLayout) findViewById(R.id.msg_voice_layout);
        msgVoiceBtn = (SwitchButton) findViewById(R.id.msg_voice_slipBtn);

        if (Urls.NeedMsg == 0) {
            receiverMsgLayout.setVisibility(View.GONE);
        } else {
            receiverMsgLayout.setVisibility(View.VISIBLE);
        }

        // This check sets the message row's visibility whatever the NeedMsg branch above chose;
        // only the later SendMsg check can still hide it. Example: ",1,3," shows the message and
        // voice rows and hides the email and exit rows.
        if(snsConfig.indexOf(",1,")!=-1){
            receiverMsgLayout.setVisibility(View.VISIBLE);
        }else{
            receiverMsgLayout.setVisibility(View.GONE);
        }
        if(snsConfig.indexOf(",2,")!=-1){
            receiverEmailLayout.setVisibility(View.VISIBLE);
            // Only fetched when the email row is listed, so receiverEmailBtn is synced from the
            // server only in that case.
            getEmailWarn();
        }else{
            receiverEmailLayout.setVisibility(View.GONE);
        }
        if(snsConfig.indexOf(",3,")!=-1){
            msgVoiceLayout.setVisibility(View.VISIBLE);
        }else{
            msgVoiceLayout.setVisibility(View.GONE);
        }
        if(snsConfig.indexOf(",4,")!=-1){
            msgExitLayout.setVisibility(View.VISIBLE);
        }else{
            msgExitLayout.setVisibility(View.GONE);
        }

        //设置消息范围
        if (receiverScope == TYPE_ON) {
            settingMsgTextView.setText("仅接收好友消息");
        } else {
            settingMsgTextView.setText("接收陌生人消息");
        }

        // Asynchronous: the switches keep their layout defaults until the response arrives and
        // getMsgConfig sets them.
        getMsgConfig();
        // 如果没有开通消息平台。将组件隐藏
        if (Urls.SendMsg == ConfigConstant.SendMsg_NotNeed) {
            receiverMsgLayout.setVisibility(View.GONE);
        }

        // 如果没有开通消息平台。短邮类型不为201将组件隐藏
        if (Urls.SendMsg == ConfigConstant.SendMsg_NotNeed && Urls.TargetType != ConfigConstant.ClientType_seu) {
            receiverEmailLayout.setVisibility(View.GONE);
        }


        //消息的接收范围绑定
        receiverMsgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The sent value is the checked state, inverted when the scope is TYPE_OFF.
                // Example: with receiverScope 0, turning the switch on sends 0 and turning it off
                // sends 1; with receiverScope 1, on sends 1.
                int isOnlyReceiveFriendMsg = TYPE_OFF;
                if (isChecked == true) {
                    if (receiverScope == TYPE_ON) {//设置消息为仅接收好友消息
                        isOnlyReceiveFriendMsg = TYPE_ON;
                    } else {
                        isOnlyReceiveFriendMsg = TYPE_OFF;
                    }
                } else {
                    if (receiverScope == TYPE_ON) {
                        isOnlyReceiveFriendMsg = TYPE_OFF;
                    } else {
                        isOnlyReceiveFriendMsg = TYPE_ON;
                    }
                }
                //设置是否仅仅接收好友消息
                setOnlyReceiveFriendMsg(isOnlyReceiveFriendMsg);
            }
        });
        //邮件接收绑定
        receiverEmailBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // Only user toggles reach here, because getEmailWarn sets this switch with
                    // setCheckedNoEvent.
                    saveEmailWarn(TYPE_ON);
                } else {
                    saveEmailWarn(TYPE_OFF);
                }

            }
        });

        msgExitBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // The checked state maps directly to 1 or 0, with no dependence on
                    // receiverScope.
                    setIsReceivePushMsg(TYPE_ON);
                } else {
                    setIsReceivePushMsg(TYPE_OFF);
                }

            }
        });


        //消息语音提醒绑定
        msgVoiceBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    // As with the other switches, loads from getMsgConfig bypass this listener, so
                    // only user toggles post.
                    setPushIsVoiceAlert(TYPE_ON);
                } else {
                    setPushIsVoiceAlert(TYPE_OFF);
                }

            }
        });
    }

    /**
     * 设置推送语音提醒
     */
    private void setPushIsVoiceAlert(final int type) {
        // Posts the flag as a login-requiring request. A network failure shows the network-error
        // toast. On success a "result" of "1" stores the value under "msgVoiceConfig", and any
        // other result shows the server's "reason". A null body shows nothing. A body without
        // "result" throws JSONException, which is logged with no toast.
        RequestParams params = new RequestParams();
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
                        String info = null;
                        if (response.getString("result").equals("1")) {
                            info = "设置成功";
                            // Stored only after the server accepts it, so "msgVoiceConfig" follows
                            // confirmed values; getMsgConfig also writes this key.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("msgVoiceConfig", "" + type);
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
                        }
                        toast(info);
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The base handler is called after the local handling, on every path, including a
                // null body and a caught JSONException.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }


    /**
     * 退出是否接受消息
     */
    private void setIsReceivePushMsg(final int type) {
        // Same request and response pattern as setPushIsVoiceAlert, but for the "isReceivePushMsg"
        // parameter and the "exitIsReceiveMsg" key.
        RequestParams params = new RequestParams();
        params.add("isReceivePushMsg", String.valueOf(type));
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.SET_IS_RECEIVE_PUSH_MSG_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                toast(getString(R.string.networkerror));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String info = null;
                        if (response.getString("result").equals("1")) {
                            info = "设置成功";
                            // getMsgConfig also writes this key, from the server's
                            // "isReceivePushMsg" field.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("exitIsReceiveMsg", "" + type);
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
                        }
                        toast(info);
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }


    /**
     * Posts the email-alert flag as "type" with "act" set to "emailWarn". Unlike the voice and
     * exit settings, a network failure shows no toast, only the base handler's behaviour.
     */
    private void saveEmailWarn(final int type) {
        RequestParams params = new RequestParams();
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
                        String info = null;
                        if (response.getString("result").equals("1")) {
                            info = "设置成功";
                            // getEmailWarn writes the same "receiveEmailConfig" key with the
                            // server's raw string.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("receiveEmailConfig", "" + type);

                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);
                        }
                        toast(info);
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * The value posted is already adjusted for receiverScope by the listener. A rejected result
     * toasts the "reason", and a network failure shows nothing extra.
     */
    private void setOnlyReceiveFriendMsg(final int type) {
        RequestParams params = new RequestParams();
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
                        String info=null;
                        if (response.getString("result").equals("1")) {
                            info = "设置成功";
                            // Unlike the other setters, a confirmed value goes to
                            // SeuMobileUtil.updateUser under "receiveConfig" rather than to
                            // PreferenceUtil.
                            SeuMobileUtil.updateUser("receiveConfig", type);
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), info);

                        }
                        toast(info);
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Reads the current email-alert flag with a login-requiring request. A non-"1" result, a null
     * body and a network failure all leave the switch untouched.
     */
    private void getEmailWarn() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GET_EMAIL_WARN_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            String emailWarn = data.getString("emailWarn");
                            // The raw server string is stored before the switch is set, so a value
                            // other than "0" or "1" is kept as received.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("receiveEmailConfig", emailWarn);
                            // Only "1" checks the switch; any other value, including "0", clears
                            // it.
                            if (emailWarn != null && emailWarn.equals("1")) {
                                // setCheckedNoEvent keeps the listener from posting the loaded
                                // value straight back to saveEmailWarn.
                                receiverEmailBtn.setCheckedNoEvent(true);
                            } else {
                                receiverEmailBtn.setCheckedNoEvent(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

    //获取当前消息设置
    private void getMsgConfig() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GET_MSG_CONFIG, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            String isOnlyReceiveFriendMsg = data.getString("isOnlyReceiveFriendMsg");
                            // Inverse of the receiverMsgBtn listener's mapping. Example: with
                            // receiverScope 0 and a server value of "0", the switch is checked,
                            // and unchecking it then posts 1.
                            if(receiverScope==TYPE_ON) {//只接受好友消息
                                if (isOnlyReceiveFriendMsg == null || isOnlyReceiveFriendMsg.equals("0")) {
                                    receiverMsgBtn.setCheckedNoEvent(false);
                                } else if (isOnlyReceiveFriendMsg.equals("1")) {
                                    receiverMsgBtn.setCheckedNoEvent(true);
                                }
                            }else{//陌生人消息
                                if (isOnlyReceiveFriendMsg == null || isOnlyReceiveFriendMsg.equals("0")) {
                                    receiverMsgBtn.setCheckedNoEvent(true);
                                } else if (isOnlyReceiveFriendMsg.equals("1")) {
                                    receiverMsgBtn.setCheckedNoEvent(false);
                                }
                            }

                            String isReceiveMsg = data.getString("isReceivePushMsg");
                            // Stored before the check below, so even an unexpected value is saved
                            // as sent.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("exitIsReceiveMsg", isReceiveMsg);
                            if (isReceiveMsg != null && isReceiveMsg.equals("1")) {
                                msgExitBtn.setCheckedNoEvent(true);
                            } else {
                                msgExitBtn.setCheckedNoEvent(false);
                            }
                            String isVoiceAlert = data.getString("isVoiceAlert");//0:不提醒;1 提醒
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("msgVoiceConfig", isVoiceAlert);
                            // Only "1" checks the voice switch; any other value, including "0",
                            // clears it.
                            if (isVoiceAlert != null && isVoiceAlert.equals("1")) {
                                msgVoiceBtn.setCheckedNoEvent(true);
                            } else {
                                msgVoiceBtn.setCheckedNoEvent(false);
                            }
                        } else {
                            // A rejected read is only logged; no toast is shown and the switches
                            // stay as they were.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates straight to the base class, so key handling matches SudyActivity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart trace begins before super.onRestart and ends after it, so the base class
        // work is measured.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // Same bracketing as onRestart, around super.onResume.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told the activity started before super.onStart, and the start trace
        // closes after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop before delegating, matching the started call in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
