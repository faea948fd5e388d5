/*
 * Shows one group notice in a web view, in one of two modes chosen by whether the boxId extra is
 * non-empty. In group mode the page URL is built from boxId and noticeId, and the creator's
 * avatar, name and publish time are shown. Also in group mode, the delete action posts a delete
 * request and, when it succeeds, returns noticeId to the caller with RESULT_OK. Without a boxId,
 * the page comes from a "url" extra and both the creator header and the delete action are hidden.
 */
package com.minonix.iportal.msg.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented public class DialogClusterNoticeDetailActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Page loaded into webView: either built from the detail endpoint or taken unchanged from the
     * intent's "url" extra.
     */
    private String url;

    private SeuWebView webView;

    // view
    private ImageView headView;
    private TextView nameView, remarkView;
    private LinearLayout layout_msg;

    /**
     * Creator details supplied by the caller. They are shown only in group mode.
     */
    private String createrId;
    private String createrName;
    private String createTime;

    /**
     * Group and notice ids. Both are sent by httpDeleteNotice, so deleting depends on the
     * group-mode extras.
     */
    private String boxId;
    private String noticeId;


    @Override protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_group_notice);
    }

    /**
     * The title bar shows a white delete action, and selecting it reaches onMenuItemClick.
     */
    @Override protected void initWidght() {
        super.initWidght();

        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("详情");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        showTitleRes(R.id.delete_white);

    }


    /**
     * A delete tap starts the request, and the base class still receives the item afterwards.
     */
    @Override public boolean onMenuItemClick(MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item, this);
        switch (item.getItemId()) {
            case  R.id.delete_white:
                httpDeleteNotice();
                break;
        }

        boolean onMenuItemClick = super.onMenuItemClick(item);
        NBSActionInstrumentation.onMenuItemClickExit();
        return onMenuItemClick;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        webView = (SeuWebView) findViewById(R.id.msg_group_notice);

        Intent intent = getIntent();
        boxId = intent.getStringExtra("boxId");
        noticeId = intent.getStringExtra("noticeId");

        createrId = intent.getStringExtra("createrId");
        createrName = intent.getStringExtra("createrName");
        createTime = intent.getStringExtra("createTime");

        // A non-empty boxId selects group mode. For example, boxId "g1" and noticeId "n9" give the
        // detail URL followed by "?boxId=g1&noticeId=n9"; the values are appended as given.
        if (boxId != null && boxId.length() > 0) {
            url = Urls.GROUP_QUERY_NOTICE_DETAIL_URL + "?boxId=" + boxId + "&noticeId=" + noticeId;
        } else {
            url = intent.getStringExtra("url");
            // In link mode the delete action is hidden because there is no boxId to send with the
            // request.
            findViewById(R.id.delete_white).setVisibility(View.GONE);
        }

        webView.loadUrl(url);

        headView = (ImageView) findViewById(R.id.msg_group_notice_image);
        nameView = (TextView) findViewById(R.id.msg_group_notice_name);
        remarkView = (TextView) findViewById(R.id.msg_group_notice_remark);

        // Uses the same mode test as above, so the creator header and the delete action are shown
        // or hidden together.
        if (boxId != null && boxId.length() > 0) {
            ShowHeadUtil.getInstance(this).showNormalDetailHead(createrId, headView);
            nameView.setText(createrName);

            Date date = new Date();
            // createTime must be a millisecond count written as a decimal string; a missing or
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            date.setTime(Long.parseLong(createTime));
            remarkView.setText("发布于  " + DateUtil.getDateStr2(date));
        } else {
            headView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            remarkView.setVisibility(View.GONE);
            findViewById(R.id.layout_msg).setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Posts boxId and noticeId to the delete endpoint. A "1" result puts noticeId in the result
     * intent with RESULT_OK and closes the screen. Any other result only logs "reason", and a
     * failure does nothing beyond the base handler, so the screen stays open.
     */
    private void httpDeleteNotice() {
        RequestParams params = new RequestParams();
        params.put("boxId", boxId);
        params.put("noticeId", noticeId);

        SeuHttpClient.getClient().post(Urls.GROUP_DELETE_NOTICE_URL, params,
            new SudyJsonHttpResponseHandler() {

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getString("result").equals("1")) {
                                Intent intent = new Intent();
                                intent.putExtra("noticeId", noticeId);
                                setResult(RESULT_OK, intent);
                                finish();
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

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides from here on only wrap the base calls in the instrumentation
     * library's begin and end hooks.
     */
    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
