/*
 * Shows a picture action dialog with save and cancel choices, plus delete and send choices that
 * appear only when the intent asks for them. Save downloads the image named by the imgUrl extra on
 * a worker thread and copies it to a file named after the MD5 of the URL. It then reports the file
 * to the media scanner. Send builds a reference chat, either from a stored album picture or from
 * an existing chat, and hands it to DialogRefSelectConvActivity. Delete posts to the server and,
 * when the server confirms, removes the local album picture row and returns RESULT_OK. The id
 * fields that initIntent fills are shared by all three actions.
 */
package com.minonix.iportal.msg.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.RelativelyLoginSudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.ChatPhoto;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DialogSavePicActivity extends RelativelyLoginSudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Filled from intent extras by initIntent and left null when an extra is absent;
     * currentPhotoId keys both the album picture lookup and the delete request.
     */
    private String currentPhotoId;
    private String albumId;
    private String boxId;

    private String chatId;

    /**
     * RadioButtons are used here as plain tap targets; send is shown only for a non-empty boxId
     * and delete only when hasDelete is true.
     */
    private RadioButton savePicture;        // 保存图片
    private RadioButton conceOption;        // 取消
    private RadioButton deleteButton;       // 删除图册中照片
    private RadioButton sendButton;         // 发送照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_photos);

        savePicture = (RadioButton) this.findViewById(R.id.btn_save_pic);
        conceOption = (RadioButton) this.findViewById(R.id.btn_cancel_pic);

        savePicture.setOnClickListener(savePicListener);
        conceOption.setOnClickListener(conceOptionListener);

        deleteButton = (RadioButton) this.findViewById(R.id.btn_delete_pic);
        deleteButton.setOnClickListener(deletePicListener);

        sendButton = (RadioButton) this.findViewById(R.id.btn_send_pic);
        sendButton.setOnClickListener(sendPicListener);

        // initIntent must run after the buttons are found, since it may show deleteButton, and
        // before the boxId check below, which reads the field it sets.
        initIntent();

        // 有boxId时显示发送按钮
        if (boxId != null && boxId.length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Copies extras into fields and leaves a field unchanged when its extra is missing; hasDelete
     * can only show the delete button, and false leaves its visibility as the layout set it.
     */
    private void initIntent() {
        Intent intent = this.getIntent();
        boolean hasDelete = intent.getBooleanExtra("hasDelete", false);
        if (hasDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        if (intent.getStringExtra("currentPhotoId") != null) {
            currentPhotoId = intent.getStringExtra("currentPhotoId");
        }
        if (intent.getStringExtra("albumId") != null) {
            albumId = intent.getStringExtra("albumId");
        }
        if (intent.getStringExtra("boxId") != null) {
            boxId = intent.getStringExtra("boxId");
        }
        if (intent.getStringExtra("chatId") != null) {
            chatId = intent.getStringExtra("chatId");
        }
    }


    /**
     * 保存图片到手机SD空间
     */
    private android.view.View.OnClickListener savePicListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The intent must carry an imgUrl extra; its value is trimmed before use.
            String savePicUrl = DialogSavePicActivity.this.getIntent().getExtras().get("imgUrl").toString().trim();

            // The work runs off the UI thread because Glide's get() blocks until the download
            // finishes; toasts are posted back through runOnUiThread.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            singleThreadExecutor.execute(() -> {
                try {
                    // Naming the file by the MD5 of the URL makes the path deterministic, so
                    // saving the same URL twice hits the exists() check and only shows the
                    // already-saved toast.
                    String fileName = SettingManager.DIALOG_OTHER_APK_PATH + "/" + MdUtil.MD5(savePicUrl) + ".png";
                    File file = new File(fileName);
                    // mkdir creates only the last directory level, so the parent of that directory
                    // has to exist already.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdir();
                    }
                    if (!file.exists()) {
                        if (savePicUrl.startsWith("drawable://")) {
                            FileOutputStream fileOutputStream = null;
                            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.user);
                            try {
                                fileOutputStream = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                fileOutputStream.flush();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Closed in finally so the stream is released even when compress
                                // or flush throws.
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // downloadOnly with SIZE_ORIGINAL returns Glide's cached file of the
                            // unresized source, which SeuUtil.copyFile then copies into the
                            // target; the target keeps its .png name whatever the source format.
                            File fileInCache = Glide.with(DialogSavePicActivity.this)
                                    .load(savePicUrl)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get();
                            SeuUtil.copyFile(fileInCache, file);
                        }
                        // After a new save the file is reported to the media scanner twice, once
                        // as a file and once through the directory action, and the dialog closes;
                        // when the file already exists the dialog stays open.
                        runOnUiThread(() -> toast("图片已成功保存至：" + fileName));
                        scanPhoto(fileName);
                        scanDirAsync(fileName);
                        finish();
                    } else {
                        runOnUiThread(() -> toast("图片已保存过了"));
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    };

    /**
     * Custom action string broadcast by scanDirAsync.
     */
    public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

    // 通过扫描单个文件刷新系统相册
    private void scanPhoto(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = null;
        // On Android N and later a FileProvider content URI is used, with the package name plus
        // .fileprovider as authority; older versions take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            contentUri = Uri.fromFile(file);
        }
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * 通过广播通知系统扫描多媒体文件
     */
    public void scanDirAsync(String dirPath) {
        // Called with the saved file's path, so the URI names that file even though the action is
        // the directory one; it uses the same version split as scanPhoto and broadcasts through
        // the application context.
        Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(dirPath));
        } else {
            uri = Uri.fromFile(new File(dirPath));
        }
        scanIntent.setData(uri);
        getApplicationContext().sendBroadcast(scanIntent);
    }

    /**
     * 删除相册中带的图片
     */
    private android.view.View.OnClickListener deletePicListener = new View.OnClickListener() {

        // The server answers asynchronously, and the dialog stays open until the server confirms
        // the delete.
        public void onClick(View v) {
            deleteAlbumPicNet();
        }
    };

    /**
     * 发送图片到联系人或讨论组
     */
    private android.view.View.OnClickListener sendPicListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Every return path calls onClickEventExit so that the tracing enter and exit stay
            // paired.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            String resId = "";
            String thumbId = "";
            ChatPhoto sendChatPhoto = null;
            String sendChatContent = "";

            // A null or empty chatId means the picture came from a group album, so the message
            // content is rebuilt from the stored album record keyed by currentPhotoId.
            if (chatId == null || chatId.equals("")) {   // 从图册相册进来
                sendChatPhoto = new ChatPhoto();
                try {
                    AlbumPicture ap = DBHelper.getInstance(DialogSavePicActivity.this)
                            .getAlbumPictureDao()
                            .queryForId(currentPhotoId);
                    if (ap == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // picContent holds a GroupPicture as JSON. Its pic id becomes the ChatPic id,
                    // a missing thumb gives an empty thumb id, and both are tagged jpg.
                    GroupPicture gp = ReflectUtil.fromJsonString(ap.getPicContent(), GroupPicture.class);

                    ChatPic cp = new ChatPic();
                    cp.setResId(gp.getPic().getResId());
                    cp.setFormat("jpg");
                    sendChatPhoto.setPic(cp);

                    ChatThumb ct = new ChatThumb();
                    if (gp.getThumb() != null) {
                        ct.setResId(gp.getThumb().getResId());
                    } else {
                        ct.setResId("");
                    }
                    ct.setFormat("jpg");
                    sendChatPhoto.setThumb(ct);

                    sendChatContent = ReflectUtil.toJsonString(sendChatPhoto);

                    // 生成发送对象
                    resId = gp.getPic().getResId();
                    if (gp.getThumb() != null) {
                        thumbId = gp.getThumb().getResId();
                    }
                    // An id that does not already start with ref gets the source id prepended:
                    // currentPhotoId p1 and resId r5 give ref:p1:r5, while ref:p1:r5 stays
                    // unchanged and an empty id stays empty.
                    if (resId.length() > 0 && !resId.startsWith("ref")) {
                        resId = "ref:" + currentPhotoId + ":" + resId;
                    }
                    if (thumbId.length() > 0 && !thumbId.startsWith("ref")) {
                        thumbId = "ref:" + currentPhotoId + ":" + thumbId;
                    }

                } catch (SQLException e) {
                    // A database error is logged and leaves the content and both ids empty; the
                    // click still goes on to build and forward the chat.
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            } else {    // 从聊天会话图册进来
                try {
                    Chat chat = DBHelper.getInstance(DialogSavePicActivity.this)
                            .getChatDao()
                            .queryForId(chatId);
                    if (chat == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // The existing chat content is reused as is; only the ids are rewritten below,
                    // here prefixed with chatId instead of the photo id.
                    sendChatContent = chat.getContent();

                    // 生成发送对象
                    resId = ChatOperationUtil.getResId(chat);
                    thumbId = ChatOperationUtil.getThumbResId(chat);

                    if (resId.length() > 0 && !resId.startsWith("ref")) {
                        resId = "ref:" + chatId + ":" + resId;
                    }
                    if (thumbId.length() > 0 && !thumbId.startsWith("ref")) {
                        thumbId = "ref:" + chatId + ":" + thumbId;
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }

            // refChat builds the outgoing chat from the content, and the ids are applied only when
            // non-empty. The chat is marked SENT and passed to DialogRefSelectConvActivity under
            // the refChat extra, and this dialog is not finished.
            Chat sendChat = ChatOperationUtil.refChat(DialogSavePicActivity.this, sendChatContent, 10);
            if (resId.length() > 0) {
                ChatOperationUtil.setResId(sendChat, resId);
            }
            if (thumbId.length() > 0) {
                ChatOperationUtil.setThumbResId(sendChat, thumbId);
            }
            sendChat.setDeliverStatus(Chat.SENT);

            Intent sendPic = new Intent(DialogSavePicActivity.this, DialogRefSelectConvActivity.class);
            sendPic.putExtra("refChat", sendChat);
            startActivity(sendPic);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 取消操作，则退到上一个activity
     */
    private android.view.View.OnClickListener conceOptionListener = new View.OnClickListener() {

        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Posts currentPhotoId, albumId and boxId to the album photo delete endpoint; all three come
     * from intent extras and may be null when the extras were absent.
     */
    private void deleteAlbumPicNet() {
        RequestParams params = new RequestParams();
        params.put("photoIds", currentPhotoId);
        params.put("albumId", albumId);
        params.put("boxId", boxId);

        SeuHttpClient.getClient().post(Urls.GROUP_DELETE_ALBUM_PHOTO_URL,
                params, new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable e, JSONObject errorResponse) {
                        // Failures are left to the shared handler, and the dialog stays open.
                        super.onFailure(statusCode, headers, e, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jResponse) {
                        if (jResponse != null) {
                            try {
                                String result = jResponse.getString("result");
                                // Only result "1" counts as success. The local t_m_albumpicture
                                // row for the photo is removed, then RESULT_OK is set and the
                                // dialog finishes, even when the local delete failed. Any other
                                // result logs the server's reason.
                                if (result.equals("1")) {
                                    try {
                                        // 移除t_m_albumpicture中本地存储
                                        DBHelper.getInstance(getApplicationContext())
                                                .getAlbumPictureDao().executeRaw("delete from t_m_albumpicture where photoId=?", currentPhotoId);
                                        toast("刪除成功");
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    DialogSavePicActivity.this.setResult(Activity.RESULT_OK);
                                    DialogSavePicActivity.this.finish();
                                } else {
                                    String reason = jResponse.getString("reason");
                                    SeuLogUtil.error(getApplicationContext().getClass().getName(), reason);
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        // The parent handler runs after the local handling, including when the
                        // response is null.
                        super.onSuccess(statusCode, headers, jResponse);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override puts its super call between tracing hooks; keep that order when
     * adding code.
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
}
