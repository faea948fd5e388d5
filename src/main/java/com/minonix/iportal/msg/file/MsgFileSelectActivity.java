/*
 * Lets the user pick files from a network-file tab and a local-file tab, then either hands them
 * back to the caller as ChatFile objects or, in edit mode, deletes them. Startup first settles
 * storage permission, then initData creates the fragments, views and click handlers in that order.
 * The selection lives in static fields: fileItemSelectList here and FileUtil's allFilesSize and
 * allFilesCount, which this code only reads and clears. Each MsgFilesSelectEvent refreshes the
 * button labels from those totals. fromType picks the mode: FROM_TYPE_1 shows the send bar and
 * returns a result, FROM_TYPE_2 offers an edit toggle with a delete bar, and exitActivity finishes
 * the screen and resets all shared state.
 */
package com.minonix.iportal.msg.file;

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
import androidx.annotation.Nullable;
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
import com.minonix.iportal.event.MsgFilesDeleteEvent;
import com.minonix.iportal.event.MsgFilesEditEvent;
import com.minonix.iportal.event.MsgFilesSelectEvent;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSegmentTabLayout;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class MsgFileSelectActivity extends SudyActivity {
    private SkinSegmentTabLayout navigationBar;
    private TextView rightText;
    private boolean leftChose = true;
    private boolean rightChose = false;
    /**
     * Static, so it outlives the activity. validateView flips it and exitActivity resets it to
     * false; in FROM_TYPE_2 it decides whether the delete bar is visible.
     */
    public static boolean isEdit = false;

    private LinearLayout sendFilesLayout;//选择文件长度布局
    private LinearLayout deleteFilesLayout;//编辑文件长度布局
    private MsgFilesNetFragment msgFileNetFragment;
    private MsgFilesNativeFragment msgNativeFragment;

    /**
     * The fragment now on screen. loadCurrentFragment and switchFragment set it, and
     * switchFragment compares against it and hides it when the tab changes.
     */
    private SudyFragment currentFragment;

    /**
     * Static and shared. The send and delete handlers read it, and clearData empties it together
     * with the FileUtil totals.
     */
    public static ArrayList<FileItem> fileItemSelectList = new ArrayList<>();//选中的文件

    //选择过来的页面
    public static final int FROM_TYPE_1 = 1;
    public static final int FROM_TYPE_2 = 2;
    /**
     * Static, so initIntent overwrites it on every launch with the value passed to startActivity.
     */
    public static int fromType = FROM_TYPE_1;
    private TextView btnSend;//发送按钮
    private TextView btnDelete;//删除按钮
    private TextView fileSizeViewSend;//选择文件大小
    private TextView filesizeViewDelete;//编辑文件大小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any setup and activityCreateEndIns closes it as the last step, so
        // the traced span covers the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());
        isNeedToolbar=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_file_select);
        //版本号大于23
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // On these API levels initData runs from the permission helper's callback instead of
            // directly.
            PermissionsUtil.checkFilePermissions(activity, () -> initData());
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkStorageManagerPermission();
        }else{
            initData();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * When all-files access is missing, opens the system settings page under request code 100 and
     * leaves initialisation to onActivityResult; otherwise it initialises straight away.
     */
    private void checkStorageManagerPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the screen is built for request 100 whether or not access
        // was granted.
        if (requestCode == 100) {
            initData();
        }
    }

    private void initData(){
        FileUtil.createFileStore();
        initIntent();
        loadFragments();
        initViews();
        initEvents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as from a cancelled request, counts as a denial. That only
        // raises a toast, and initData still runs afterwards.
        if(grantResults.length == 0 || grantResults[0]!= PackageManager.PERMISSION_GRANTED){
            toast("权限申请失败,请手动允许后重试");
        }

        initData();
    }

    /**
     * 页面参数
     */
    public static void startActivity(SudyActivity fromActivity,int fromType, SudyFragment fragment) {
        // FROM_TYPE_1 launches for a result under FILE_SELECTED_WITH_DATA, through the fragment
        // when one is given so the result goes to that fragment; FROM_TYPE_2 starts without a
        // result; any other value launches nothing.
        Intent intent = new Intent(fromActivity,MsgFileSelectActivity.class);
        intent.putExtra("fromType",fromType);
        if(fromType==FROM_TYPE_1){
            if(fragment==null){
                fromActivity.startActivityForResult(intent, SettingManager.FILE_SELECTED_WITH_DATA);
            }else{
                fragment.startActivityForResult(intent, SettingManager.FILE_SELECTED_WITH_DATA);
            }
        }else if(fromType==FROM_TYPE_2){
            fromActivity.startActivity(intent);
        }
    }

    /**
     * 页面参数
     */
    private void initIntent() {
        Intent intent = getIntent();
        // A missing extra falls back to FROM_TYPE_2, the edit-capable mode with no result sent
        // back.
        fromType = intent.getIntExtra("fromType",FROM_TYPE_2);
    }

    /**
     * 实例化所有的fragment
     */
    private void loadFragments() {
        loadMsgFileNetFragment();
        loadMsgFileNativeFragment();
    }

    private void loadMsgFileNetFragment() {
        // Both fragments are created up front. Only the network one is shown by initViews, and the
        // native one is added on its first tab switch.
        msgFileNetFragment = MsgFilesNetFragment.newInstance();
    }

    private void loadMsgFileNativeFragment() {
        msgNativeFragment = MsgFilesNativeFragment.newInstance();
    }

    /**
     * 显示第一个内容fragment
     */
    private void loadCurrentFragment(SudyFragment currentFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.layout_for_replace, currentFragment);
        // commitAllowingStateLoss avoids the exception that commit throws once the activity's
        // state has been saved, for example when initData runs late from a permission callback.
        fragmentTransaction.commitAllowingStateLoss();
        // Recorded so that the first tab switch knows which fragment to hide.
        this.currentFragment = currentFragment;
    }

    /**
     * 切换fragment
     */
    public void switchFragment(SudyFragment from,
                               SudyFragment to) {
        // Selecting the fragment already shown does nothing. currentFragment is updated before the
        // transaction commits.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // A fragment is added on its first visit and only shown on later visits, so each one
            // is added once and keeps its state while hidden.
            if (!to.isAdded()) {
                // 隐藏当前的fragment，添加下一个到Activity中
                fragmentTransaction.hide(from)
                        .add(R.id.layout_for_replace, to).commit();
            } else {
                // 隐藏当前的fragment，显示下一个
                fragmentTransaction.hide(from).show(to).commit();
            }
        }
    }

    /**
     * 初始化所有的View
     */
    private void initViews() {
        // Shows the network fragment first, matching tab position 0.
        loadCurrentFragment( msgFileNetFragment);

        btnSend = findViewById(R.id.btn_send);
        fileSizeViewSend = (TextView) findViewById(R.id.filesize_textview);
        filesizeViewDelete = findViewById(R.id.filesize_textview_delete);
        btnDelete = findViewById(R.id.btn_delete);

        sendFilesLayout = findViewById(R.id.send_files_layout);
        deleteFilesLayout = findViewById(R.id.delete_files_layout);

        // Only FROM_TYPE_1 shows the send bar. FROM_TYPE_2 shows the delete bar only in edit mode.
        // For any other fromType the layout's default visibility is kept.
        if(fromType==FROM_TYPE_1){
            sendFilesLayout.setVisibility(View.VISIBLE);
            deleteFilesLayout.setVisibility(View.GONE);
        }else if(fromType==FROM_TYPE_2){
            if(isEdit){
                deleteFilesLayout.setVisibility(View.VISIBLE);
            }else{
                deleteFilesLayout.setVisibility(View.GONE);
            }
            sendFilesLayout.setVisibility(View.GONE);
        }

        initActionBar();
    }

    /**
     * 清空已选文件数据
     */
    private static void clearData(){
        // Also zeroes the FileUtil totals, so the next onMessageEvent shows empty, disabled
        // buttons.
        fileItemSelectList.clear();
        FileUtil.allFilesSize = 0;
        FileUtil.allFilesCount = 0;
    }

    /**
     * 绑定发送和删除按钮事件
     */
    private void initEvents() {
        btnSend.setOnClickListener(sendMsgListener);
        btnDelete.setOnClickListener(deleteListener);
    }

    /**
     * 是否编辑
     */
    private void validateView(){
        // Each call flips the mode, and the label names the action that leaves it: "取消" while
        // editing, "编辑" otherwise.
        isEdit =! isEdit;
        if(isEdit){
            rightText.setText("取消");
        }else{
            rightText.setText("编辑");
        }
        // Entering or leaving edit mode drops the current selection.
        clearData();
        if(fromType==FROM_TYPE_1){
            sendFilesLayout.setVisibility(View.VISIBLE);
            deleteFilesLayout.setVisibility(View.GONE);
        }else if(fromType==FROM_TYPE_2){
            if(isEdit){
                deleteFilesLayout.setVisibility(View.VISIBLE);
            }else{
                deleteFilesLayout.setVisibility(View.GONE);
            }
            sendFilesLayout.setVisibility(View.GONE);
        }
        // The delete bar is reset here directly because clearData posts no event that would
        // refresh it.
        filesizeViewDelete.setVisibility(View.INVISIBLE);
        btnDelete.setText("删除(" + 0 + ")");
        btnDelete.setEnabled(false);
    }

    /**
     * 初始化导航栏
     */
    private void initActionBar() {
        findViewById(R.id.title_back).setOnClickListener(backListener);
        // The tab order must match onTabSelect below: position 0 is the network fragment and any
        // other position is the native one.
        String[] mTitles = {"最近文件", "本机文件"};
        navigationBar = (SkinSegmentTabLayout) findViewById(R.id.tl_1);
        navigationBar.setTabData(mTitles);

        rightText = (TextView) findViewById(R.id.title_rightTv);
        if(fromType==FROM_TYPE_1){
            rightText.setText("取消");
        }else if(fromType==FROM_TYPE_2){
            rightText.setText("编辑");
        }

        navigationBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    chooseMsg();
                } else {
                    chooseConnact();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The same right-hand button is a cancel that exits in FROM_TYPE_1 and an edit
                // toggle in FROM_TYPE_2.
                if(fromType==FROM_TYPE_1){
                    exitActivity(MsgFileSelectActivity.this);
                }else if(fromType==FROM_TYPE_2){
                    validateView();
                    MsgFilesEditEvent msgFilesEditEvent = new MsgFilesEditEvent("ok");
                    // Posted only after validateView, so isEdit already holds the new mode when
                    // the event is delivered.
                    EventBus.getDefault().post(msgFilesEditEvent);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 最近文件
     */
    private void chooseMsg() {
        switchFragment(currentFragment, msgFileNetFragment);
    }

    /**
     * 本机文件
     */
    private void chooseConnact() {
        switchFragment(currentFragment, msgNativeFragment);
    }

    /**
     * 页面回退
     */
    public static void exitActivity(Context context){
        ((SudyActivity)context).finish();
        // Runs after finish because the selection and isEdit are static and would otherwise carry
        // over into the next opening of the screen; the cast requires a SudyActivity context.
        clearData();
        isEdit = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also clears the shared selection and edit flag, which the default back handling does not
        // touch.
        exitActivity(MsgFileSelectActivity.this);
    }

    /**
     * 返回
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            exitActivity(MsgFileSelectActivity.this);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 删除消息
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // With nothing selected, shows a toast and skips the confirmation dialog.
            if(fileItemSelectList.size()==0){
                toast("还未选择文件！");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Network items are gathered as comma-joined ids with a trailing comma, so ids
                    // 5 and 9 give "5,9,". Local items are deleted from disk at once if the file
                    // exists, with no server call.
                    String idsStr="";
                    for(FileItem item:fileItemSelectList){
                        if(item.isNet()){
                            idsStr += item.getId()+",";
                        }else{
                            File file = new File(item.getChatDocument().getFile().getPath());
                            if(file.exists()){
                                file.delete();
                            }
                        }
                    }
                    // The server delete runs only when at least one network id was gathered, and
                    // the event and reset wait for onDone. A local-only selection posts the event
                    // and resets immediately.
                    if(idsStr.length()>0) {
                        String userId = "u:" + SeuMobileUtil.getCurrentUserId();
                        ChatOperationUtil.deleteMsgFromNet(getApplicationContext(), idsStr, userId, new ChatOperationUtil.DeleteMsgListener() {
                            @Override
                            public void onDone() {
                                MsgFilesDeleteEvent msgFilesDeleteEvent = new MsgFilesDeleteEvent("ok");
                                EventBus.getDefault().post(msgFilesDeleteEvent);
                                // validateView flips isEdit and clears the selection, so a delete
                                // started in edit mode ends with edit mode switched off.
                                validateView();
                            }
                        });
                    }else{
                        MsgFilesDeleteEvent msgFilesDeleteEvent = new MsgFilesDeleteEvent("ok");
                        EventBus.getDefault().post(msgFilesDeleteEvent);
                        validateView();
                    }
                }
            },"确认删除文件吗？","提示","确认","取消");
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 发送消息
     */
    private View.OnClickListener sendMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The same empty-selection guard as the delete button.
            if(fileItemSelectList.size()==0){
                toast("还未选择文件！");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            checkNet();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 编辑消息
     */
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if(fromType==FROM_TYPE_1){
                exitActivity(MsgFileSelectActivity.this);
            }else if(fromType==FROM_TYPE_2){
                validateView();
                MsgFilesEditEvent msgFilesEditEvent = new MsgFilesEditEvent("ok");
                EventBus.getDefault().post(msgFilesEditEvent);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 检查当前文件大小
     */
    private void checkNet() {
        // Only local items add to the size, and hasNet becomes true as soon as one is present. Two
        // local files of 1000 and 2048 bytes plus one network file give 3048 bytes, which are
        // converted by changeBtoKb and passed to the network check.
        long allFileSize=0;
        boolean hasNet =false;
        for(FileItem item:fileItemSelectList){
            if(!item.isNet()) {
                hasNet =true;
                allFileSize += item.getChatDocument().getFile().getSize();
            }
        }
        String szie = SeuUtil.changeBtoKb(allFileSize);
        if(hasNet){
            // checkFail does nothing, so on failure the selection stays and the screen remains
            // open.
            SeuMobileUtil.checkNet(MsgFileSelectActivity.this, new SeuMobileUtil.CheckNetListener() {
                @Override
                public void checkDone() {
                    sendFiles();
                }

                @Override
                public void checkFail() {

                }
            },szie);
        }else{
            sendFiles();
        }
    }

    /**
     * 发送消息
     */
    private void sendFiles(){
        // Each selected item becomes a new ChatFile. Format and size are copied for every item.
        Intent intent = new Intent();
        ArrayList<ChatFile> files = new ArrayList<>();
        for(FileItem item:fileItemSelectList){
            ChatFile chatFile = new ChatFile();
            chatFile.setFormat(item.getChatDocument().getFile().getFormat());
            chatFile.setSize(item.getChatDocument().getFile().getSize());
            if(item.isNet()){
                //网络文件
                chatFile.setLocalNet(1);
                // A network file, marked localNet 1, carries its resource id, source, chat id and
                // name.
                chatFile.setResId(item.getChatDocument().getFile().getResId());
                chatFile.setSrc(item.getChatDocument().getFile().getSrc());
                chatFile.setChatId(item.getId());
                chatFile.setName(item.getChatDocument().getName());
            }else{
                //本地文件
                chatFile.setLocalNet(0);
                // A local file, marked localNet 0, carries only its path besides format and size.
                chatFile.setPath(item.getChatDocument().getFile().getPath());
            }
            files.add(chatFile);
        }
        // The list holds new ChatFile objects, so clearing fileItemSelectList in exitActivity does
        // not empty the returned data.
        intent.putExtra("fileItemSelectList",files);
        // The result must be set before exitActivity calls finish, or the caller gets no data.
        setResult(RESULT_OK,intent);
        exitActivity(MsgFileSelectActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Registering in onStart and unregistering in onStop means selection updates arrive only
        // while the activity is started.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgFilesSelectEvent event) {
        // The event's contents are never read. The labels come from the static FileUtil totals.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero total resets both bars to 0 and disabled. Otherwise both bars show the
                // same size and count, so allFilesCount 3 gives "发送(3)" and "删除(3)".
                if (FileUtil.allFilesSize == 0) {
        fileSizeViewSend.setVisibility(View.INVISIBLE);
        btnSend.setText("发送(" + 0 + ")");
        btnSend.setEnabled(false);

        filesizeViewDelete.setVisibility(View.INVISIBLE);
        btnDelete.setText("删除(" + 0 + ")");
        btnDelete.setEnabled(false);
        } else {
        fileSizeViewSend.setVisibility(View.VISIBLE);
        fileSizeViewSend.setText("已选" + FileUtil.changeBtoKb(FileUtil.allFilesSize));
        btnSend.setText("发送(" + FileUtil.allFilesCount + ")");
        btnSend.setEnabled(true);

        filesizeViewDelete.setVisibility(View.VISIBLE);
        filesizeViewDelete.setText("已选" + FileUtil.changeBtoKb(FileUtil.allFilesSize));
        btnDelete.setText("删除(" + FileUtil.allFilesCount + ")");
        btnDelete.setEnabled(true);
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
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    public NBSTraceUnit _nbs_trace;
}
