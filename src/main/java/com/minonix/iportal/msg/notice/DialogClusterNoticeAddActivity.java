/*
 * Lets a user compose a notice for the group named by the boxId extra: a subject, a body and an
 * optional picture. Tapping the toolbar's right text runs handleNotice, which checks the lengths.
 * With no picture it calls createNotice at once. With a picture it runs network and quota checks
 * first, then uploadPhoto posts the file and passes the returned resId to createNotice.
 * createNotice posts the notice and hands the built GroupNotice back to the caller. The isClicking
 * flag is shared by every step so that repeated taps are ignored while one send is in progress,
 * and noticeImagePath decides whether the upload step runs.
 */
package com.minonix.iportal.msg.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.GroupNotice;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.publication.SelectArticlePicWindow;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布群公告
 */
@NBSInstrumented public class DialogClusterNoticeAddActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Input fields for the subject and the body. They are read only when the send action runs.
     */
    private EditText subjectView, contentView;

    /**
     * Copies of the inputs taken in handleNotice. createNotice and its response handler read these
     * copies, not the live views, so edits made after tapping send do not change what is posted.
     */
    private String subject = "";
    private String content = "";

    /**
     * Preview of the chosen picture. A tap opens the picker and a long press offers to remove the
     * picture.
     */
    ImageView noticeImage;

    /**
     * Group id from the launching intent. It is sent as-is to the notice endpoint, and with a "b:"
     * prefix to the quota check and to the upload's toUserId.
     */
    private String boxId;

    /**
     * Local path of the picture to upload. An empty value means there is no picture, so
     * handleNotice skips the upload and the notice is posted with an empty picture list.
     */
    String noticeImagePath = "";

    /**
     * Label under the picture. It switches between the add and change prompts to match whether a
     * picture is set.
     */
    TextView editView;

    /**
     * Re-entry guard. It is set once validation passes and cleared on a failed check, a network
     * failure or any server reply, so rapid taps cannot post the same notice twice.
     */
    private boolean isClicking = false;

    @Override protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_group_notice_add);
    }

    /**
     * Sets up the title bar: a back arrow, a white title, and a right-side send text whose clicks
     * reach onClick as R.id.title_rightTv.
     */
    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("添加群公告");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        setTitleRightText("发送");
        setTitleRightTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Only the right title text is handled here; other clicks are left to the base class.
     */
    @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        if (v.getId() == R.id.title_rightTv) {
            handleNotice();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read before any listener is set up, because the send path and the upload both depend on
        // it.
        boxId = intent.getStringExtra("boxId");

        subjectView = (EditText) findViewById(R.id.msg_notice_subject);
        contentView = (EditText) findViewById(R.id.msg_notice_content);
        noticeImage = (ImageView) findViewById(R.id.msg_notice_photo);
        editView = (TextView) findViewById(R.id.msg_notice_photo_edit);

        // The long press asks for confirmation, then restores the placeholder and clears
        // noticeImagePath so the next send skips the upload. Returning true consumes the event so
        // the click listener does not also open the picker.
        noticeImage.setOnLongClickListener((v)->{
           AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
               @Override
               public void onConfirm() {
                   noticeImage.setImageResource(R.drawable.photo_add);
                   noticeImagePath = "";
                   editView.setText("添加照片");
               }
           },"您确定要移除该图片吗？");
           return true;
        });

        // Opens the picture picker. Its result comes back through onActivityResult under
        // PHOTO_SELECTED_WITH_DATA.
        noticeImage.setOnClickListener((v) -> {
            Intent intent2 = new Intent(DialogClusterNoticeAddActivity.this, SelectArticlePicWindow.class);
            startActivityForResult(intent2, SettingManager.PHOTO_SELECTED_WITH_DATA);
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Checks lengths with String.length(): a 4-character subject passes and a 3-character one
     * fails; the subject allows up to 40 characters and the content 15 to 500. A failing check
     * shows a toast and returns before isClicking is set, so the user can correct the text and tap
     * again at once.
     */
    private void handleNotice() {

        if(this.isClicking == true) {
            return ;
        } 
        
        this.subject = subjectView.getText().toString();
        this.content = contentView.getText().toString();

        if (this.subject.length() < 4) {
            toast("标题字数太少");
            return ;
        }

        if (subject.length() > 40) {
            toast("标题字数太多");
            return ;
        }

        if (content.length() < 15) {
            toast("内容字数太少");
            return ;
        }

        if (content.length() > 500) {
            toast("内容字数太多");
            return ;
        }

        // Set only after every length check has passed, so each later path has to clear it again.
        this.isClicking = true;

        // With no picture, an empty resId is passed, which createNotice turns into the pictures
        // value "[]".
        if (noticeImagePath.length()==0) {
            createNotice("");
            return ;
        }

        final File file = new File(noticeImagePath);
        // A size string is built for the network check, while the quota check below receives the
        // raw byte count.
        String filesize = SeuUtil.changeBtoKb(file.length());
        SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {
            @Override
            public void checkDone() {
                // The shared static on SeuMobileUtil gets the same "b:" group prefix the upload
                // uses, and is set before the quota check is called.
                SeuMobileUtil.boxId = "b:"+boxId;
                SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {
                    @Override
                    public void checkDone() {
                        uploadPhoto();
                    }
                    @Override
                    public void checkFail() {
                        // A failed quota check or network check releases the guard so that send
                        // can be tapped again.
                        isClicking = false;
                    }
                });
            }
            @Override
            public void checkFail() {
                isClicking = false;
            }
        }, filesize);

    }

    /**
     * Builds the local GroupNotice and the request from the same fields, so the entity returned on
     * success matches what was sent, plus the server's noticeId. A non-empty resId becomes a
     * one-element array whose "pic" value is itself a JSON string. For example, resId "r1" gives
     * [{"pic":"{\"format\":\"jpg\",\"width\":0,\"height\":0,\"resId\":\"r1\"}"}].
     */
    private void createNotice(String resId)
    {
        final GroupNotice entity = new GroupNotice();
        entity.setContent(content);

        entity.setSubject(subject);
        entity.setIsTop(0);
        // Creation time is the device clock in milliseconds, written as a decimal string.
        entity.setCreateTime(System.currentTimeMillis()+"");
        User user = SeuMobileUtil.getCurrentUser();
        // Without a current user the screen closes without posting anything.
        if(user == null) {
            finish();
            return ;
        }
        entity.setCreaterName(user.getUserName());
        entity.setCreaterId(user.getId()+"");
        // The unread count starts at the group's member count as reported by ClusterUtil.
        entity.setUnReadersCount(ClusterUtil.getClusterMembers(this, boxId));

        if(resId.equals("")) {
            entity.setPictures("[]");
        } else {
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            JSONObject subObj = new JSONObject();
            try {
                subObj.put("format","jpg");
                subObj.put("width", 0);
                subObj.put("height", 0);
                subObj.put("resId", resId);
                obj.put("pic", NBSJSONObjectInstrumentation.toString(subObj));
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            entity.setPictures(NBSJSONArrayInstrumentation.toString(arr));
        }

        RequestParams params = new RequestParams();
        params.put("boxId", boxId);
        params.put("isTop", 0);
        params.put("subject", subject);
        params.put("content", content);
        params.put("pictures", entity.getPictures());

        // On failure only the guard is cleared. On success the guard is also cleared; only a
        // "result" of "1" stores "data" as the notice id, returns the entity under "notice" with
        // RESULT_OK and closes the screen. Any other result logs "reason" and keeps the screen
        // open so the user can send again.
        SeuHttpClient.getClient().post(Urls.GROUP_CREATE_NOTICE_URL, params,
            new SudyJsonHttpResponseHandler() {

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    isClicking = false;
                }

                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    isClicking = false;
                    if (response != null) {
                        try {
                            if (response.getString("result").equals("1")) {
                                toast("创建成功");
                                String noticeId = response.getString("data");
                                entity.setNoticeId(noticeId);

                                Intent intent = new Intent();
                                intent.putExtra("notice", entity);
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

    /**
     * Posts the picture as the multipart "upload" part to the message upload endpoint, addressed
     * from "u:" plus the current user id to "b:" plus the group id. A "1" result passes data.resId
     * on to createNotice; any other reply ends the flow with the guard cleared.
     */
    private void uploadPhoto()
    {
        final File f = new File(noticeImagePath);
        RequestParams params = new RequestParams();
        try {
            params.put("upload", f, "application/octet-stream");
            params.put("format", "jpg");
            params.put("fileName", f.getName());
            params.put("toUserId", "b:" + boxId);
            params.put("fromUserId", "u:" + SeuMobileUtil.getCurrentUserId());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        SeuHttpClient.getClient().post(Urls.MSG_FILE_UPLOAD_URL, params,
            new SudyJsonHttpResponseHandler() {

                @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    isClicking = false;
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    isClicking = false;
                    if (response != null) {
                        try {
                            if (response.getString("result").equals("1")) {
                                JSONObject object = response.getJSONObject("data");
                                String resId = object.getString("resId");
                                // The guard stays set while the notice itself is being posted.
                                isClicking = true;
                                createNotice(resId);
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

    /**
     * Only a RESULT_OK reply from the picker that carries data is used. The "thumbUrl" path feeds
     * the preview, and the "realUrl" path becomes the file to upload on the next send.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {// 选择图片成功
            if (data == null) {
                return;
            }

            String thumbUrl = data.getStringExtra("thumbUrl") != null ? data.getStringExtra("thumbUrl") : null;
            noticeImagePath = data.getStringExtra("realUrl") != null ? data.getStringExtra("realUrl") : null;

            // 填充公告照片的ImageView
            Glide.with(this).load("file:///" + thumbUrl).placeholder(R.drawable.app_icon_bg).error(R.drawable.app_icon_bg).into(noticeImage);
            editView.setText("更改照片");
        }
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
