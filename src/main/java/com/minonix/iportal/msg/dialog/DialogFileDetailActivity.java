/*
 * Shows a file from a one-to-one chat or from a group, and lets the user download, cancel, open or
 * forward it. The input is either a ChatDocument ("doc") or a GroupFile ("file") from the intent
 * extras, and every branch picks the chat path when doc is non-null. initView derives the
 * FileState key msgResId, the download URL and the local path. checkFileExist then sets
 * hasDownload and downLoading from saved state, file size or the sender's original file, and
 * initDownloadState binds the button to match. Downloads run through FileDownMngr under the task
 * id chatId, and a listener registered only while resumed updates progress and rebinds the button
 * on success.
 */
package com.minonix.iportal.msg.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.db.msg.GroupFile;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

//详情
@NBSInstrumented
public class DialogFileDetailActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * True once a complete local copy exists or the user's own original file is found;
     * initDownloadState uses it to choose between the open action and the download action.
     */
    private boolean hasDownload = false;
    /**
     * True when a partial file exists or a progress event has arrived; it turns the download
     * button into a cancel button.
     */
    private boolean downLoading = false;

    private ImageView picView;
    private LinearLayout otherLayout;
    private ImageView headView;
    private TextView nameView;
    TextView downloadOpenView;
    private TextView transmitView;

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Exactly one of doc and file is expected to be set; doc is checked first everywhere.
     */
    private ChatDocument doc;
    private GroupFile file;
    private String format;
    private long length;
    private String chatId;
    private Chat chat;
    private String filePath;
    /**
     * Starts as filePath plus the base name, but checkFileExist may point it at the sender's
     * original file, and downloadFile replaces it with the renamed target.
     */
    private String localPath;
    private String docName;
    /**
     * Key under which FileState records the download state and saved file name for this file.
     */
    private String msgResId;
    private String downloadUrl;
    private RequestOptions photoOptions;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_file_normal);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("文件预览");
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "DialogFileDetailActivity");
        map.put("eventId", "fileDetailA");
        map.put("value", "会话文件详情");
        MobclickAgent.onEventObject(this.activity, "fileDetailA", map);
        Intent intent = getIntent();
        this.chatId = intent.getStringExtra("chatId");
        Bundle bundle = intent.getExtras();
        // Whichever of these extras is null decides the chat or group branch for the rest of the
        // screen.
        this.doc = (ChatDocument) bundle.get("doc");
        this.file = (GroupFile) bundle.get("file");
        this.picView = findViewById(R.id.msg_file_pic);
        this.otherLayout = findViewById(R.id.msg_file_other);
        this.headView = findViewById(R.id.msg_file_head);
        this.nameView = findViewById(R.id.msg_file_name);
        this.downloadOpenView = findViewById(R.id.msg_file_download_open);
        this.transmitView = findViewById(R.id.msg_file_transmit);
        this.progressBar = findViewById(R.id.msg_dialog_detail_file_download_process);
        this.progressText = findViewById(R.id.msg_dialog_detail_file_download_text);
        // The forward handler builds a chat that references the file and hands it to the
        // conversation picker.
        this.transmitView.setOnClickListener(v -> {
            Chat refChat;
            if (DialogFileDetailActivity.this.doc != null) {
                ChatFile chatFile = doc.getFile();
                // The resource id becomes "ref:<chatId>:<resId>", for example "abc" in chat "c1"
                // becomes "ref:c1:abc"; ids already starting with "ref" are left as they are, so
                // an id is not prefixed twice.
                if (chatFile.getResId() != null && chatFile.getResId().length() > 0 && !chatFile.getResId().startsWith("ref")) {
                    chatFile.setResId("ref:" + chatId + ":" +chatFile.getResId());
                }
                refChat = ChatOperationUtil.refChat(getApplicationContext(), ReflectUtil.toJsonString(doc), 12);
                try {
                    DialogFileDetailActivity.this.chat = DBHelper.getInstance(getApplicationContext()).getChatDao().queryForId(chatId);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                // The forwarded chat copies the deliver status of the stored chat row, or 3 when
                // no row is found for chatId.
                refChat.setDeliverStatus(DialogFileDetailActivity.this.chat == null ? 3 : DialogFileDetailActivity.this.chat.getDeliverStatus());
            } else {
                // A group file is wrapped in a new ChatDocument so both branches forward the same
                // JSON shape; its status is set to Chat.SENT.
                ChatDocument chatDocument = new ChatDocument();
                ChatFile chatFile = file.getFile();
                if (chatFile.getResId().length() > 0 && !chatFile.getResId().startsWith("ref")) {
                    chatFile.setResId("ref:" + chatId + ":" + chatFile.getResId());
                }
                chatDocument.setFile(chatFile);
                chatDocument.setName(file.getName());
                refChat = ChatOperationUtil.refChat(getApplicationContext(), ReflectUtil.toJsonString(chatDocument), 12);
                refChat.setDeliverStatus(Chat.SENT);
            }
            Intent refIntent = new Intent(getApplicationContext(), DialogRefSelectConvActivity.class);
            refIntent.putExtra("refChat", refChat);
            startActivity(refIntent);
        });
        // Runs after all views are bound, because initView and the methods it calls write to them.
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView(){
        // One default options object is shared by the head icon and the picture preview loads.
        photoOptions = new RequestOptions();
        ChatFile chatFile;
        if (doc != null) {
            try {
                chat = DBHelper.getInstance(this).getChatDao().queryForId(chatId);
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            docName = doc.getName();
            chatFile = doc.getFile();
            doc.showImage(headView, this, photoOptions, chatId);
            // With a stored IM file id the key is imFileId + "_" + imFileResId; otherwise it is
            // chatId + "_" + resId, so chat "c1" with resId "r9" gives "c1_r9". Group files use
            // fileId + "_" + resId.
            if (chat != null && chat.getImFileId().length() > 0) {
                msgResId = chat.getImFileId() + "_" + chat.getImFileResId();
            } else {
                msgResId = chatId + "_" + doc.getFile().getResId();
            }
            format = chatFile.getFormat();
            length = chatFile.getSize();
        } else {
            docName = file.getName();
            chatFile = file.getFile();
            this.file.showImage(headView, this, photoOptions, chatId);
            msgResId = this.file.getFileId() + "_" + this.file.getFile().getResId();
            format = chatFile.getFormat();
            length = chatFile.getSize();
        }
        // A name saved by an earlier download, which may differ after renaming, takes priority
        // over the document's own name.
        String fileName = FileState.loadFileName(this, msgResId);
        if (fileName != null && fileName.length() > 0) {
            docName = fileName;
        }
        nameView.setText(docName);

        downloadUrl = SeuUtil.analyzeFileUrl(chatFile.getResId(), chatId);

        // The folder depends on the file format, and only the base name of docName is appended.
        filePath = FileUtil.getFilePathByFormat(this, format);
        localPath = filePath + localFileName(docName);
        // Pictures start downloading as soon as the screen opens if no copy exists; otherwise the
        // local file is shown. hasDownload is then set true either way, so the button offers the
        // open action.
        if (FileUtil.getFileTypeByFormat(this, format).equals("pic")) {
            picView.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            checkFileExist();
            if (!hasDownload) {
                downloadFile();
            } else {
                Glide.with(DialogFileDetailActivity.this).load("file:///" + localPath).apply(photoOptions).into(picView);
            }
            hasDownload = true;
            initDownloadState();
        } else {
            otherLayout.setVisibility(View.VISIBLE);
            picView.setVisibility(View.GONE);
            checkFileExist();
            initDownloadState();
        }
    }

    /**
     * File.getName drops any directory part, so "../x/report.pdf" becomes "report.pdf". A bare "."
     * or ".." becomes "", which leaves localPath equal to the folder itself.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Creates the target folder first. If FileState has a record for msgResId and the file exists,
     * it is complete when its length reaches the expected size; for example, 1024 bytes of a
     * 2048-byte file marks it as partial and sets downLoading. Otherwise only the user's own file
     * counts, and only when its original path still exists; in that case localPath is switched to
     * that path.
     */
    private void checkFileExist() {
        File file = new File(localPath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) { parentFile.mkdirs(); }
        if (FileState.downLoadState(this, msgResId) && file.exists()) {
            if (doc != null) {
                if (file.length() >= doc.getFile().getSize()) {
                    hasDownload = true;
                } else {
                    hasDownload = false;
                    downLoading = true;
                }
            } else {
                if (file.length() >= this.file.getFile().getSize()) {
                    hasDownload = true;
                } else {
                    hasDownload = false;
                    downLoading = true;
                }
            }
        } else {
            if (doc != null) {
                // Chat.OUT marks a message this user sent, so the original file may still be on
                // the device.
                if (chat != null && chat.getInOut() == Chat.OUT) {
                    String path = doc.getFile().getPath();
                    if (path == null) {
                        hasDownload = false;
                        return;
                    }
                    File file1 = new File(path);
                    if (file1.exists()) {
                        localPath = path;
                        hasDownload = true;
                    } else {
                        hasDownload = false;
                    }

                } else {
                    hasDownload = false;
                }
            } else {
                // The numeric current user id is turned into a string before it is compared with
                // the group file's creator id.
                if (("" + SeuMobileUtil.getCurrentUserId()).equals(this.file.getCreaterId())) {
                    String path = this.file.getFile().getPath();
                    if (path == null) {
                        hasDownload = false;
                        return;
                    }
                    File file1 = new File(path);
                    if (file1.exists()) {
                        localPath = path;
                        hasDownload = true;
                    } else {
                        hasDownload = false;
                    }
                } else {
                    hasDownload = false;
                }
            }
        }
    }

    /**
     * Rebinds both the label and the click listener on every call; success and cancel call it
     * again to switch actions.
     */
    private void initDownloadState() {
        if (hasDownload) {
            this.downloadOpenView.setText(getResources().getString(R.string.msg_file_open_bt));
            this.downloadOpenView.setOnClickListener((View view) -> {
                // Opening prefers the user's own original file when it still exists, and otherwise
                // uses localPath.
                String lPath = localPath;
                if (DialogFileDetailActivity.this.doc != null) {
                    if (DialogFileDetailActivity.this.chat != null && DialogFileDetailActivity.this.chat.getInOut() == Chat.OUT) {
                        String path = doc.getFile().getPath();
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                lPath = path;
                            }
                        }
                    }
                } else {
                    if (("" + SeuMobileUtil.getCurrentUserId()).equals(file.getCreaterId())) {
                        String path = file.getFile().getPath();
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                lPath = path;
                            }
                        }
                    }
                }
                FileUtil.openFile(getApplicationContext(), lPath, format);
            });
        } else {
            if (!downLoading) {
                this.downloadOpenView.setText(getResources().getString(R.string.msg_download_file));
            } else {
                this.downloadOpenView.setText(getResources().getString(R.string.msg_cancel_download_file));
            }
            this.downloadOpenView.setOnClickListener((View view) -> {
                if (!downLoading) {
                    // The size in KB goes to the network check, which calls checkDone to go ahead;
                    // checkFail does nothing, so the download just does not start.
                    final String size = SeuUtil.changeBtoKb(length);
                    SeuMobileUtil.checkNet(DialogFileDetailActivity.this, new SeuMobileUtil.CheckNetListener() {
                        @Override
                        public void checkDone() {
                            downloadFile();
                            downloadOpenView.setText(getResources().getString(R.string.msg_cancel_download_file));
                        }

                        @Override
                        public void checkFail() { }
                    }, size);
                } else {
                    // Cancel stops the task by chatId and deletes the partial file. The flags are
                    // reset before initDownloadState, so the button goes back to the download
                    // label.
                    FileDownMngr.getInstance().stopTask(chatId);
                    File lPath = new File(localPath);
                    if (lPath.exists()) { lPath.delete(); }
                    downLoading = false;
                    hasDownload = false;
                    initDownloadState();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * localPath takes whatever FileState.reNameFile returns, and the part after the last "/" is
     * saved under msgResId. Later visits and the completion callback read that saved name back.
     * The task id is chatId, the same id the progress listener filters on.
     */
    final void downloadFile() {
        localPath = FileState.reNameFile(localPath);
        FileState fileState = new FileState();
        fileState.setMsgId(msgResId);
        fileState.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));
        FileState.saveFileState(this, fileState);
        File file = new File(localPath);
        // On completion the saved name is shown again, and a picture is loaded into the preview
        // unless the activity is finishing.
        FileDownMngr.getInstance().downLoadTask(chatId, downloadUrl, file, (taskId, url, res) -> {
            String fileName = FileState.loadFileName(DialogFileDetailActivity.this, msgResId);
            if (fileName != null && fileName.length() > 0) {
                docName = fileName;
            }
            nameView.setText(docName);
            if (FileUtil.getFileTypeByFormat(DialogFileDetailActivity.this, format).equals("pic")) {
                if (!DialogFileDetailActivity.this.isFinishing())
                Glide.with(DialogFileDetailActivity.this).load("file:///" + localPath).apply(photoOptions).into(picView);
            }
        });
    }

    public void exitActivity() {
        finish();
    }

    /**
     * Registered in onResume and removed in onPause, so progress and completion only update this
     * screen while it is in the foreground. Events for other task ids are ignored.
     */
    FileDownMngr.ProgressChange progressChange = new FileDownMngr.ProgressChange() {

        @Override
        public void onSuccess(String taskId) {
            if (!TextUtils.equals(taskId, chatId)) { return; }
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            // A finished download switches the button to the open action.
            hasDownload = true;
            initDownloadState();
        }

        @Override
        public void onProgressChange(String taskId, int res) {
            if (!TextUtils.equals(taskId, chatId)) { return; }
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // res is shown in the text as a percentage.
            progressBar.setProgress(res);
            progressText.setText("正在下载  " + res + "%");
            // Setting this flag makes the next tap on the button cancel the download.
            downLoading = true;
        }

        @Override
        public void onFailure(String taskId) { }
    };

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Paired with the removal in onPause, so callbacks reach this screen only while it is
        // resumed.
        FileDownMngr.getInstance().addListenner(this.progressChange);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileDownMngr.getInstance().removeListenner(this.progressChange);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
