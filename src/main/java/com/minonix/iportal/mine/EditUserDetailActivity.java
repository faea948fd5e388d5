/*
 * Shows the signed-in user's own profile for editing: avatar, name, departments, gender, self
 * introduction, dormitory, and lists of phone, email and instant-messaging entries. onCreate runs
 * initViews, which loads the configured property rules before wiring views, and then initData,
 * whose ReadDataTask reads the local User row off the main thread. When initViews found a network,
 * ReadDataTask passes the present attribute names to getDataFromNet. The server reply rebuilds the
 * three lists and privilege lists, is merged with the local names, filtered by the configured set
 * and drawn by showView. Edits run in other activities started for a result; onActivityResult
 * patches one row or reloads everything, and a picked avatar is compressed, shown and uploaded.
 */
package com.minonix.iportal.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.mine.contact.CanUpdateTool;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.BitmapUtil;
import com.minonix.iportal.util.ImageSelectionUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.SystemConfigUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.bulr.UtilBitmap;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.HeadZoomScrollView;
import com.minonix.iportal.xlistview.SimpleScrollListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息详情的编辑页
 *
 */
@NBSInstrumented
public class EditUserDetailActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    //显示用户的个人信息
    private TextView sexView;
    private TextView userJobTv;
    private TextView titleTv;
    private Toolbar toolbar;
    private ImageView toolbarBack;
    private HeadZoomScrollView zoomScrollView;
    private ImageView userHeaderBGIv;
    private CircleImageView headImage;
    private TextView dormitoryNameView;
    private ImageView dormitoryArrowView;
    private ImageView sexArrowView;
    private ImageView selefNoteShareIcon;
    private ImageView sexShareIcon;
    private TextView sexShareView;
    /**
     * Share labels for the three single-value rows, filled from
     * SeuMobileUtil.getAttributePriviledge whenever the matching privilege list is loaded or
     * returned by an editor.
     */
    private TextView dormitoryShareView;
    private TextView selfNoteShareView;
    private TextView userNameTv;

    private SimpleScrollListView phoneListView;//电话联系
    private SimpleScrollListView emailListView;//电子邮箱
    private SimpleScrollListView liveMsgListView;//即时通讯

    /**
     * The three adapters are built over the list fields themselves, so every change to a list
     * needs notifyDataSetChanged before its view reflects it; getDataFromNet clears the lists and
     * notifies at the start of a reply, and showView notifies again after they are refilled.
     */
    private UsreDetailAdapter adapterPhone;
    private UsreDetailAdapter adapterEmail;
    private UsreDetailAdapter adapterLiveMsg;

    /**
     * The into layouts hold whole sections, shown by showView when their list is non-empty; the
     * add layouts are the add buttons, hidden once checkLimit is reached or for the suda target.
     */
    private LinearLayout intoPhoneLayout;
    private LinearLayout addPhoneLayout;//添加电话联系方式
    private LinearLayout intoEmailLayout;
    private LinearLayout addEmailLayout;//添加邮箱
    private LinearLayout intoImLayout;
    private LinearLayout addImLayout;//添加即时通讯

    /**
     * Backing lists for the three adapters; the item click listeners index them by the clicked
     * position, which matches because each adapter shows the same list in the same order.
     */
    private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<ContactSomeOneItem>();//电话列表
    private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<ContactSomeOneItem>();//邮箱列表
    private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<ContactSomeOneItem>();//即时通讯列表
    /**
     * Sampled once in initViews; every later initData reuses this value, so a reload after an edit
     * makes or skips the server request according to the network state when the screen was
     * created.
     */
    private boolean hasNet = false;
    /**
     * Starts as an empty User, is replaced by the stored row in ReadDataTask when one exists, then
     * receives gender, name, introduction, dormitory and station values from the server reply;
     * showView reads its fields to fill the gender, introduction, dormitory and job rows.
     */
    private User user = new User();
    /**
     * Share settings for the three single-value rows, each a list of AttributesItem ids taken from
     * the server's shares array; they are sent to the matching edit activity, replaced from its
     * result, and turned into the share label by SeuMobileUtil.getAttributePriviledge.
     */
    private ArrayList<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();//权限列表
    private ArrayList<AttributesItem> dormitoryPriviList = new ArrayList<AttributesItem>();//权限列表
    private ArrayList<AttributesItem> sexPriviList = new ArrayList<AttributesItem>();//权限列表
    private LinearLayout selfNoteLayout;
    private LinearLayout dormitoryLayout;
    private LinearLayout sexLayout;
    private ImageView selfNoteArrowView;
    private TextView selfNoteContent;
    /**
     * Names of the properties the configuration allows on this screen, set by loadRetrainSet;
     * getDataFromNet keeps only names in this set, and when it is null the reply handler stops
     * before showView.
     */
    private Set<String> restrainSet = null;
    /**
     * Property id to CanUpdateTool rules from the configuration; jSonObjectHelper drops any single
     * attribute whose id is not a key, and loadRetrainSet reads the gender, introduction and
     * dormitory rules from it.
     */
    private Map<String, CanUpdateTool> retrainMap;
    /**
     * Whether each row's content or share setting may be edited, with the tip for when content may
     * not; a row whose two flags are both false hides its arrow and ignores taps. Gender and
     * introduction keep false and null when their rule is absent, while dormitory gets false and
     * an empty tip.
     */
    private boolean sexCanUpdateContent;
    private boolean sexCanUpdateShare;
    private boolean selfDescripCanUpdateContent;
    private boolean selfDescripCanUpdateShare;
    private boolean dormitoryCanUpdateContent;
    private boolean dormitoryCanUpdateShare;
    private String cannotUpdateSelfDesTip;
    private String cannotUpdateSexContentTip;
    private String cannotUpdateDormitoryContentTip;

    /**
     * Id of the signed-in user, set in initViews; it stays 0 when there is no current user, and
     * ReadDataTask and the department query then look up id 0.
     */
    private long userId;

    private Dao<User, Long> userDao;
    private Dao<DepartmentUser, Long> deptUserDao;
    private Dao<Department, Long> deptDao;
    private DBHelper dbHelper;
    /**
     * Creates the helper lazily on first use; it is reached both from the main thread and from
     * ReadDataTask's background thread.
     */
    DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    /**
     * Set once the name or the full profile has been shown, and carried through saved instance
     * state.
     */
    private boolean initDone = false;
    /**
     * Set when the server's im array holds a QQ or a 微信 entry, which suppresses the matching
     * placeholder; getDataFromNet only ever sets them, so onActivityResult clears both before
     * reloading to let a placeholder return after its entry was removed.
     */
    private boolean hasQQ = false;
    private boolean hasWeiXin = false;

    /**
     * Avatar url from ShowHeadUtil; a value starting with drawable is passed to BitmapUtil in
     * initUserInfo, anything else is loaded by Picasso.
     */
    private String headUrl = "";

    /**
     * Preference key recording that the camera and storage permission explanation was accepted.
     */
    private String FilePermissions = "AlertFilePermissions";
    /**
     * Read once in onCreate. Accepting the dialog writes the preference but leaves this field
     * unchanged, so within the same screen instance the next avatar tap shows the dialog again; a
     * later onCreate reads true and opens the picker directly.
     */
    private boolean isFileAlert = false;

    /**
     * Order matters: the layout must be set before initViews looks up views, and initViews must
     * finish before initData, because ReadDataTask's completion uses userId, restrainSet and the
     * adapters that initViews prepares.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "EditUserDetailActivity");
        map.put("eventId", "editMine");
        map.put("value", "我的编辑页面");
        // Records an analytics event for opening this screen before any view is built.
        MobclickAgent.onEventObject(this, "editMine", map);
        setContentView(R.layout.activity_edit_userdetail);
        // Loaded before any tap can happen, since the avatar listener reads it to choose between
        // the explanation dialog and the picker.
        isFileAlert = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(FilePermissions);
        initViews();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Prepares the screen synchronously: checks the network, loads property rules, finds every
     * view and attaches listeners and adapters, shows the avatar, name and departments, and makes
     * the toolbar react to scrolling.
     */
    private void initViews() {
        hasNet = NetWorkHelper.isNetworkAvailable(this);
        // Must come before the arrow visibility checks below, which read the flags this call sets.
        loadRetrainSet();

        selefNoteShareIcon = (ImageView) findViewById(R.id.selef_note_share_icon);
        selfNoteArrowView = (ImageView) findViewById(R.id.self_note_arrow_view);
        sexArrowView = (ImageView) findViewById(R.id.sex_arrow_view);
        selfNoteContent = (TextView) findViewById(R.id.self_note_content_view);//个人简介

        selfNoteLayout = (LinearLayout) findViewById(R.id.self_note_layout);//个人简介
        selfNoteLayout.setOnClickListener(selefDescListener);

        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);//性别模块
        sexLayout.setOnClickListener(sexListener);
        sexView = (TextView) findViewById(R.id.sex_content_textview);//输入个人性别

        dormitoryLayout = (LinearLayout) findViewById(R.id.edit_dormitory_layout);//宿舍
        dormitoryLayout.setOnClickListener(dormitoryListener);
        dormitoryNameView = (TextView) findViewById(R.id.edit_dormitory_content_view);

        TextView dormitory_name = (TextView) findViewById(R.id.edit_dormitory_name);
        // Fixes the label width at four times the text size plus one, truncated before
        // multiplying; a 42.5 px text size gives (int) 43.5 = 43, so 172 px, and the same formula
        // keeps the three row labels aligned.
        dormitory_name.setLayoutParams(new LinearLayout.LayoutParams((int) (dormitory_name.getTextSize() + 1) * 4, LinearLayout.LayoutParams.WRAP_CONTENT));
        dormitoryArrowView = (ImageView) findViewById(R.id.edit_dormitory_arrow_view);
        // The arrow signals that the row opens an editor; dormitoryListener checks the same two
        // flags, so a row without an arrow does nothing when tapped.
        if (dormitoryCanUpdateContent || dormitoryCanUpdateShare) {
            dormitoryArrowView.setVisibility(View.VISIBLE);
        } else {
            dormitoryArrowView.setVisibility(View.GONE);
        }


        TextView selfNoteContentName = (TextView) findViewById(R.id.self_note_content_name);
        selfNoteContentName.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (selfNoteContentName.getTextSize() + 1) * 4,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView sexContentName = (TextView) findViewById(R.id.sex_content_name);
        sexContentName.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (sexContentName.getTextSize() + 1) * 4,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        if (selfDescripCanUpdateContent || selfDescripCanUpdateShare) {
            selfNoteArrowView.setVisibility(View.VISIBLE);
        } else {
            selfNoteArrowView.setVisibility(View.GONE);
        }
        if (sexCanUpdateContent || sexCanUpdateShare) {
            sexArrowView.setVisibility(View.VISIBLE);
        } else {
            sexArrowView.setVisibility(View.GONE);
        }

        sexShareIcon = (ImageView) findViewById(R.id.sex_share_icon);
        //设置可以编辑的view可见
        intoPhoneLayout = (LinearLayout) findViewById(R.id.into_phone_layout);
        intoEmailLayout = (LinearLayout) findViewById(R.id.into_email_layout);
        intoImLayout = (LinearLayout) findViewById(R.id.into_im_layout);
        addPhoneLayout = (LinearLayout) findViewById(R.id.add_phone_view);
        addEmailLayout = (LinearLayout) findViewById(R.id.add_email_view);
        addImLayout = (LinearLayout) findViewById(R.id.add_im_view);
        addPhoneLayout.setOnClickListener(addPhoneListener);
        addEmailLayout.setOnClickListener(addEmailListener);
        addImLayout.setOnClickListener(addImListener);
        //设置listView
        phoneListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_phone);
        emailListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_email);
        liveMsgListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_livemsg);

        //设置listview的Adapter
        adapterPhone = new UsreDetailAdapter(EditUserDetailActivity.this, listPhone, 2);
        adapterEmail = new UsreDetailAdapter(EditUserDetailActivity.this, listEmail, 2);
        adapterLiveMsg = new UsreDetailAdapter(EditUserDetailActivity.this, listLiveMsg, 2);
        phoneListView.setAdapter(adapterPhone);
        emailListView.setAdapter(adapterEmail);
        liveMsgListView.setAdapter(adapterLiveMsg);

        //listview点击事件
        phoneListView.setOnItemClickListener(itemPhoneClickListener);
        emailListView.setOnItemClickListener(itemEmailClickListener);
        liveMsgListView.setOnItemClickListener(itemLiveMsgClickListener);

        //显示头像
        userHeaderBGIv = (ImageView) findViewById(R.id.header);
        headImage = (CircleImageView) findViewById(R.id.photo_view);//更换头像按钮
        headImage.setOnClickListener(listener);
        //如果获取了用户id，装载头像
        User currentUser = SeuMobileUtil.getCurrentUser();
        // Without a current user, userId stays 0 and headUrl stays empty; initUserInfo below loads
        // the avatar again and overwrites headUrl.
        if (currentUser != null) {
            userId = currentUser.getId();
            headUrl = ShowHeadUtil.getInstance(this).showContactListHead(currentUser, headImage);
        }
        sexShareView = (TextView) findViewById(R.id.sex_share_view);
        dormitoryShareView = (TextView) findViewById(R.id.dormitory_share_view);
        selfNoteShareView = (TextView) findViewById(R.id.self_note_share_view);

        toolbarBack = (ImageView) findViewById(R.id.title_back);
        toolbarBack.setOnClickListener(backListener);

        zoomScrollView = (HeadZoomScrollView) findViewById(R.id.scrollview);
        titleTv = (TextView) findViewById(R.id.title_name);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The lambda captures currentUser from above. Scrolled past 100 dp, the toolbar turns
        // white with a dark back icon and shows the user's name, or an empty title without a user;
        // otherwise it returns to transparent with a white icon and no title.
        zoomScrollView.setOnScrollListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > UICommonUtil.dp2px(EditUserDetailActivity.this, 100)) {
                titleTv.setText(currentUser != null ? currentUser.getUserName() : "");
                toolbar.setBackgroundColor(Color.WHITE);
                toolbarBack.setImageResource(R.drawable.nav_back_black);
            } else {
                titleTv.setText("");
                toolbar.setBackgroundColor(Color.TRANSPARENT);
                toolbarBack.setImageResource(R.drawable.nav_back_white);
            }
        });

        userNameTv = (TextView) findViewById(R.id.user_name);
        userJobTv = (TextView) findViewById(R.id.user_job);
        // Shows the department names joined by spaces, or hides the job line when none are found;
        // showView may later append the station.
        String userJobs = queryDepartmentNamesForUid(userId);
        if (userJobs != null && userJobs.length() > 0) {
            userJobTv.setVisibility(View.VISIBLE);
            userJobTv.setText(userJobs);
        } else {
            userJobTv.setVisibility(View.GONE);
        }


        // Name first, then avatar and header; both read the current user again rather than using
        // the local above.
        loadUserInfo();
        initUserInfo();
    }


    /**
     * Explains the camera and storage permission before the picker opens. Confirming opens the
     * picker with request code 1000, which onActivityResult handles; refusing closes this whole
     * screen.
     */
    @SuppressLint("InflateParams")
    private void showFileDialog() {
        AlertDialogUtil.dialog(activity,
                new AlertDialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The preference is saved before the picker opens, so the next onCreate of
                        // this screen skips the dialog.
                        PreferenceUtil.getInstance(activity).savePersistSys(FilePermissions, true);
                        ImageSelectionUtil.create(activity, null, 1, 1000);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        finish();
                    }
                }, false, false, "申请相机及文件存储权限用于涉及的图片上传功能", "权限申请说明", "允许",
                "不允许");
    }

    /**
     * Builds the job text from the local database: each DepartmentUser row for the id is resolved
     * to its Department and the name is appended with three trailing spaces, so departments A and
     * B give "A   B   ". Rows pointing at a missing department are skipped; any exception is
     * logged and the text built so far is returned, so the result is never null.
     */
    private String queryDepartmentNamesForUid(long userId) {
        String jobString = "";
        try {
            deptUserDao = getDBHelper().getDepartmentUserDao();
            deptDao = getDBHelper().getDeptDao();
            List<DepartmentUser> depUsers = deptUserDao.queryBuilder().where().eq("userId", userId).query();
            for (int i = 0; i < depUsers.size(); i++) {
                DepartmentUser du = depUsers.get(i);
                long deptId = du.getDeptId();
                Department targetDept = deptDao.queryForId(deptId);
                if (targetDept != null) {
                    jobString += targetDept.getName() + "   ";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return jobString;
    }

    /**
     * 初始化用户头像啥的
     */
    private void initUserInfo() {
        // Loads the avatar and, except for the luas target, a blurred copy as the header
        // background; the luas target gets a plain primary-colour background and calls
        // showContactHead even when there is no current user.
        User currentUser = SeuMobileUtil.getCurrentUser();

        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            ShowHeadUtil.getInstance(this).showContactHead(currentUser, headImage);
            userHeaderBGIv.setBackgroundResource(R.color.primaryColor);
        } else if (currentUser != null) {
            userId = currentUser.getId();
            headUrl = ShowHeadUtil.getInstance(this).showContactHead(currentUser, headImage);

            // A url beginning with drawable is passed to BitmapUtil.returnBitmap and blurred at
            // once; any other url is fetched by Picasso and blurred in the load callback.
            if (headUrl.startsWith("drawable")) {
                SoftReference<Bitmap> softReferenceBitmap = BitmapUtil.returnBitmap(activity, headUrl);
                Bitmap bitmap = softReferenceBitmap.get();
                Bitmap newBt = UtilBitmap.blurBitmap(activity, bitmap, 1F);
                userHeaderBGIv.setImageBitmap(newBt);
            } else {
                Picasso.get()
                        .load(headUrl)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap newBt = UtilBitmap.blurBitmap(activity, bitmap, 1F);
                                userHeaderBGIv.setImageBitmap(newBt);
                            }

                            // On a failed load the header keeps whatever background it already
                            // had.
                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
            }
        }

    }


    /**
     * Avatar tap: shows the permission explanation while isFileAlert is false, otherwise opens the
     * picker straight away with the same request code 1000 that onActivityResult checks.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (!isFileAlert) {
                showFileDialog();
            } else {
                ImageSelectionUtil.create(activity, null, 1, 1000);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Shows the user name and marks initDone; used during initViews and as the whole refresh when
     * ReadDataTask finishes without a network, in which case showView does not run.
     */
    private void loadUserInfo() {
        User currentUser = SeuMobileUtil.getCurrentUser();
        if (currentUser != null) {
            userNameTv.setVisibility(View.VISIBLE);
            userNameTv.setText(currentUser.getUserName());
            initDone = true;
        }
    }

    /**
     * The toolbar back arrow ends the screen the same way as the system back key.
     */
    private View.OnClickListener backListener = v -> {
        exitActivity();
    };

    /**
     * 退出当前Activity
     */
    private void exitActivity() {
        // Reports RESULT_OK whether or not anything was edited, then finishes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // exitActivity sets the result and finishes before super runs the default back handling.
        exitActivity();
        super.onBackPressed();
    }

    @Override
    public void onResume() {

        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * 点击电话条目
     */
    AdapterView.OnItemClickListener itemPhoneClickListener = (parents, v, position, id) -> {
        //     contactsome 点击跳转的 type 该类型的 iconid
        intentHelper(listPhone.get(position), "联系方式", R.drawable.phone_call, "phone");
    };

    /**
     * 点击邮箱条目
     */
    AdapterView.OnItemClickListener itemEmailClickListener = (parents, v, position, id) -> {
        //     contactsome 点击的 type 该类型的 iconid
        intentHelper(listEmail.get(position), "邮箱", R.drawable.email, "mail");
    };

    /**
     * 即时通讯的条目
     */
    AdapterView.OnItemClickListener itemLiveMsgClickListener = (parents, v, position, id) -> {
        //     contactsome 点击的 type 该类型的 iconid
        intentHelper(listLiveMsg.get(position), "即时通讯",
                R.drawable.send_msg_icon, "im");
    };

    /**
     * 添加电话监听
     */
    private View.OnClickListener addPhoneListener = v ->
            //        传过去的是电话的 type，且传一个空
            intentHelper(null, "联系方式", R.drawable.phone_call,
                    "phone");
    /**
     * 添加邮箱的监听
     */
    private View.OnClickListener addEmailListener = v ->
            //         传过去的是email 的type  传一个空
            intentHelper(null, "邮箱", R.drawable.email,
                    "mail");
    /**
     * 点击添加即时通讯
     */
    private View.OnClickListener addImListener = v ->
            //       传递过去的是im的type ，传一个空
            intentHelper(null, "即时通讯", R.drawable.send_msg_icon,
                    "im");

    /**
     * 初始化需要传递的数据的封装方法
     *
     * @param contactSomeOneItem
     * @param actionBarBackgroud 标题栏标题
     * @param imgResourceId      图片id
     * @param type               条目对应的类型
     */
    private void intentHelper(ContactSomeOneItem contactSomeOneItem,
                              String actionBarBackgroud, int imgResourceId, String type) {
        //跳转到修改个人信息的页面 更新自己的信息
        Intent intent;
        // Opens UpdateSelfInfoActivity for one contact entry; a null item, sent by the add
        // buttons, means a new entry of the given type, while a tapped item is sent as it is. The
        // section title, icon resource and type key (phone, mail or im) travel as extras, and the
        // result code triggers a full reload in onActivityResult.
        intent = new Intent(EditUserDetailActivity.this,
                UpdateSelfInfoActivity.class);
        //        传递过去的信息根据属性的不同而不同
        intent.putExtra("contactsome", contactSomeOneItem);
        intent.putExtra("actionBarTitle", actionBarBackgroud);
        intent.putExtra("iconID", imgResourceId);
        intent.putExtra("type", type);
        startActivityForResult(intent, SettingManager.UserDetailActivity_editAttributes_ForResult);
    }

    /**
     * Fetches the user's attributes from the server and rebuilds the screen; nativeSet holds names
     * found in the local row, restrainSet the configured allowed names. On result "1" it fills the
     * single-value rows and privilege lists from data.normal, fills the contact lists from normal,
     * phone, mail and im, merges and filters the names and calls showView; other results only log
     * the reason. Failures are left to the base handler and leave the lists as they were.
     */
    private void getDataFromNet(final Set<String> nativeSet, final Set<String> restrainSet) {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.FindUserAttribute_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable responseString, JSONObject json) {
                super.onFailure(statusCode, headers, responseString, json);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                // Clears before parsing, so a reply with another result, a null body or malformed
                // JSON leaves the three lists empty rather than stale.
                listPhone.clear();
                listEmail.clear();
                listLiveMsg.clear();
                adapterPhone.notifyDataSetChanged();
                adapterEmail.notifyDataSetChanged();
                adapterLiveMsg.notifyDataSetChanged();
                if (object != null) {
                    try {
                        // getString throws JSONException when result is missing; the catch below
                        // logs it and showView is skipped.
                        if (object.getString("result").equals("1")) {
                            Set<String> netSet = new HashSet<String>();
                            JSONObject dataObject = object.getJSONObject("data");
                            JSONArray normalArray = dataObject.getJSONArray("normal");
                            User netUser = new User();
                            for (int i = 0; i < normalArray.length(); i++) {
                                JSONObject json = normalArray.getJSONObject(i);
                                String key = json.getString("id");
                                String value = json.getString("value");
                                // Names are normalised only for userName and Email, so email from
                                // the server becomes Email and matches the spelling used by the
                                // local set and the deleteHeleper calls; every other id is stored
                                // as sent.
                                if (key.equalsIgnoreCase("userName")) {
                                    netSet.add("userName");
                                } else if (key.equalsIgnoreCase("Email")) {
                                    netSet.add("Email");
                                } else {
                                    netSet.add(key);
                                }

                                // Gender updates both the reply-local netUser and the shared user,
                                // then rebuilds sexPriviList from the entry's shares.
                                if (key.equalsIgnoreCase("Gender")) {
                                    if (value != null) {
                                        netUser.setSex(value);
                                        if (user != null) {
                                            user.setSex(value);
                                        }
                                    }
                                    sexPriviList.clear();
                                    // Share rule used for every attribute: without a shares key
                                    // the list stays empty; an empty array, or one whose first
                                    // element is an empty string, becomes the single id "p";
                                    // otherwise each element becomes one item, so ["a","b"] gives
                                    // two.
                                    if (json.has("shares")) {
                                        JSONArray sharesArray = json.getJSONArray("shares");
                                        if (sharesArray == null || sharesArray.length() <= 0 || sharesArray.getString(0).length() <= 0) {
                                            AttributesItem shareItem = new AttributesItem();
                                            shareItem.setId("p");
                                            sexPriviList.add(shareItem);
                                        } else {
                                            for (int j = 0; j < sharesArray.length(); j++) {
                                                AttributesItem shareItem = new AttributesItem();
                                                shareItem.setId(sharesArray.getString(j));
                                                sexPriviList.add(shareItem);
                                            }
                                        }
                                    }
                                }

                                if (key.equalsIgnoreCase("userName")) {
                                    netUser.setUserName(value);
                                    if (user != null) {
                                        user.setUserName(value);
                                    }
                                }

                                /** 获取个人简介 **/
                                if (key.equalsIgnoreCase("selfIntro")) {
                                    // Introduction value and shares, applied with the same share
                                    // rule as gender; showView hides the row if user ends up with
                                    // no introduction.
                                    netUser.setSelefIntroduce(value);
                                    selfDesPriviList.clear();
                                    if (json.has("shares")) {
                                        JSONArray sharesArray = json.getJSONArray("shares");
                                        if (sharesArray == null || sharesArray.length() <= 0 || sharesArray.getString(0).length() <= 0) {
                                            AttributesItem shareItem = new AttributesItem();
                                            shareItem.setId("p");
                                            selfDesPriviList.add(shareItem);
                                        } else {
                                            for (int j = 0; j < sharesArray.length(); j++) {
                                                AttributesItem shareItem = new AttributesItem();
                                                shareItem.setId(sharesArray.getString(j));
                                                selfDesPriviList.add(shareItem);
                                            }
                                        }
                                    }

                                    if (user != null) {
                                        user.setSelefIntroduce(value);
                                    }
                                }
                                // Dormitory address and shares, handled like the introduction.
                                if (key.equalsIgnoreCase("dormitory")) {
                                    netUser.setDormitoryAddr(value);
                                    dormitoryPriviList.clear();
                                    if (json.has("shares")) {
                                        JSONArray sharesArray = json.getJSONArray("shares");
                                        if (sharesArray == null || sharesArray.length() <= 0 || sharesArray.getString(0).length() <= 0) {
                                            AttributesItem shareItem = new AttributesItem();
                                            shareItem.setId("p");
                                            dormitoryPriviList.add(shareItem);
                                        } else {
                                            for (int j = 0; j < sharesArray.length(); j++) {
                                                AttributesItem shareItem = new AttributesItem();
                                                shareItem.setId(sharesArray.getString(j));
                                                dormitoryPriviList.add(shareItem);
                                            }
                                        }
                                    }

                                    if (user != null) {
                                        user.setDormitoryAddr(value);
                                    }
                                }

                                // These four ids all feed the phone list; jSonObjectHelper drops
                                // an id missing from retrainMap and, for the shtvu target, the
                                // entry named 手机短号.
                                if (key.equalsIgnoreCase("mobilePhone")
                                        || key.equalsIgnoreCase("ContactTel")
                                        || key.equalsIgnoreCase("dormitoryTel")
                                        || key.equalsIgnoreCase("Field4")) {
                                    jSonObjectHelper(json, "联系方式", listPhone);
                                }
                                // The Email entry of data.normal; further addresses come from
                                // data.mail below.
                                if (key.equalsIgnoreCase("Email")) {
                                    jSonObjectHelper(json, "邮箱", listEmail);
                                }

                                /** 获取职务，用来显示 **/
                                if (key.equalsIgnoreCase("Field11")) {
                                    // Station is only stored on user; showView appends it after
                                    // the department names.
                                    if (user != null) {
                                        user.setStation(value);
                                    }
                                }


                            }

                            if (user == null) {
                                user = netUser;
                            }

                            // The names become the union of server and local names, then retainAll
                            // below keeps only configured ones: server {Gender, Email} plus local
                            // {selfIntro} against configured {Gender, selfIntro} leaves {Gender,
                            // selfIntro}.
                            if (nativeSet != null && nativeSet.size() > 0) {
                                netSet.addAll(nativeSet);
                            }
                            // A null restrainSet ends the handler here. The three lists were
                            // already cleared and their adapters notified at the top, and
                            // showView is never called.
                            if (restrainSet == null) return;
                            //用来保证只存在在新联系人中才能显示
                            netSet.retainAll(restrainSet);
                            // For each of these five ids missing from the filtered names,
                            // deleteHeleper removes the matching entry from listPhone.
                            deleteHeleper(netSet, "Email");
                            deleteHeleper(netSet, "mobilePhone");
                            deleteHeleper(netSet, "ContactTel");
                            deleteHeleper(netSet, "dormitoryTel");
                            deleteHeleper(netSet, "Field4");

                            // getJSONArray throws when the key is absent, so a reply without
                            // phone, mail or im ends in the catch and showView is not called; an
                            // empty array only skips the helper.
                            JSONArray phoneArray = dataObject.getJSONArray("phone");
                            if (phoneArray != null && phoneArray.length() > 0) {
                                JSonArrayHelper(phoneArray, "联系方式", listPhone);
                            }

                            JSONArray emailArray = dataObject.getJSONArray("mail");
                            if (emailArray != null && emailArray.length() > 0) {
                                JSonArrayHelper(emailArray, "邮箱", listEmail);
                            }

                            //即时通讯默认显示QQ和微信条目
                            JSONArray imArray = dataObject.getJSONArray("im");
                            // Every im entry adds one "p" item to a single list shared as the
                            // permission of both placeholders, so with three entries each
                            // placeholder carries three "p" items. Placeholders for QQ and 微信 are
                            // added first with extra set, then JSonArrayHelper inserts the server
                            // entries.
                            if (imArray != null && imArray.length() > 0) {
                                List<AttributesItem> attributesItemList = new ArrayList<AttributesItem>();
                                for (int i = 0; i < imArray.length(); i++) {
                                    AttributesItem atrrItem = new AttributesItem();
                                    atrrItem.setId("p");
                                    attributesItemList.add(atrrItem);
                                    JSONObject json = imArray.getJSONObject(i);
                                    String key = json.getString("name");
                                    if (key.equals("QQ")) {
                                        hasQQ = true;
                                    } else if (key.equals("微信")) {
                                        hasWeiXin = true;
                                    }
                                }

                                // Ordering works out through JSonArrayHelper's inserts: with
                                // server entries [QQ], the 微信 placeholder gives [微信], then QQ goes
                                // to index 0 for [QQ, 微信]; with [微信], the QQ placeholder gives
                                // [QQ], then 微信 goes to index 1, again [QQ, 微信]; other names are
                                // appended after them.
                                if (!hasQQ) {
                                    ContactSomeOneItem someOneItem = new ContactSomeOneItem();
                                    someOneItem.setId(SeuUtil.getUUID());
                                    someOneItem.setContent("");
                                    someOneItem.setName("QQ");
                                    someOneItem.setType("即时通讯");
                                    someOneItem.setExtra(true);
                                    someOneItem.setPermission(attributesItemList);
                                    listLiveMsg.add(someOneItem);
                                }
                                if (!hasWeiXin) {
                                    ContactSomeOneItem someOneItem = new ContactSomeOneItem();
                                    someOneItem.setId(SeuUtil.getUUID());
                                    someOneItem.setContent("");
                                    someOneItem.setName("微信");
                                    someOneItem.setType("即时通讯");
                                    someOneItem.setExtra(true);
                                    someOneItem.setPermission(attributesItemList);
                                    listLiveMsg.add(someOneItem);
                                }

                                JSonArrayHelper(imArray, "即时通讯", listLiveMsg);

                            } else {
                                // No im entries: both placeholders share a permission list holding
                                // one "p" item.
                                List<AttributesItem> attributesItemList = new ArrayList<AttributesItem>();
                                AttributesItem atrrItem = new AttributesItem();
                                atrrItem.setId("p");
                                attributesItemList.add(atrrItem);

                                ContactSomeOneItem someOneItem = new ContactSomeOneItem();
                                someOneItem.setId(SeuUtil.getUUID());
                                someOneItem.setContent("");
                                someOneItem.setName("QQ");
                                someOneItem.setType("即时通讯");
                                someOneItem.setExtra(true);
                                someOneItem.setPermission(attributesItemList);
                                listLiveMsg.add(someOneItem);

                                ContactSomeOneItem someOneItem1 = new ContactSomeOneItem();
                                someOneItem1.setId(SeuUtil.getUUID());
                                someOneItem1.setContent("");
                                someOneItem1.setName("微信");
                                someOneItem1.setType("即时通讯");
                                someOneItem1.setExtra(true);
                                someOneItem1.setPermission(attributesItemList);
                                listLiveMsg.add(someOneItem1);
                            }

                            // Only reached when every key above parsed; the filtered names decide
                            // which single-value rows appear.
                            showView(netSet);
                        } else {
                            SeuLogUtil.error(TAG, object.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The base handler runs last, also for a null body or an unsuccessful result.
                super.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Starts a fresh ReadDataTask; called at creation and after an attribute edit, each run
     * rereading the local row and, with a network, the server.
     */
    private void initData() {
        new ReadDataTask().execute();
    }

    // 更新当前用户拥有头像
    private void updateCurrentUser() {
        // Marks the signed-in user as having a photo in the local table and through
        // SeuMobileUtil.updateUser with hasPhoto 1; a missing row skips only the table update.
        // onActivityResult calls it as soon as an image is picked, before the upload reply.
        long userId = SeuMobileUtil.getCurrentUserId();
        DBHelper dbHelper = DBHelper.getInstance(EditUserDetailActivity.this);
        Dao<User, Long> userDao;
        try {
            userDao = dbHelper.getUserDao();
            User targetUser = userDao.queryForId(userId);
            if (targetUser != null) {
                targetUser.setHasPhoto(true);
                userDao.createOrUpdate(targetUser);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        SeuMobileUtil.updateUser("hasPhoto", Integer.valueOf(1));
    }

    //上传头像到服务器
    private void uploadHeadToServer(final String srcPath) {

        // Uploads the chosen image as a multipart file named file.jpg with type image/jpeg. On
        // result "1" the own avatar url is invalidated in Picasso's cache so the next load fetches
        // the new image, and the source file is scheduled for deletion when the VM exits; other
        // results log the reason.
        FileInputStream fileInputStream = null;
        final ProgressDialog progressDialog = CommonProgressDialog.createCommonProgressDialog(EditUserDetailActivity.this, null);
        try {
            fileInputStream = new FileInputStream(srcPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        RequestParams params = new RequestParams();
        params.put("file", fileInputStream, "file.jpg", "image/jpeg");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.Update_User_Photo_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject object) {
                        if (object != null) {
                            try {
                                if (object.getString("result").equals("1")) {
                                    Picasso.get().invalidate(ShowHeadUtil
                                            .getMyHeadUrl());
                                    new File(srcPath).deleteOnExit();
                                } else {
                                    SeuLogUtil.error(TAG,
                                            object.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        // The progress dialog is dismissed on both success and failure, whatever
                        // the body contained.
                        progressDialog.dismiss();
                        super.onSuccess(statusCode, headers, object);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable responseString, JSONObject json) {
                        progressDialog.dismiss();
                        super.onFailure(statusCode, headers, responseString,
                                json);
                    }

                });

    }

    /**
     * Every non-OK result returns here, so a cancelled picker or editor changes nothing. Code 1000
     * updates the avatar, the attribute-edit code reloads all data, and the three single-row codes
     * patch their row's text and share label from the returned extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        /******************* pictureSelectors 进行的操作  ***********************************/
        if (requestCode == 1000) {
            // Only the first selected image is used, and updateCurrentUser runs before the path is
            // resolved or uploaded.
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(result);
            if (selectList != null && selectList.size() > 0) {
                // 更新登录用户头像
                updateCurrentUser();
                String imagePath = selectList.get(0).getPath();
                if (imagePath.startsWith("content://")) {//图片是content协议
                    Uri uri = Uri.parse(imagePath);
                    imagePath = SeuMobileUtil.getRealPathFromURI(activity, uri);
                }

                Log.e("Mira", "onActivityResult: " + selectList.get(0).getSize());
                // The compressed bitmap is shown at once and, except for the luas target, blurred
                // into the header, so the screen changes before the upload answers.
                Bitmap bitmap = ImageUtil.compress(imagePath);
                headImage.setImageBitmap(bitmap);
                // 该TargetType直接显示primaryColor
                if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                    userHeaderBGIv.setBackgroundResource(R.color.primaryColor);
                } else {
                    // 毛玻璃效果处理
                    userHeaderBGIv.setImageBitmap(UtilBitmap.blurBitmapView(this, bitmap, 1F));
                }

                uploadHeadToServer(imagePath);
            }

        } else if (requestCode == SettingManager.UserDetailActivity_editAttributes_ForResult) {
            // Contact entries may have been added, edited or removed, so the IM flags are cleared
            // and everything is read again.
            hasQQ = false;
            hasWeiXin = false;
            initData();
        } else if (requestCode == SettingManager.UpdataSelfDescripActivity_ForResult) {
            // Text and share list are replaced only when the result carries them; the share label
            // is recomputed from the current list even when no result data came back.
            if (result != null) {
                if (result.getStringExtra("selfDesContent") != null) {
                    selfNoteContent.setText(result.getStringExtra("selfDesContent"));
                }
                if (result.getExtras().getSerializable("listPreviliege") != null) {
                    selfDesPriviList.clear();
                    selfDesPriviList.addAll((Collection<? extends AttributesItem>) result.getExtras().getSerializable("listPreviliege"));
                }
            }
            //工具类 获取当前的权限设置
            String attrStr = SeuMobileUtil.getAttributePriviledge(selfDesPriviList);
            selfNoteShareView.setText(attrStr);

        } else if (requestCode == SettingManager.UpdataSexActivity_ForResult) {
            // Same handling for gender: returned display text and share list when present, then
            // the label.
            if (result != null) {
                if (result.getStringExtra("sexContent") != null) {
                    sexView.setText(result.getStringExtra("sexContent"));
                }
                if (result.getExtras().getSerializable("listPreviliege") != null) {
                    sexPriviList.clear();
                    sexPriviList.addAll((Collection<? extends AttributesItem>) result.getExtras().getSerializable("listPreviliege"));
                }
            }
            //工具类 获取当前的权限设置
            String attrStr = SeuMobileUtil.getAttributePriviledge(sexPriviList);
            sexShareView.setText(attrStr);

        } else if (requestCode == SettingManager.UpdateDormitoryActivity_ForResult) {
            // Same handling for the dormitory row.
            if (result != null) {
                if (result.getStringExtra("dormitoryContent") != null) {
                    dormitoryNameView.setText(result.getStringExtra("dormitoryContent"));
                }
                if (result.getExtras().getSerializable("listPreviliege") != null) {
                    dormitoryPriviList.clear();
                    dormitoryPriviList.addAll((Collection<? extends AttributesItem>) result.getExtras().getSerializable("listPreviliege"));
                }
            }
            //工具类 获取当前的权限设置
            String attrStr = SeuMobileUtil.getAttributePriviledge(dormitoryPriviList);
            dormitoryShareView.setText(attrStr);
        }
    }


    //网络请求完毕后执行，读取数据库结束之后执行
    private void showView(Set<String> names) {
        //判断是否有条目存在，存在则显示listview
        int numPhoneGrow = 0;
        // Every entry becomes editable here, and entries with extra set are counted per list for
        // checkLimit. jSonObjectHelper sets extra false and the IM placeholders set it true, so
        // the two placeholders count toward the IM limit.
        for (ContactSomeOneItem listPhone1 : listPhone) {
            listPhone1.setCanEdit(true);
            //                如果不是默认传的值，而是从字中获取的才是添加的
            if (listPhone1.isExtra()) {
                numPhoneGrow++;
            }
        }

        int numEmailGrow = 0;
        for (ContactSomeOneItem listEmail1 : listEmail) {
            listEmail1.setCanEdit(true);
            //                如果不是默认传的值，而是从字中获取的才是添加的
            if (listEmail1.isExtra()) {
                numEmailGrow++;
            }
        }

        int numLiveMsgGrow = 0;
        for (ContactSomeOneItem listLiveMsg1 : listLiveMsg) {
            listLiveMsg1.setCanEdit(true);
            //                如果不是默认传的值，而是从字中获取的才是添加的
            if (listLiveMsg1.isExtra()) {
                numLiveMsgGrow++;
            }
        }

        // For the suda target every contact section and add button is hidden; otherwise a section
        // shows when its list is non-empty.
        if (listPhone.size()>0 && Urls.TargetType != ConfigConstant.ClientType_suda){
            intoPhoneLayout.setVisibility(View.VISIBLE);
        }else {
            intoPhoneLayout.setVisibility(View.GONE);
        }
        if (listEmail.size()>0 && Urls.TargetType != ConfigConstant.ClientType_suda){
            intoEmailLayout.setVisibility(View.VISIBLE);
        }else {
            intoEmailLayout.setVisibility(View.GONE);
        }
        if (listLiveMsg.size()>0 && Urls.TargetType != ConfigConstant.ClientType_suda){
            intoImLayout.setVisibility(View.VISIBLE);
        }else {
            intoImLayout.setVisibility(View.GONE);
        }
        // An add button disappears once its count reaches the limit: with the default of 4, a
        // count of 4 hides it and 3 keeps it.
        if (checkLimit(numPhoneGrow) || Urls.TargetType == ConfigConstant.ClientType_suda) {
            addPhoneLayout.setVisibility(View.GONE);
        } else {
            addPhoneLayout.setVisibility(View.VISIBLE);
        }

        if (checkLimit(numEmailGrow) || Urls.TargetType == ConfigConstant.ClientType_suda) {
            addEmailLayout.setVisibility(View.GONE);
        } else {
            addEmailLayout.setVisibility(View.VISIBLE);
        }

        if (checkLimit(numLiveMsgGrow) || Urls.TargetType == ConfigConstant.ClientType_suda) {
            addImLayout.setVisibility(View.GONE);
        } else {
            addImLayout.setVisibility(View.VISIBLE);
        }

        // A single-value row appears only when its name survived filtering and user holds a value;
        // the dormitory row is also withheld for the suda target.
        if (names.contains("selfIntro")) {
            if (user.getSelefIntroduce() != null) {
                selfNoteLayout.setVisibility(View.VISIBLE);
                //工具类 获取当前的权限设置
                String attrStr = SeuMobileUtil.getAttributePriviledge(selfDesPriviList);
                selfNoteShareView.setText(attrStr);

                selfNoteContent.setText(user.getSelefIntroduce());
            } else {
                selfNoteLayout.setVisibility(View.GONE);
            }
        } else {
            selfNoteLayout.setVisibility(View.GONE);
        }

        if (names.contains("dormitory")) {
            if (user.getDormitoryAddr() != null && Urls.TargetType != ConfigConstant.ClientType_suda) {
                dormitoryLayout.setVisibility(View.VISIBLE);
                //工具类 获取当前的权限设置
                String attrStr = SeuMobileUtil.getAttributePriviledge(dormitoryPriviList);
                dormitoryShareView.setText(attrStr);

                dormitoryNameView.setText(user.getDormitoryAddr());
            } else {
                dormitoryLayout.setVisibility(View.GONE);
            }
        } else {
            dormitoryLayout.setVisibility(View.GONE);
        }

        // For suda the gender row is not made visible here, but its text and label are still set.
        // A stored value of "1" shows 男 and any other value shows 女.
        if (names.contains("Gender")) {
            if (user.getSex() != null) {
                if (Urls.TargetType != ConfigConstant.ClientType_suda) {
                    sexLayout.setVisibility(View.VISIBLE);
                }
                //工具类 获取当前的权限设置
                String attrStr = SeuMobileUtil.getAttributePriviledge(sexPriviList);
                sexShareView.setText(attrStr);

                sexView.setText(user.getSex().equals("1") ? "男" : "女");
            } else {
                sexLayout.setVisibility(View.GONE);
            }
        } else {
            sexLayout.setVisibility(View.GONE);
        }

        /***************显示当前登录用户职务******************************/
        if (user.getStation() != null) {
            // The job line shows when a station exists; a non-empty station replaces the text with
            // the department names, two spaces and the station, while an empty one keeps the text
            // from initViews.
            if (user.getStation() != null) {
                userJobTv.setVisibility(View.VISIBLE);
            }
            if (user.getStation() != null && user.getStation().length() > 0) {
                String userJobs = queryDepartmentNamesForUid(userId);
                userJobTv.setText(userJobs + "  " + user.getStation());
            }

        }

        // Adapters are refreshed last, after every entry's edit flag has been set.
        adapterPhone.notifyDataSetChanged();
        adapterEmail.notifyDataSetChanged();
        adapterLiveMsg.notifyDataSetChanged();
        initDone = true;
    }

    /**
     * Reads the local profile off the main thread, then chooses on the main thread between the
     * server fetch and a local-only refresh.
     */
    class ReadDataTask extends AsyncTask<Object, Integer, Set<String>> {
        /**
         * Collects the names of attributes that are non-null in the stored row, skipping Field4
         * for the shtvu target, and replaces the shared user with that row. With no row for
         * userId, or on any exception, the set is returned as built, possibly empty, and user
         * keeps its previous value.
         */
        @Override
        protected Set<String> doInBackground(Object... params) {

            /**从数据库中读取个人信息，这样可以使得初始数据正常显示**/
            //用来保存有哪些是存在的
            Set<String> nativeSet = new HashSet<String>();

            try {
                userDao = getDBHelper().getUserDao();
                User targetUser = userDao.queryForId(userId);
                if (targetUser == null) return nativeSet;
                if (targetUser.getSex() != null) {
                    nativeSet.add("Gender");
                }
                if (targetUser.getUserName() != null) {
                    nativeSet.add("userName");
                }
                if (targetUser.getMobilePhone() != null) {
                    nativeSet.add("mobilePhone");
                }
                if (targetUser.getTelephone() != null) {
                    nativeSet.add("ContactTel");
                }
                if (targetUser.getSelefIntroduce() != null) {
                    nativeSet.add("selfIntro");
                }
                if (targetUser.getDormitoryTel() != null) {
                    nativeSet.add("dormitoryTel");
                }

                if (targetUser.getField4() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
                    nativeSet.add("Field4");
                }
                if (targetUser.getEmail() != null) {
                    nativeSet.add("Email");
                }

                if (targetUser.getDormitoryAddr() != null) {
                    nativeSet.add("dormitory");
                }

                //将目标用户赋值给当前需要的用户
                user = targetUser;
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return nativeSet;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * hasNet is the value sampled in initViews; without it only the name is refreshed and
         * showView does not run.
         */
        @Override
        protected void onPostExecute(Set<String> nativeSet) {
            super.onPostExecute(nativeSet);
            if (hasNet) {
                getDataFromNet(nativeSet, restrainSet);
            } else {
                loadUserInfo();
            }

        }
    }

    //json数组转列表
    void JSonArrayHelper(JSONArray jSONArray,
                         String type, List<ContactSomeOneItem> list) {
        // Appends one entry per array element with id, value, name, the given type label and
        // shares under the same rule as getDataFromNet; unlike jSonObjectHelper it applies no
        // retrainMap check and does not set extra.
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject json = null;
            try {
                json = jSONArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            ContactSomeOneItem contactSomeOneItem = new ContactSomeOneItem();
            try {
                contactSomeOneItem.setId(json.getString("id"));
                contactSomeOneItem.setContent(json.getString("value"));
                contactSomeOneItem.setName(json.getString("name"));
                contactSomeOneItem.setType(type);
                List<AttributesItem> attributsItemList = new ArrayList<AttributesItem>();
                if (json.has("shares")) {
                    JSONArray sharesArray = json.getJSONArray("shares");
                    if (sharesArray == null || sharesArray.length() <= 0 || sharesArray.getString(0).length() <= 0) {
                        AttributesItem item = new AttributesItem();
                        item.setId("p");
                        attributsItemList.add(item);
                        contactSomeOneItem.setPermission(attributsItemList);
                    } else {
                        for (int j = 0; j < sharesArray.length(); j++) {
                            AttributesItem item = new AttributesItem();
                            item.setId(sharesArray.getString(j));
                            attributsItemList.add(item);
                        }
                        contactSomeOneItem.setPermission(attributsItemList);
                    }
                }

                // In a non-empty list QQ is inserted at index 0 and 微信 at index 1, others
                // appended; in an empty list every entry is appended, so after the IM placeholders
                // the pair stays at the front.
                if (!list.isEmpty()) {
                    if (contactSomeOneItem.getName().equals("QQ")) {
                        list.add(0, contactSomeOneItem);
                    } else if (contactSomeOneItem.getName().equals("微信")) {
                        list.add(1, contactSomeOneItem);
                    } else {
                        list.add(contactSomeOneItem);
                    }
                } else {
                    if (contactSomeOneItem.getName().equals("QQ")) {
                        list.add(contactSomeOneItem);
                    } else if (contactSomeOneItem.getName().equals("微信")) {
                        list.add(contactSomeOneItem);
                    } else {
                        list.add(contactSomeOneItem);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

        }
    }

    //json数据转对象
    void jSonObjectHelper(JSONObject json, String type, List<ContactSomeOneItem> list) {
        // Turns one data.normal entry into a contact item. An id equal to email in any case
        // becomes Email, the id must be a key of retrainMap or the entry is dropped, and the item
        // takes that rule's edit flags and tip, extra false and the shares rule used elsewhere.
        ContactSomeOneItem contactSomeOneItem = new ContactSomeOneItem();
        try {
            String id;
            if (json.getString("id").equalsIgnoreCase("email")) {
                id = "Email";
            } else {
                id = json.getString("id");
            }

            if (!retrainMap.containsKey(id)) return;//如果属性不能编辑，跳出方法
            contactSomeOneItem.setCanUpdateShare(retrainMap.get(id).isCanUpdateShare());
            contactSomeOneItem.setCanUpdateContent(retrainMap.get(id).isCanUpdateContent());
            contactSomeOneItem.setCannotUpdateContentTip(retrainMap.get(id).getCannotUpdateContentTip());
            contactSomeOneItem.setId(id);

            contactSomeOneItem.setContent(json.getString("value"));
            contactSomeOneItem.setName(json.getString("name"));
            contactSomeOneItem.setType(type);
            contactSomeOneItem.setExtra(false);

            List<AttributesItem> attributsItemList = new ArrayList<AttributesItem>();
            if (json.has("shares")) {
                JSONArray sharesArray = json.getJSONArray("shares");
                if (sharesArray == null || sharesArray.length() <= 0 || sharesArray.getString(0).length() <= 0) {
                    AttributesItem item = new AttributesItem();
                    item.setId("p");
                    attributsItemList.add(item);
                    contactSomeOneItem.setPermission(attributsItemList);
                } else {
                    for (int i = 0; i < sharesArray.length(); i++) {
                        AttributesItem item = new AttributesItem();
                        item.setId(sharesArray.getString(i));
                        attributsItemList.add(item);
                    }
                    contactSomeOneItem.setPermission(attributsItemList);
                }
            }

            //该TargetType不需要显示短号
            if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
                // For the shtvu target an entry named 手机短号 is dropped; every other entry, and
                // every entry for other targets, is appended.
                if (!contactSomeOneItem.getName().equals("手机短号")) {
                    list.add(contactSomeOneItem);
                }
            } else {
                list.add(contactSomeOneItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Removes the listPhone entry with this id when the id is absent from the set. The removal
     * relies on ContactSomeOneItem equality, so it matches only if that equality compares the id
     * set here.
     */
    private void deleteHeleper(Set<String> normalSet, String id) {
        if (!normalSet.contains(id)) {
            ContactSomeOneItem deleteSome = new ContactSomeOneItem();
            deleteSome.setId(id);
            listPhone.remove(deleteSome);
        }
    }

    /**
     * Loads the configuration from initViews before any listener can fire: the allowed property
     * names, then the per-property rules for the configured type, then the gender, introduction
     * and dormitory flags and tips.
     */
    private void loadRetrainSet() {
        restrainSet = SystemConfigUtil.getInstance(this).getPropertyNamesByType();
        String targetType = SystemConfigUtil.getInstance(this).getType();
        retrainMap = SystemConfigUtil.getInstance(this).getPropertysCan(targetType);

        CanUpdateTool canUpdateTool = retrainMap.get("selfIntro");
        if (canUpdateTool != null) {
            selfDescripCanUpdateContent = canUpdateTool.isCanUpdateContent();
            selfDescripCanUpdateShare = canUpdateTool.isCanUpdateShare();
            cannotUpdateSelfDesTip = canUpdateTool.getCannotUpdateContentTip();
        }

        canUpdateTool = retrainMap.get("Gender");
        if (canUpdateTool != null) {
            sexCanUpdateContent = canUpdateTool.isCanUpdateContent();
            sexCanUpdateShare = canUpdateTool.isCanUpdateShare();
            cannotUpdateSexContentTip = canUpdateTool.getCannotUpdateContentTip();
        }

        if (retrainMap.containsKey("dormitory")) {
            dormitoryCanUpdateContent = retrainMap.get("dormitory").isCanUpdateContent();
            dormitoryCanUpdateShare = retrainMap.get("dormitory").isCanUpdateShare();
            cannotUpdateDormitoryContentTip = retrainMap.get("dormitory").getCannotUpdateContentTip();
        } else {
            dormitoryCanUpdateContent = false;
            dormitoryCanUpdateShare = false;
            cannotUpdateDormitoryContentTip = "";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only initDone is saved; the lists, user and privilege lists are rebuilt when onCreate
        // runs again.
        outState.putBoolean("initDone", initDone);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initDone = savedInstanceState.getBoolean("initDone");
    }

    /**
     * Returns true when the count reaches the configured maximum. A non-empty maxAttrNumber
     * preference overrides the default; a non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private boolean checkLimit(int limit) {
        String maxAttrNumberStr = PreferenceUtil.getInstance(this).queryPersistSysString("maxAttrNumber");
        //最大属性数，未配置时默认为4
        int maxAttrNumber = 4;
        if (maxAttrNumberStr != null && !maxAttrNumberStr.equals("")) {
            maxAttrNumber = Integer.parseInt(maxAttrNumberStr);
        }
        return limit >= maxAttrNumber;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    //跳转到设置个人简介页面

    private View.OnClickListener selefDescListener = new View.OnClickListener() {
        // Opens the introduction editor only if content or share may be updated, passing the
        // displayed text, the current share list, both flags and the tip; the result returns with
        // UpdataSelfDescripActivity_ForResult.
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (selfDescripCanUpdateContent || selfDescripCanUpdateShare) {
                Intent intent = new Intent(EditUserDetailActivity.this, UpdateSelfDescripActivity.class);
                intent.putExtra("selfDesContent", selfNoteContent.getText());

                //被编辑用户的编辑权限列表
                intent.putExtra("selfDesPriviList", selfDesPriviList);
                intent.putExtra("selfDescripCanUpdateContent", selfDescripCanUpdateContent);
                intent.putExtra("selfDescripCanUpdateShare", selfDescripCanUpdateShare);
                intent.putExtra("cannotUpdateSelfDesTip", cannotUpdateSelfDesTip);

                startActivityForResult(intent, SettingManager.UpdataSelfDescripActivity_ForResult);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Gender editor, opened under the same two-flag check with the displayed text, flags, tip and
     * share list.
     */
    private View.OnClickListener sexListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (sexCanUpdateContent || sexCanUpdateShare) {
                Intent intent = new Intent(EditUserDetailActivity.this, UpdateSexActivity.class);
                intent.putExtra("sexContent", sexView.getText());
                intent.putExtra("sexCanUpdateContent", sexCanUpdateContent);
                intent.putExtra("sexCanUpdateShare", sexCanUpdateShare);
                intent.putExtra("cannotUpdateSexContentTip", cannotUpdateSexContentTip);
                //被编辑用户的编辑权限列表
                intent.putExtra("sexPriviList", sexPriviList);
                startActivityForResult(intent, SettingManager.UpdataSexActivity_ForResult);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Dormitory editor, opened under the same two-flag check with the displayed address, flags,
     * tip and share list.
     */
    private View.OnClickListener dormitoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (dormitoryCanUpdateContent || dormitoryCanUpdateShare) {
                Intent intent = new Intent(EditUserDetailActivity.this, UpdateDormitoryActivity.class);
                intent.putExtra("dormitoryContent", dormitoryNameView.getText());
                intent.putExtra("dormitoryCanUpdateContent", dormitoryCanUpdateContent);
                intent.putExtra("dormitoryCanUpdateShare", dormitoryCanUpdateShare);
                intent.putExtra("cannotUpdateDormitoryContentTip", cannotUpdateDormitoryContentTip);
                //被编辑用户的编辑权限列表
                intent.putExtra("dormitoryPriviList", dormitoryPriviList);
                startActivityForResult(intent, SettingManager.UpdateDormitoryActivity_ForResult);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * These lifecycle overrides only wrap the base calls with the tracing agent's start and end
     * hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
