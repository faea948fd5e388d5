/*
 * Collects feedback text, optional contact fields and picked images, then posts them to the
 * feedback endpoint. Picked images live in dataList, which the grid adapter reads by reference.
 * Tapping the add tile shows a permission explanation dialog on first use, then opens the picker,
 * whose result under request code 1000 replaces dataList. On submit, sendFeedBack validates input
 * and blocks re-entry through clickable. createFeedBack then zips the images into a temp file,
 * runs a network check when images exist, and calls uploadMethod to send a multipart POST.
 * clickable is set back by a failed network check, a request failure, a cancel and every success
 * callback.
 */
package com.minonix.iportal.mine;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ImageSelectionUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.ZipUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.FullyGridLayoutManager;
import com.minonix.iportal.view.GridSpacingItemNotBothDecoration;
import com.minonix.iportal.view.SkinCornerButton;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
@NBSInstrumented
public class UserFeedBackActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    private EditText feedContentEt;
    private SkinCornerButton subFeedBckTv;
    /**
     * Set false once a submission starts and back to true by the network-check failure and the
     * HTTP callbacks, so repeated taps during a submission return early instead of sending
     * duplicates.
     */
    private boolean clickable = true;
    private EditText phoneNumEt, wechatNumEt, qqNumEt, emailNumEt;//手机号
    private ProgressDialog progressDialog;
    private RecyclerView feedbackAddPhoto;//选择图片
    /**
     * The adapter holds the same dataList instance, so every change to dataList here is followed
     * by notifyDataSetChanged.
     */
    UserFeedBackAddPicAdapter adapter;
    private LinearLayout newFeedbackLayout;//新意见反馈布局
    /**
     * Picked images, shared with the adapter and passed to ImageSelectionUtil.create when the
     * picker is opened.
     */
    List<LocalMedia> dataList = new ArrayList<>();
    private String notAllowFilePemissons = "File";
    /**
     * Preference key set to true once the user confirms the permission explanation dialog.
     */
    private String FilePermissions = "AlertFilePermissions";
    /**
     * Read only in onCreate, so confirming the dialog changes the add-tile path from the next time
     * this screen is created.
     */
    private boolean isFileAlert = false;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_user_feed_back);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("意见反馈");
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start and end tracing calls bracket super.onCreate and initView so the measured span
        // covers the whole setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "UserFeedBackActivity");// 类名
        map.put("eventId", "feedBack");// 事件id
        map.put("value", "意见反馈");
        // Reports an analytics event each time the screen is created, with the class name, event
        // id and label as attributes.
        MobclickAgent.onEventObject(this, "feedBack", map);
        isFileAlert = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(FilePermissions);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        newFeedbackLayout = (LinearLayout) findViewById(R.id.newback_layout);
        phoneNumEt = (EditText) findViewById(R.id.phone_number);
        wechatNumEt = (EditText) findViewById(R.id.wechat_number);
        qqNumEt = (EditText) findViewById(R.id.qq_number);
        emailNumEt = (EditText) findViewById(R.id.email_number);
        feedContentEt = (EditText) findViewById(R.id.feedback_my);
        subFeedBckTv = (SkinCornerButton) findViewById(R.id.submit_feed_back);
        feedbackAddPhoto = findViewById(R.id.feedback_add_photo);// 选择图片 recyclerview

        // The contact section is shown only for the ClientType_suda target; sendFeedBack and
        // uploadMethod use the same check to require and send the phone number.
        if(Urls.TargetType != ConfigConstant.ClientType_suda){//隐藏
            newFeedbackLayout.setVisibility(View.GONE);
        }
        subFeedBckTv.setOnClickListener((v) -> {
            sendFeedBack(v);
        });

        //添加照片布局
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, RecyclerView.VERTICAL, false);
        // The 4-column span matches the adapter, which sizes each cell as a quarter of the screen
        // width minus 64dp.
        feedbackAddPhoto.setLayoutManager(manager);// 每行固定4个
        feedbackAddPhoto.addItemDecoration(new GridSpacingItemNotBothDecoration(4,
                UICommonUtil.dp2px(this, 8), true, false));
        adapter = new UserFeedBackAddPicAdapter(this, dataList);
        feedbackAddPhoto.setAdapter(adapter);
        // A long press asks for confirmation, then removes the image at that adapter position from
        // the shared list and redraws the whole grid.
        adapter.setOnPicLongClickListener((position) -> {
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }, "您确定要移除该图片吗？");
        });
        adapter.setOnAddPicClickListener((position) -> {
            // The add tile is refused only once more than 8 images are held.
            if (dataList.size() > 8) {
                toast("最多只能添加 8 张图片！");
                return;
            }
            // Before the dialog has been confirmed, the explanation is shown first; after that,
            // taps go straight to the picker.
            if(!isFileAlert){
                showFileDialog();
            }else{
                checkStorageManagerPermission();
            }

        });
    }

    /**
     * 权限说明弹框（申请文件存储权限以及相机权限）
     */
    @SuppressLint("InflateParams")
    private void showFileDialog() {
        // Confirming saves the flag and opens the picker; declining closes the whole feedback
        // screen.
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener(){

            @Override
            public void onConfirm() {
                PreferenceUtil.getInstance(activity).savePersistSys(FilePermissions, true);
                checkStorageManagerPermission();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                finish();
            }
        }, false,false, "申请文件存储权限及相机权限用于涉及的图片上传功能","权限申请说明", "允许", "不允许");
    }

    private void checkStorageManagerPermission() {
        // Passes the current list, 8, and 1000 as the request code that onActivityResult checks.
        ImageSelectionUtil.create(UserFeedBackActivity.this, dataList, 8, 1000);
    }

    /**
     * 发表反馈
     *
     * @param v
     */
    private void sendFeedBack(View v) {
        SoftInputUtil.hideSoftInput(v);
        String phoneNumberText = phoneNumEt.getText().toString().trim();
        // The phone number is required only for the ClientType_suda target; other targets go
        // straight to the content check.
        if (Urls.TargetType == ConfigConstant.ClientType_suda && (phoneNumberText == null || phoneNumberText.length() == 0)) {
            toast("手机号不能为空");
            return;
        }
        final String content = feedContentEt.getText().toString().trim();
        // Trimmed content must be 1 to 200 characters long; for example, 201 characters shows the
        // length toast and sends nothing.
        if (content != null && content.length() != 0) {
            if (content.length() > 200) {
                toast("输入的长度超过最大长度");
                return;
            }
        } else {
            toast("内容不能为空");
            return;
        }
        // clickable is checked only after validation, so invalid input still gets its toast while
        // a request is running.
        if (!clickable) {
            return;
        }
        // Cleared before createFeedBack, so a second tap during zipping, the network check or the
        // upload returns early.
        clickable = false;
        createFeedBack(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick leaves dataList as it was.
        switch (resultCode) {
            // 结果回调
            case RESULT_OK:
                // 相册结果回调
                if (requestCode == 1000) {
                    // The returned selection replaces the list as a whole, and the adapter is
                    // refreshed because it reads this same list.
                    dataList.clear();
                    dataList.addAll(PictureSelector.obtainSelectorList(data));
                    adapter.notifyDataSetChanged();
                    Log.e("Mira", "选择图片张数::" + dataList.size());
                    // Logs each picked item's compressed, original, cut and available paths for
                    // debugging.
                    for (int i = 0, len = dataList.size(); i < len; i++) {
                        LocalMedia media = dataList.get(i);
                        Log.e("Mira", "压缩::" + media.getCompressPath());
                        Log.e("Mira", "原图::" + media.getPath());
                        Log.e("Mira", "裁剪::" + media.getCutPath());
                        Log.e("Mira", "是否开启原图::" + media.isOriginal());
                        Log.e("Mira", "原图路径::" + media.getOriginalPath());
                        Log.e("Mira", "真实有效地址：getAvailablePath:" + media.getAvailablePath());
                    }
                }
                break;
        }
    }

    private void createFeedBack(final String content) {
        JSONArray imageUrls = new JSONArray();
        // The zip is written to a fixed temp path, so each submission overwrites the previous
        // file.
        String zipPath = SettingManager.DIALOG_OTHER_APK_PATH + "/" + "tempZipFile.zip";
        ZipOutputStream out = null;
        File zipFile = new File(zipPath);
        File file = zipFile.getParentFile();
        // The parent directory is created first so that FileOutputStream can open the zip file.
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // A failure to open the file is only logged, and the method carries on.
            out = new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        long totalAllImgSize = 0l;
        int totalCount = 0;
        boolean fileChose = false;
        for (LocalMedia media : dataList) {
            // Media with an empty real path are skipped and neither counted nor sized.
            if (TextUtils.isEmpty(media.getRealPath())) {
                continue;
            }
            File img = new File(media.getRealPath());
            // Sums the original file sizes, not the zip size; the total is turned into the size
            // string shown by the network check.
            totalAllImgSize += img.length();
            totalCount++;
            // Entries are numbered by the counter; for example, three usable images become
            // feedback1.jpg, feedback2.jpg and feedback3.jpg.
            ZipUtil.zipFiles(img, out, "", "feedback" + totalCount + ".jpg");
            fileChose = true;
        }

        // The stream is closed before any upload so the zip is complete when uploadMethod opens
        // it.
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        // With at least one image, the upload waits for SeuMobileUtil.checkNet, and a failed check
        // re-enables submit; text-only feedback is uploaded at once.
        if (fileChose) {
            final String sizeStr = SeuUtil.changeBtoKb(totalAllImgSize);
            SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {
                @Override
                public void checkFail() {
                    clickable = true;
                }

                @Override
                public void checkDone() {
                    uploadMethod(true, content, zipFile, imageUrls);
                }
            }, sizeStr);
        } else {
            uploadMethod(false, content, zipFile, imageUrls);
        }
    }

    private void uploadMethod(boolean fileChose, String content, File zipFile, JSONArray imageUrls) {
        RequestParams params = new RequestParams();
        // Contact fields are added only for the ClientType_suda target; content is always sent.
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            params.put("mobilePhone", phoneNumEt.getText().toString().trim());
            params.put("wechat", wechatNumEt.getText().toString().trim());
            params.put("qq", qqNumEt.getText().toString().trim());
            params.put("email", emailNumEt.getText().toString().trim());
        }
        params.put("content", content);
        if (fileChose) {
            try {

                FileInputStream file = null;
                // The zip goes in as a multipart part whose name is the zip's absolute path, with
                // the upload file name feedback.zip; if opening fails, the request is sent without
                // the attachment.
                file = new FileInputStream(zipFile);

                params.put(zipFile.getAbsolutePath(), file, "feedback.zip", "application/zip");
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
        // imageUrls is the array created in createFeedBack, which nothing fills, so its JSON text
        // is an empty array.
        params.put("imageUrls", !(imageUrls instanceof JSONArray) ? imageUrls.toString() : NBSJSONArrayInstrumentation.toString(imageUrls));
        params.setNeedLogin(true);
        RequestHandle requestHandle = SeuHttpClient.getClient().post(Urls.CreateFeedBack_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // The dialog is dismissed and clickable restored so the user can retry after a
                // failed request.
                progressDialog.dismiss();
                super.onFailure(i, headers, throwable, errorResponse);
                clickable = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                clickable = true;
                // Success means result equals "1": a thank-you toast, the text is cleared and the
                // screen closes. Any other value shows a generic toast and logs reason, and a
                // missing key is logged as a JSONException.
                if (response != null && response instanceof JSONObject) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            toast("感谢您的反馈");
                            feedContentEt.getText().clear();
                            finish();
                        } else {
                            toast("意见反馈异常");
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The dialog is dismissed after every success response, whatever its result.
                progressDialog.dismiss();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onCancel() {
                clickable = true;
                super.onCancel();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
        // The progress dialog is created after the post is issued and is given the request handle;
        // the callbacks dismiss it through this field.
        progressDialog = CommonProgressDialog.createCommonProgressDialog(this, progressDialog, "正在提交...", requestHandle);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This hook and the ones below wrap the superclass call in tracing begin/end or start/stop
     * notifications.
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
