/*
 * Face settings screen with two rows: one opens the agreement page for face enrolment, the other
 * deletes the stored face data. Enrolment needs a logged-in user; without one the login screen
 * opens instead. Deletion asks for confirmation, then posts an empty request to the delete-photo
 * endpoint and shows the server's errorMsg as a toast. onCreate also reports an analytics event;
 * the other lifecycle overrides only add NBS timing hooks.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class FaceSettingActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_face_setting);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("刷脸设置");
        // Unlike the face collection page, a black back icon is passed explicitly.
        setTitleBack(true, R.drawable.nav_back_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The event is sent under the id faceCollect; the map's eventId and value are what
        // separate this screen's event from the collection page's.
        Map<String,Object> map = new HashMap<>();
        map.put("className","FaceCollectionActivity");
        map.put("eventId","FaceSetting");
        map.put("value","刷脸设置");
        MobclickAgent.onEventObject(this,"faceCollect",map);
        RelativeLayout rl = findViewById(R.id.face_app_rl);
        RelativeLayout de = findViewById(R.id.face_app_de);
        // The activity listens to both rows itself, and onClick dispatches on the view id.
        rl.setOnClickListener(this);
        de.setOnClickListener(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.face_app_rl:
                // Repeated taps within NoFastClickUtil's interval are ignored, so a double tap
                // opens one page rather than two.
                if (!NoFastClickUtil.isFastDoubleClick()) {
                    // A null current user means nobody is logged in, so the login screen opens;
                    // this code does not open the agreement page after login.
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        startActivity(new Intent(activity, FaceAgreeActivity.class));
                    } else {
                        SeuMobileUtil.startLoginActivity(activity);
                    }
                }
                break;
            case R.id.face_app_de:
                // Nothing is deleted until the user confirms; closing the dialog only runs the
                // default onCancel.
                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                    @Override
                    public void onConfirm() {
                        deleteFace();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }
                }, false, "您将删除人脸识别数据，删除后将无法通过人脸识别设备进入校园或图书馆。", "提示", "确定", "关闭");
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Posts an empty parameter set to Urls.Byau_Delete_Photo through the shared SeuHttpClient; the
     * callbacks below run when the response arrives, after deleteFace has returned.
     */
    private void deleteFace() {

        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().post(Urls.Byau_Delete_Photo, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("jyang", "onFailure" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null body is ignored without any message.
                if (response != null) {
                    try {
                        Log.e("jyang", "onSuccess" + response.toString());
                        // Both branches toast errorMsg, so resultCode "1" and any other value look
                        // the same to the user; {"resultCode":"0","errorMsg":"x"} shows "x". A
                        // body missing resultCode or errorMsg throws JSONException, which is only
                        // logged.
                        if (response.getString("resultCode").equals("1")) {
                            FaceSettingActivity.this.toast(response.getString("errorMsg"));
                        } else {
                            FaceSettingActivity.this.toast(response.getString("errorMsg"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key events pass straight through to SudyActivity.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call in NBS timing hooks.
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
