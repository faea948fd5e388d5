/*
 * Hosts a local-file picker. After explaining and getting storage access, it shows
 * MsgFilesNativeFragment. Its selections arrive through the static fileItemSelectList and the
 * FileUtil totals, and are announced by MsgFilesSelectEvent. onMessageEvent refreshes the send
 * button from those totals; the button runs checkNet, then sendFiles, which returns the first
 * file's path as the result and finishes. Storage access follows three paths by Android version:
 * runtime permission on 6 to 10, the all-files-access settings screen on 11 and later, and no
 * check below 6. Each of these paths reaches initData, which must run before the send button has
 * its views and listener.
 */
package com.minonix.iportal.service.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.event.MsgFilesSelectEvent;
import com.minonix.iportal.msg.file.MsgFilesNativeFragment;
import com.minonix.iportal.msg.file.MsgFilesNetFragment;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本机文件选择界面
 */
@NBSInstrumented
public class FileUploadActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Set by loadCurrentFragment to the fragment last placed in the container.
     */
    private SudyFragment currentFragment;

    private TextView btnSend;
    private TextView fileSizeViewSend;
    private MsgFilesNetFragment msgFileNetFragment;
    private MsgFilesNativeFragment msgNativeFragment;

    public static boolean isEdit = false;
    /**
     * Static, so the selection is shared with the fragments and outlives this activity until
     * clearData empties it.
     */
    public static ArrayList<FileItem> fileItemSelectList = new ArrayList<>();

    //用来判断是从哪里开启的文件选择
    public static final int FROM_TYPE_1 = 1;
    public static final int FROM_TYPE_2 = 2;
    /**
     * Static and shared across screens. onDestroy puts it back to FROM_TYPE_1.
     */
    public static int fromType = FROM_TYPE_1;
    private TextView btnDelete;
    private TextView filesizeViewDelete;
    private LinearLayout deleteFilesLayout;
    private LinearLayout sendFilesLayout;

    /**
     * Preference key under which the user's consent to the explanation dialog is stored.
     */
    private String FilePermissions = "AlertFilePermissions";
    private boolean isFileAlert = false;

    @Override
    protected void setRootView() {
        super.setRootView();

        setContentView(R.layout.activity_file_upload);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("本机文件");
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        isNeedToolbar = false;
        fromType = 3;
        super.onCreate(savedInstanceState);
        // isFileAlert starts false, so the explanation dialog comes first. The else branch repeats
        // the same version checks the dialog runs on confirm.
        if (!isFileAlert) {
            showFileDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionsUtil.checkFilePermissions(activity,()->initData());
            } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                checkStorageManagerPermission();
            } else {
                initData();
            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @SuppressLint("InflateParams")
    private void showFileDialog() {
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener() {

            @Override
            public void onConfirm() {
                // Consent is recorded in persistent preferences before access is requested.
                PreferenceUtil.getInstance(activity).savePersistSys(FilePermissions, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    PermissionsUtil.checkFilePermissions(activity, () -> initData());
                } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    checkStorageManagerPermission();
                }else {
                    initData();
                }
            }

            @Override
            public void onCancel() {
                // Declining closes the screen without loading any files.
                super.onCancel();
                finish();
            }

        }, false, false, "申请文件存储权限及相机权限用于涉及的文件、图片上传功能"
                , "权限申请说明", "允许", "不允许");

    }

    /**
     * 申请MANAGE_EXTERNAL_STORAGE权限适配11.0
     */
    private void checkStorageManagerPermission() {
       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            // Without all-files access, the user is sent to the system settings page for this
            // package. Request code 100 is handled in onActivityResult.
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 100);
            }else{
                initData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // initData runs on return whatever the user chose. Neither resultCode nor
        // isExternalStorageManager is checked again.
        if(requestCode==100){
            initData();
        }
    }

    private void initData() {
        // The order matters. The fragment is created before initViews attaches it, and the views
        // are looked up before initEvents sets the click listener on btnSend.
        FileUtil.createFileStore();

        loadFragments();
        initViews();
        initEvents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result array, only shows a toast. initData still runs, so the
        // screen opens either way.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {//权限申请失败
            toast("权限申请失败,请手动允许后重试");
        }
        initData();
    }

    /**
     * 加载Fragment
     */
    private void loadFragments() {
        loadMsgFileNativeFragment();
    }

    /**
     * 加载本地文件列表
     */
    private void loadMsgFileNativeFragment() {
        msgNativeFragment = MsgFilesNativeFragment.newInstance();
    }

    /**
     * 加载当前Fragment到容器中
     *
     * @param currentFragment
     */
    private void loadCurrentFragment(SudyFragment currentFragment) {
        // Replaces whatever is in R.id.layout_for_replace. commitAllowingStateLoss lets the commit
        // go ahead even after the activity state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_for_replace, currentFragment);
        transaction.commitAllowingStateLoss();
        this.currentFragment = currentFragment;
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        loadCurrentFragment(msgNativeFragment);
        btnSend = (TextView) findViewById(R.id.btn_send);
        fileSizeViewSend = (TextView) findViewById(R.id.filesize_textview);
        filesizeViewDelete = (TextView) findViewById(R.id.filesize_textview_delete);

        sendFilesLayout = (LinearLayout) findViewById(R.id.send_files_layout);
        // Makes the send bar visible. The button label and enabled state are set later by
        // onMessageEvent.
        sendFilesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 清空全局变量
     */
    private static void clearData() {
        // The static list and the FileUtil counters live beyond this activity. Resetting them
        // makes the next picker start with nothing selected.
        fileItemSelectList.clear();
        FileUtil.allFilesSize = 0L;
        FileUtil.allFilesCount = 0;
    }

    /**
     * 初始化监听器
     */

    private View.OnClickListener sendMsgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // An empty selection stops here with a toast. This guarantees sendFiles finds at least
            // one item.
            if (fileItemSelectList.size() == 0) {
                toast("还未选择文件！");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            checkNet();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void initEvents() {
        btnSend.setOnClickListener(sendMsgListener);
    }

    /**
     * 检测是否联网
     */
    private void checkNet() {
        // Only local files count toward the size shown in the network check. For example, local
        // files of 1024 and 2048 bytes plus a network file give 3072 bytes, and set checkNet. If
        // every selected item is a network file, the check is skipped and sending starts at once.
        boolean checkNet = false;
        long allFileSize = 0;
        for (FileItem fileItemSelect : fileItemSelectList) {
            //如果有一个是本地文件
            if (!fileItemSelect.isNet()) {
                checkNet = true;
                allFileSize = allFileSize + fileItemSelect.getChatDocument().getFile().getSize();
            }
        }
        String allFileSizeStr = SeuUtil.changeBtoKb(allFileSize);
        if (checkNet) {
            SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {
                @Override
                public void checkDone() {
                    sendFiles();
                }

                // Does nothing, so the screen stays open with the selection kept.
                @Override
                public void checkFail() {
                }
            }, allFileSizeStr);
        } else {
            sendFiles();
        }
    }

    /**
     * 发送文件
     */
    private void sendFiles() {
        Intent intent = new Intent();
        ArrayList<ChatFile> chatFiles = new ArrayList<ChatFile>();
        for (FileItem fileItemSelect : fileItemSelectList){
            ChatFile chatFile = new ChatFile();
            chatFile.setFormat(fileItemSelect.getChatDocument().getFile().getFormat());
            chatFile.setSize(fileItemSelect.getChatDocument().getFile().getSize());
            // Network items carry resource id, source, chat id and name, with localNet 1. Local
            // items carry only the path, with localNet 0.
            if (fileItemSelect.isNet()) {
                chatFile.setLocalNet(1);
                chatFile.setResId(fileItemSelect.getChatDocument().getFile().getResId());
                chatFile.setSrc(fileItemSelect.getChatDocument().getFile().getSrc());
                chatFile.setChatId(fileItemSelect.getId());
                chatFile.setName(fileItemSelect.getChatDocument().getName());
            } else {
                chatFile.setLocalNet(0);
                chatFile.setPath(fileItemSelect.getChatDocument().getFile().getPath());
            }
            chatFiles.add(chatFile);
        }
        // Only the path of the first entry goes into the result, under the filePath extra.
        intent.putExtra("filePath", chatFiles.get(0).getPath());
        setResult(RESULT_OK, intent);
        exitActivity(activity);
    }

    /**
     * The context must be a SudyActivity, since it is cast. The screen finishes and the shared
     * static selection and edit flag are reset.
     */
    public static void exitActivity(Context context) {
            ((SudyActivity) context).finish();
        clearData();
        isEdit = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because fromType is static, it has to be reset here or it stays set for later screens.
        fromType = FROM_TYPE_1;
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // Registered only while started, so selection events sent while the screen is stopped are
        // not delivered.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgFilesSelectEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The byte total drives the display. With zero bytes the button shows "发送(0)" and
                // is disabled. Otherwise, for example with three files, it shows "发送(3)" together
                // with the formatted size.
                if (FileUtil.allFilesSize == 0) {
                    fileSizeViewSend.setVisibility(View.INVISIBLE);
                    btnSend.setText("发送(0)");
                    btnSend.setEnabled(false);
                    //编辑态
                    filesizeViewDelete.setVisibility(View.INVISIBLE);
                } else {
                    fileSizeViewSend.setVisibility(View.VISIBLE);
                    fileSizeViewSend.setText("已选" + FileUtil.changeBtoKb(FileUtil.allFilesSize));
                    btnSend.setText("发送(" + FileUtil.allFilesCount + ")");
                    btnSend.setEnabled(true);
                }
            }
        });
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

}
