/*
 * Shows the signed-in user's profile: the avatar with a blurred copy as the header background,
 * name, departments and station, self-introduction, dormitory address, and lists of phone numbers,
 * e-mail addresses and instant-messaging accounts. onCreate builds the views and starts
 * ReadDataTask. That task reads the user from the local ORMLite database and records which
 * attributes are set. If the network was up at start, it then posts to the attribute endpoint,
 * merges the reply into the shared user field and the three lists, and calls showView; otherwise
 * it only shows the name. onResume separately loads the avatar and name, and returning OK from the
 * edit screen reruns the load and reports the change back to the caller on exit.
 */
package com.minonix.iportal.mine;

import com.minonix.iportal.PreViewPhotoActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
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
import com.minonix.iportal.util.BitmapUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.SystemConfigUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.bulr.UtilBitmap;
import com.minonix.iportal.util.constant.ConfigConstant;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UserDetailActivity extends SudyActivity {

    /**
     * Field kept for the NBS instrumentation agent; lifecycle and click methods below are
     * bracketed by calls to the same agent.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Three lists shown under the header for phone-type numbers, e-mail addresses and
     * instant-messaging accounts; showView hides each one when its backing list is empty.
     */
    private SimpleScrollListView phoneListView;
    private SimpleScrollListView emailListView;
    private SimpleScrollListView liveMsgListView;

    /**
     * Each adapter wraps the matching list below by reference, so the lists are mutated in place
     * and followed by notifyDataSetChanged rather than replaced.
     */
    private UsreDetailAdapter adapterPhone;
    private UsreDetailAdapter adapterEmail;
    private UsreDetailAdapter adapterLiveMsg;

    /**
     * Cleared at the start of every successful attribute response, then refilled from both the
     * normal array and the typed phone, mail and im arrays.
     */
    private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<ContactSomeOneItem>();
    private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<ContactSomeOneItem>();
    private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<ContactSomeOneItem>();

    private String fromActivity;	// 上层Activity标志
    private TextView titleTv;       //toolbar标题
    /**
     * Sampled once in initViews; later reloads started from onActivityResult reuse this value
     * rather than checking the network again.
     */
    private boolean hasNet = false; // 网络状态标志
    /**
     * Taken from SeuMobileUtil at start and overwritten in initUserInfo with the current user's
     * id; ReadDataTask and the department query both key on it.
     */
    private long userId;
    private Toolbar toolbar;
    /**
     * Profile that showView renders. ReadDataTask replaces it with the database record, then
     * getDataFromNet overwrites sex, name, introduction, dormitory and station with server values.
     */
    private User user = new User();
    /**
     * Share ids for the self-introduction, rebuilt from the reply's shares array by the rule
     * described in jsonArrayHelper.
     */
    private ArrayList<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();
    /**
     * Attribute names the configured client type allows to display; getDataFromNet intersects the
     * visible set with it.
     */
    private Set<String> restrainSet = null;
    /**
     * Per-attribute update flags for the current config type, keyed by attribute id;
     * jSonObjectHelper drops any normal entry whose id is not a key here.
     */
    private Map<String, CanUpdateTool> retrainMap;
    /**
     * Set once loadUserInfo has shown a name; saved and restored with instance state.
     */
    private boolean initDone = false;
    /**
     * Set after the edit screen returns OK; exitActivity then returns RESULT_OK with this flag as
     * an extra.
     */
    private boolean isChangeHeadImage = false;
    private HeadZoomScrollView zoomScrollView;

    private LinearLayout selfInfoLayout;
    private LinearLayout dormitoryLayout;
    private ImageView showMoreBt;
    private TextView selfIntroText;
    private Dao<User, Long> userDao;
    private ImageView userHeaderBGIv;
    private ImageView userHeaderIv;
    private TextView userNameTv;
    private TextView userJobTv;
    private TextView dormitoryContentView;
    private TextView modifyTv;
    private ImageView toolbarBack;
    /**
     * True while the introduction is collapsed to two lines with the open arrow;
     * expandOrRetractSelfIntro flips it, and MyOpenTask resets it to true.
     */
    private boolean shoAmoreFlag = false;
    /**
     * Once MyOpenTask has seen more than two lines, later runs keep the text collapsed with the
     * arrow even when the new text fits.
     */
    private boolean moreTag = false; // 查看更多标志为
    /**
     * Read by MyOpenTask: when true, a short introduction hides the arrow regardless of moreTag.
     */
    boolean selfNoteChange = false;
    private ArrayList<AttributesItem> dormitoryPriviList = new ArrayList<AttributesItem>();
    /**
     * Avatar location from ShowHeadUtil, empty until initUserInfo runs; passed as the url extra to
     * the preview screen.
     */
    private String headUrl ="";
    /**
     * Reassigned from the shared helper on each department query.
     */
    private Dao<DepartmentUser, Long> deptUserDao;
    private Dao<Department, Long> deptDao;
    private DBHelper dbHelper;

    /**
     * Returns the DBHelper singleton, fetching it on first use and caching it in dbHelper.
     */
    DBHelper getDBHelper(){
        if(dbHelper == null){
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Logs an analytics event for opening the account detail screen, carrying the class name,
        // event id and label in the attribute map.
        Map<String,Object> map = new HashMap<>();
        map.put("className","UserDetailActivity");
        map.put("eventId","accountManagement");
        map.put("value","账号详情");
        MobclickAgent.onEventObject(this, "accountManagement",map);
        // The layout must be inflated before initViews, because every findViewById there needs it.
        // initViews must run before initData, because the background load ends in getDataFromNet,
        // which uses restrainSet, retrainMap, the adapters and the views set up there.
        setContentView(R.layout.activity_userdetail);
        initViews();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        hasNet = NetWorkHelper.isNetworkAvailable(this);
        // Loads restrainSet and retrainMap before any data arrives, since both are read while the
        // server reply is parsed.
        loadRetrainSet();
        userId = SeuMobileUtil.getCurrentUserId();
        titleTv = findViewById(R.id.title_name);
        toolbar = findViewById(R.id.toolbar);
        fromActivity = getIntent().getStringExtra("fromActivity");

        userHeaderBGIv = findViewById(R.id.header);
        userHeaderIv = findViewById(R.id.user_head);
        userNameTv = findViewById(R.id.user_name);
        userJobTv = findViewById(R.id.user_job);

        // An empty string means no department rows matched, so the job line is hidden; otherwise
        // it shows the names, each followed by three spaces.
        String deptNames = queryDepartmentNamesForUid(userId);
        modifyTv = findViewById(R.id.title_rightTv);
        if (deptNames.isEmpty()) {
          userJobTv.setVisibility(View.GONE);
        } else {
          userJobTv.setVisibility(View.VISIBLE);
          userJobTv.setText(deptNames);
        }

        zoomScrollView = findViewById(R.id.scrollview);
        selfInfoLayout = findViewById(R.id.selefinfo_layout);
        selfIntroText = findViewById(R.id.userdetail_self_intro15);
        dormitoryLayout = findViewById(R.id.con_dormitory_layout);
        dormitoryContentView = findViewById(R.id.con_dormitory_content_view);

        showMoreBt = findViewById(R.id.userdetail_show_more_view15);

        phoneListView = findViewById(R.id.userdetail_simplelistview_phone);
        emailListView = findViewById(R.id.userdetail_simplelistview_email);
        liveMsgListView = findViewById(R.id.userdetail_simplelistview_livemsg);
        toolbarBack = findViewById(R.id.title_back);

        adapterPhone = new UsreDetailAdapter(this, listPhone, 1);
        adapterEmail = new UsreDetailAdapter(this, listEmail, 1);
        adapterLiveMsg = new UsreDetailAdapter(this, listLiveMsg, 1);

        phoneListView.setAdapter(adapterPhone);
        emailListView.setAdapter(adapterEmail);
        liveMsgListView.setAdapter(adapterLiveMsg);

        // The activity itself is the click listener; onClick dispatches by view id.
        modifyTv.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        showMoreBt.setOnClickListener(this);
        userHeaderIv.setOnClickListener(this);

        // The luas client type hides the edit entry, so that build offers no path to the edit
        // screen from here.
        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            modifyTv.setVisibility(View.GONE);
        }

        // Switches the toolbar between transparent over the header and solid once scrolled past
        // 100dp in pixels. For example, if dp2px maps 100dp to 300 pixels, t = 301 shows the user
        // name in a white bar with a black back icon and dark edit text. At t = 300 the bar turns
        // transparent again, with a white icon, white edit text and an empty title.
        zoomScrollView.setOnScrollListener((l, t, oldl, oldt) -> {
            if (t > UICommonUtil.dp2px(UserDetailActivity.this, 100)) {
                titleTv.setText(SeuMobileUtil.getCurrentUser().getUserName());
                modifyTv.setTextColor(getResources().getColor(R.color.black_light));
                toolbar.setBackgroundColor(Color.WHITE);
                toolbarBack.setImageResource(R.drawable.nav_back_black);
            } else {
                titleTv.setText("");
                toolbar.setBackgroundColor(Color.TRANSPARENT);
                modifyTv.setTextColor(getResources().getColor(R.color.white));
                toolbarBack.setImageResource(R.drawable.nav_back_white);
            }
        });

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);

        switch (view.getId()) {

            case R.id.user_head:
                toPreviewPhoto();
                break;
            case R.id.title_back:
                exitActivity();
                break;
            case R.id.title_rightTv:
                toEditUserInfo();
                break;
            case R.id.userdetail_show_more_view15:
                expandOrRetractSelfIntro();
                break;
            default:
                break;
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The preview receives whatever headUrl holds at the time of the click.
     */
    private void toPreviewPhoto(){
        Intent intent = new Intent(activity, PreViewPhotoActivity.class);
        intent.putExtra("url",headUrl);
        startActivity(intent);
    }

    /**
     * Launched for a result so that onActivityResult can reload the profile when the edit screen
     * returns OK.
     */
    private void toEditUserInfo(){
        Intent intent = new Intent(UserDetailActivity.this, EditUserDetailActivity.class);
        startActivityForResult(intent, SettingManager.EditUserDetailActivity_ForResult);
    }

    /**
     * Toggles the introduction. From collapsed (shoAmoreFlag true), it clears the ellipsis and
     * turns off single-line mode so the full text can wrap, and shows the close arrow. From
     * expanded, it limits the view to two lines ending in an ellipsis and shows the open arrow.
     * The arrow is made visible in both branches.
     */
    private void expandOrRetractSelfIntro() {
        if (shoAmoreFlag) {
            shoAmoreFlag = false;
            selfIntroText.setEllipsize(null);
            selfIntroText.setSingleLine(shoAmoreFlag);
            showMoreBt.setVisibility(View.VISIBLE);
            showMoreBt.setImageResource(R.drawable.slide_close_btn);
        } else {
            shoAmoreFlag = true;
            selfIntroText.setLines(2);
            showMoreBt.setVisibility(View.VISIBLE);
            // TruncateAt.valueOf with "END" resolves to TruncateAt.END.
            selfIntroText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            showMoreBt.setImageResource(R.drawable.slide_open_btn);
        }
    }

    /**
     * Loads the avatar, header background and name for the current user on every resume. The luas
     * client type uses a flat primary-colour background instead of a blurred avatar. Other types
     * need a non-null user: a headUrl beginning with drawable is read as a local bitmap and
     * blurred at once, while any other value is fetched with Picasso and blurred when it arrives.
     */
    private void initUserInfo() {
        // This local variable shadows the user field, so server values merged into the field are
        // not read here.
        User user = SeuMobileUtil.getCurrentUser();

        if (Urls.TargetType == ConfigConstant.ClientType_luas ){
            ShowHeadUtil.getInstance(this).showContactHead(user,userHeaderIv);
            userHeaderBGIv.setBackgroundResource(R.color.primaryColor);
            headUrl =ShowHeadUtil.getInstance(this).showContactHead(user,userHeaderIv);
        }else if (user != null) {
            // Overwrites the id used by ReadDataTask and the department query with the current
            // user's id.
            userId = user.getId();
            headUrl =ShowHeadUtil.getInstance(this).showContactHead(user,userHeaderIv);

            if (headUrl.startsWith("drawable")) {
                SoftReference<Bitmap> softReference = BitmapUtil.returnBitmap(activity,headUrl);
                Bitmap bitmap = UtilBitmap.blurBitmap(activity,softReference.get(),1.0f);
                userHeaderBGIv.setImageBitmap(bitmap);
            } else {
                // Picasso delivers the result to the Target callbacks; only onBitmapLoaded changes
                // the view, while the other two just log.
                Picasso.get()
                        .load(headUrl)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Bitmap blurBitmap = UtilBitmap.blurBitmap(activity,bitmap,1.0f);
                                userHeaderBGIv.setImageBitmap(blurBitmap);
                                Log.e("headbg","bit:"+blurBitmap);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                Log.e("headbg","errorDrawable:"+errorDrawable);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                Log.e("headbg","placeHolderDrawable:"+placeHolderDrawable);
                            }
                        });
            }
        }
        // Runs after both branches; loadUserInfo does its own null check on the current user.
        loadUserInfo();
    }

    /**
     * Uploads the image at srcPath as a multipart field named file, labelled file.jpg with type
     * image/jpeg, to the photo endpoint with login required. A missing file is only logged, and
     * the request is still sent. The progress dialog is dismissed in both callbacks.
     */
    private void uploadHeadToServer(final String srcPath) {
        FileInputStream fileInputStream = null;
        final ProgressDialog progressDialog = CommonProgressDialog.createCommonProgressDialog(this, null);
        try {
            fileInputStream = new FileInputStream(srcPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        RequestParams params = new RequestParams();
        params.put("file", fileInputStream, "file.jpg", "image/jpeg");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.Update_User_Photo_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                progressDialog.dismiss();
                super.onFailure(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, JSONObject jsonResult) {
                if (jsonResult != null) {
                    try {
                        // A result of 1 marks the local file for deletion when the VM exits; any
                        // other result logs the server's reason.
                        if (jsonResult.getString("result").equals("1")) {
                            File file = new File(srcPath);
                            file.deleteOnExit();

                        } else {
                            SeuLogUtil.error(TAG, jsonResult.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                progressDialog.dismiss();
                super.onSuccess(arg0, arg1, jsonResult);
            }
        });

    }

    /**
     * Runs exitActivity first so the result is set before the default back handling.
     */
    public void onBackPressed() {
        exitActivity();
        super.onBackPressed();
    }

    /**
     * Refreshes the avatar and name on every resume, including the first one after onCreate, so it
     * runs alongside the ReadDataTask started there.
     */
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        initUserInfo();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Marks the current user as having a photo in both the local database row and SeuMobileUtil's
     * stored user; a missing row skips only the database write.
     */
    private void updateCurrentUser() {
        long userId = SeuMobileUtil.getCurrentUserId();
        DBHelper helper = DBHelper.getInstance(this);
        Dao<User, Long> userDao = null;
        try {
            userDao = helper.getUserDao();
            User user = userDao.queryForId(userId);
            if (user != null) {
                user.setHasPhoto(true);
                userDao.createOrUpdate(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        SeuMobileUtil.updateUser("hasPhoto", 1);
    }

    /**
     * Shows the name of SeuMobileUtil's current user. This is the whole result of the offline
     * path, and a null user leaves the name view untouched.
     */
    private void loadUserInfo() {
        User u = SeuMobileUtil.getCurrentUser();
        if (u != null) {
            userNameTv.setVisibility(View.VISIBLE);
            userNameTv.setText(u.getUserName());
            initDone = true;
        }

    }

    /**
     * Fetches the user's attributes and share settings and merges them into user and the three
     * contact lists. set holds attribute names found non-null locally, and retrainSet holds the
     * configured displayable names. The union of set and the reply's normal ids, limited to
     * retrainSet, decides what showView reveals.
     */
    private void getDataFromNet(final Set<String> set, final Set<String> retrainSet) {
        //初始化参数
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.FindUserAttribute_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
            }


            public void onSuccess(int arg0, Header[] arg1, JSONObject jsonResult) {
                // Clearing precedes the result check; only a result of 1 repopulates the lists and
                // refreshes the adapters through showView.
                listPhone.clear();
                listEmail.clear();
                listLiveMsg.clear();
                if (jsonResult != null) {
                    try {
                        if (jsonResult.getString("result").equals("1")) {
                            Set<String> needShowSet = new HashSet<String>();
                            JSONObject json = jsonResult.getJSONObject("data");
                            JSONArray normalArray = json.getJSONArray("normal");
                            String itemId;
                            String itemValue;
                            JSONObject tmp;
                            // localUser collects the same values and replaces user only if the
                            // field is null after the loop.
                            User localUser = new User();
                            for (int i = 0; i < normalArray.length(); i++) {
                                tmp = normalArray.getJSONObject(i);
                                itemId = tmp.getString("id");
                                itemValue = tmp.getString("value");
                                // userName and Email are stored with fixed casing whatever case
                                // the server uses, so later contains checks match; other ids are
                                // stored as sent.
                                if (itemId.equalsIgnoreCase("userName")) {
                                    needShowSet.add("userName");
                                } else if (itemId.equalsIgnoreCase("Email")) {
                                    needShowSet.add("Email");
                                } else {
                                    needShowSet.add(itemId);
                                }

                                if (itemId.equalsIgnoreCase("Gender")) {
                                    localUser.setSex(itemValue);
                                    if (user != null) {
                                        if (itemValue != null) {
                                            user.setSex(itemValue);
                                        }
                                    }
                                }

                                if (itemId.equalsIgnoreCase("userName")) {
                                    if (itemValue != null) {
                                        localUser.setUserName(itemValue);
                                        if (user != null) {
                                            user.setUserName(itemValue);
                                        }
                                    }
                                }

                                if (itemId.equalsIgnoreCase("selfIntro")) {
                                    selfDesPriviList.clear();
                                    if (tmp.has("shares")) {
                                        JSONArray shares = tmp.getJSONArray("shares");

                                        if (shares != null && shares.length() > 0 && shares.getString(0).length() > 0) {
                                            for (int j = 0; j < shares.length(); j++) {
                                                AttributesItem attributesItem = new AttributesItem();
                                                attributesItem.setId(shares.getString(j));
                                                selfDesPriviList.add(attributesItem);
                                            }
                                        } else {
                                            AttributesItem attributesItem = new AttributesItem();
                                            attributesItem.setId("p");
                                            selfDesPriviList.add(attributesItem);
                                        }
                                    }
                                    if (itemValue != null) {
                                        localUser.setSelefIntroduce(itemValue);
                                        if (user != null) {
                                            user.setSelefIntroduce(itemValue);
                                        }
                                    }

                                }

                                // Applies the same shares rule to the dormitory. The address is
                                // copied to user even when it is null, unlike the introduction,
                                // which is copied only when non-null.
                                if (itemId.equalsIgnoreCase("dormitory")) {
                                    localUser.setDormitoryAddr(itemValue);
                                    dormitoryPriviList.clear();
                                    if (tmp.has("shares")) {
                                        JSONArray shares = tmp.getJSONArray("shares");
                                        if (shares != null && shares.length() > 0 && shares.getString(0).length() > 0) {
                                            for (int j = 0; j < shares.length(); j++) {
                                                AttributesItem attributesItem = new AttributesItem();
                                                attributesItem.setId(shares.getString(j));
                                                dormitoryPriviList.add(attributesItem);
                                            }
                                        } else {
                                            AttributesItem attributesItem = new AttributesItem();
                                            attributesItem.setId("p");
                                            dormitoryPriviList.add(attributesItem);
                                        }
                                    }

                                    if (user != null) {
                                        user.setDormitoryAddr(itemValue);
                                    }
                                }// 宿舍地址
                                // These four ids are phone-type entries and go to listPhone
                                // through jSonObjectHelper, subject to retrainMap.
                                if (itemId.equalsIgnoreCase("mobilePhone")
                                        || itemId.equalsIgnoreCase("ContactTel")
                                        || itemId.equalsIgnoreCase("dormitoryTel")
                                        || itemId.equalsIgnoreCase("Field4")) {
                                    jSonObjectHelper(tmp, "联系方式", listPhone);
                                }
                                if (itemId.equalsIgnoreCase("Email")) {
                                    jSonObjectHelper(tmp, "邮箱", listEmail);
                                }
                                // Field11 supplies the station, which showView appends after the
                                // department names.
                                if (itemId.equalsIgnoreCase("Field11")) {
                                    if (user != null) {
                                        user.setStation(itemValue);
                                    }
                                }
                            }

                            if (user == null) {
                                user = localUser;
                            }

                            // Merges locally known attribute names into those the server listed,
                            // then keeps only names present in retrainSet.
                            if (set != null && set.size() > 0) {
                                needShowSet.addAll(set);
                            }
                            needShowSet.retainAll(retrainSet);
                            // For each of these five contact ids that is missing from the visible
                            // set, a probe item carrying only that id is removed from listPhone.
                            // The match relies on ContactSomeOneItem equality.
                            deleteHeleper(needShowSet, "Email");
                            deleteHeleper(needShowSet, "mobilePhone");
                            deleteHeleper(needShowSet, "ContactTel");
                            deleteHeleper(needShowSet, "dormitoryTel");
                            deleteHeleper(needShowSet, "Field4");

                            // The typed arrays are appended after the normal entries. getJSONArray
                            // throws if a key is absent, which lands in the JSONException handler
                            // and skips showView.
                            JSONArray phoneArray = json.getJSONArray("phone");
                            if (phoneArray != null && phoneArray.length() > 0) {
                                jsonArrayHelper(phoneArray, "联系方式", listPhone);
                            }

                            JSONArray mailArray = json.getJSONArray("mail");
                            if (mailArray != null && mailArray.length() > 0) {
                                jsonArrayHelper(mailArray, "邮箱", listEmail);
                            }

                            JSONArray imArray = json.getJSONArray("im");
                            if (imArray != null && imArray.length() > 0) {
                                jsonArrayHelper(imArray, "即时通讯", listLiveMsg);
                            }
                            showView(needShowSet);
                        } else {
                            SeuLogUtil.error(TAG, jsonResult.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(arg0, arg1, jsonResult);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Each call starts a new ReadDataTask; it runs from onCreate and again after a successful
     * edit.
     */
    private void initData() {
        new ReadDataTask().execute();
    }

    /**
     * Only an OK result for the edit request code reloads the data and sets the change flag;
     * anything else returns early or is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SettingManager.EditUserDetailActivity_ForResult) {
            initData();
            isChangeHeadImage = true;
        }
    }

    /**
     * Applies the merged data to the screen. Every contact item becomes read-only, and each list
     * view is hidden when its list is empty. Name, introduction and dormitory appear only when
     * listed in needShowSet and non-null in user. The adapters are notified last so their lists
     * are redrawn after these edits.
     */
    private void showView(Set<String> needShowSet) {

        for (ContactSomeOneItem tmp : listPhone) {
            tmp.setCanEdit(false);
        }

        for (ContactSomeOneItem tmpEmail : listEmail) {
            tmpEmail.setCanEdit(false);
        }

        for (ContactSomeOneItem tmpLiveMsg : listLiveMsg) {
            tmpLiveMsg.setCanEdit(false);
        }

        if(this.listPhone.size()>0){
            this.phoneListView.setVisibility(View.VISIBLE);
        }else{
            this.phoneListView.setVisibility(View.GONE);
        }
        if(this.listEmail.size()>0){
            this.emailListView.setVisibility(View.VISIBLE);
        }else{
            this.emailListView.setVisibility(View.GONE);
        }
        if(this.listLiveMsg.size()>0){
            this.liveMsgListView.setVisibility(View.VISIBLE);
        }else{
            this.liveMsgListView.setVisibility(View.GONE);
        }

        if (needShowSet.contains("userName") && this.user.getUserName()!=null) {
            userNameTv.setVisibility(View.VISIBLE);
            userNameTv.setText(this.user.getUserName());
        } else {
            userNameTv.setVisibility(View.GONE);
        }

        // The shtvu client type never shows the introduction; luas sets the text without making
        // the layout visible.
        if (needShowSet.contains("selfIntro") && this.user.getSelefIntroduce() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
            if (Urls.TargetType != ConfigConstant.ClientType_luas) {
                selfInfoLayout.setVisibility(View.VISIBLE);
            }

            selfIntroText.setText(this.user.getSelefIntroduce());
            // MyOpenTask reads the line count after the text is set, to decide whether to collapse
            // it.
            new MyOpenTask().execute();
        } else {
            selfInfoLayout.setVisibility(View.GONE);
        }

        if (needShowSet.contains("dormitory") && this.user.getDormitoryAddr() != null) {
            if (Urls.TargetType != ConfigConstant.ClientType_luas) {
                dormitoryLayout.setVisibility(View.VISIBLE);
            }
            dormitoryContentView.setText(this.user.getDormitoryAddr());
        } else {
            dormitoryLayout.setVisibility(View.GONE);
        }
        // A non-empty station rewrites the job line as the department names plus two spaces plus
        // the station. For example, departments Math and Physics with station Lecturer give "Math
        // Physics     Lecturer", since each name already ends in three spaces.
        if(this.user.getStation()!=null && this.user.getStation()!=null && this.user.getStation().length()>0){
            String deptNames = queryDepartmentNamesForUid(userId);
            userJobTv.setVisibility(View.VISIBLE);
            userJobTv.setText(deptNames +"  "+ this.user.getStation());
        }

        adapterPhone.notifyDataSetChanged();
        adapterEmail.notifyDataSetChanged();
        adapterLiveMsg.notifyDataSetChanged();
    }

    /**
     * Converts each object of a typed array (phone, mail or im) into an item tagged with the
     * section label, copying id, value, name and share permissions, with no retrainMap check. QQ
     * is inserted at index 0 and 微信 at index 1, or at 0 if the list is empty. For example, names
     * A, QQ, 微信 arriving in that order into an empty list give QQ, 微信, A.
     */
    void jsonArrayHelper(JSONArray arrayTemp, String tag, List<ContactSomeOneItem> listTemp) {
        for (int i = 0; i < arrayTemp.length(); i++) {
            //处理数据
            JSONObject item = null;
            try {
                item = arrayTemp.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            ContactSomeOneItem contactSomeOneItem = new ContactSomeOneItem();

            try {
                contactSomeOneItem.setId(item.getString("id"));
                contactSomeOneItem.setContent(item.getString("value"));
                contactSomeOneItem.setName(item.getString("name"));
                contactSomeOneItem.setType(tag);
                List<AttributesItem> tmpId = new ArrayList<AttributesItem>();
                if (item.has("shares")) {
                    JSONArray shares = item.getJSONArray("shares");

                    // A shares array whose first entry is non-empty becomes one AttributesItem per
                    // entry: ["a","b"] gives items a and b. An empty array, or one whose first
                    // entry is empty, becomes a single item with id p. With no shares key, no
                    // permission is set.
                    if (shares != null && shares.length() > 0 && shares.getString(0).length() > 0) {
                        for (int j = 0; j < shares.length(); j++) {
                            AttributesItem attributesItem = new AttributesItem();
                            attributesItem.setId(shares.getString(j));
                            tmpId.add(attributesItem);
                        }
                        contactSomeOneItem.setPermission(tmpId);
                    } else {
                        AttributesItem attributesItem = new AttributesItem();
                        attributesItem.setId("p");
                        tmpId.add(attributesItem);
                        contactSomeOneItem.setPermission(tmpId);
                    }
                }
                if (item.getString("name").equals("QQ")) {
                    listTemp.add(0, contactSomeOneItem);
                } else if (item.getString("name").equals("微信")) {
                    if (listTemp.size() > 0) {
                        //微信加在QQ的后面
                        listTemp.add(1, contactSomeOneItem);
                    } else {
                        //微信加在第一个
                        listTemp.add(0, contactSomeOneItem);
                    }

                } else {
                    listTemp.add(contactSomeOneItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

        }
    }

    /**
     * Builds one item from an entry of the normal array. An id matching email in any case is
     * stored as Email, to match the retrainMap key. Ids with no key in retrainMap are dropped;
     * kept items take their update flags from the map and are marked non-extra.
     */
    void jSonObjectHelper(JSONObject item, String tag, List<ContactSomeOneItem> listTemp) {

        ContactSomeOneItem contactSomeOneItem = new ContactSomeOneItem();
        try {
            String itemId = item.getString("id");
            if (itemId.equalsIgnoreCase("email")) {
                itemId = "Email";
            } else {
                itemId = item.getString("id");
            }

            if (!retrainMap.containsKey(itemId)) {
                return;
            }

            contactSomeOneItem.setCanUpdateShare(retrainMap.get(itemId).isCanUpdateShare());
            contactSomeOneItem.setCanUpdateContent(retrainMap.get(itemId).isCanUpdateContent());

            contactSomeOneItem.setId(itemId);
            contactSomeOneItem.setContent(item.getString("value"));
            contactSomeOneItem.setName(item.getString("name"));
            contactSomeOneItem.setType(tag);
            contactSomeOneItem.setExtra(false);
            List<AttributesItem> tmpId = new ArrayList<AttributesItem>();
            if (item.has("shares")) {
                JSONArray shares = item.getJSONArray("shares");

                if (shares != null && shares.length() > 0 && shares.getString(0).length() > 0) {
                    for (int j = 0; j < shares.length(); j++) {
                        AttributesItem attributesItem = new AttributesItem();
                        attributesItem.setId(shares.getString(j));
                        tmpId.add(attributesItem);
                    }
                    contactSomeOneItem.setPermission(tmpId);
                } else {
                    AttributesItem attributesItem = new AttributesItem();
                    attributesItem.setId("p");
                    tmpId.add(attributesItem);
                    contactSomeOneItem.setPermission(tmpId);
                }
            }
            // The shtvu client type omits the entry named 手机短号; other types keep every entry that
            // passed the map check.
            if(Urls.TargetType==ConfigConstant.ClientType_shtvu){
                if(!item.getString("name").equals("手机短号")){
                    listTemp.add(contactSomeOneItem);
                }
            }else{
                listTemp.add(contactSomeOneItem);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Only listPhone is searched, and only when target is absent from the visible set.
     */
    private void deleteHeleper(Set<String> needShowSet, String target) {
        if (!needShowSet.contains(target)) {
            ContactSomeOneItem contactSomeOneItem = new ContactSomeOneItem();
            contactSomeOneItem.setId(target);
            listPhone.remove(contactSomeOneItem);
        }
    }

    /**
     * restrainSet receives the property names from SystemConfigUtil, and retrainMap the update
     * permissions for SystemConfigUtil's current type.
     */
    private void loadRetrainSet() {
        restrainSet = SystemConfigUtil.getInstance(this).getPropertyNamesByType();
        String currentType = SystemConfigUtil.getInstance(this).getType();

        retrainMap = SystemConfigUtil.getInstance(this).getPropertysCan(currentType);
    }

    /**
     * Only initDone survives recreation; the lists and user are rebuilt by the new onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("initDone", initDone);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initDone = savedInstanceState.getBoolean("initDone");
    }

    /**
     * Looks up the user's department rows, then each department by id, and concatenates the names,
     * each followed by three spaces. Rows whose department is missing are skipped. Any exception
     * is logged and returns the names gathered so far, so the result is never null and is empty
     * when nothing matched.
     */
    private String queryDepartmentNamesForUid(long uid) {
        String result = "";

        try {
            deptUserDao = getDBHelper().getDepartmentUserDao();
            deptDao = getDBHelper().getDeptDao();
            // ORMLite query for DepartmentUser rows whose userId column equals uid.
            List<DepartmentUser> userList = deptUserDao.queryBuilder().where().eq("userId",uid).query();

            for (int i = 0; i < userList.size(); i++) {
               DepartmentUser departmentUser = userList.get(i);
               long deptId = departmentUser.getDeptId();
               Department department = deptDao.queryForId(deptId);

               if (department != null) {
                 result = result + department.getName() + "   ";
               }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return result;
    }

    /**
     * Sets RESULT_OK with the isChangeHeadImage extra only after a successful edit; otherwise no
     * result is set before finishing.
     */
    private void exitActivity() {
        if (isChangeHeadImage) {
            Intent intent = new Intent();
            intent.putExtra("isChangeHeadImage", isChangeHeadImage);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Reads the user row off the main thread and returns the names of attributes that are non-null
     * in it. A missing row returns an empty set. A database error yields whatever names were
     * gathered, and user keeps its previous value in both cases.
     */
    class ReadDataTask extends AsyncTask<Object, Integer, Set<String>> {

        @Override
        protected Set<String> doInBackground(Object... params) {
            Set<String> set = new HashSet<String>();
            try {
                userDao = getDBHelper().getUserDao();
                User u = userDao.queryForId(userId);
                if (u != null) {
                    if (u.getSex() != null) {
                        set.add("Gender");
                    }
                    if (u.getUserName() != null) {
                        set.add("userName");
                    }
                    if (u.getMobilePhone() != null) {
                        set.add("mobilePhone");
                    }
                    if (u.getTelephone() != null) {
                        set.add("ContactTel");
                    }
                    if (u.getSelefIntroduce() != null) {
                        set.add("selfIntro");
                    }
                    if (u.getDormitoryTel() != null) {
                        set.add("dormitoryTel");
                    }
                    // Field4 is not offered for the shtvu client type.
                    if (u.getField4() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
                        set.add("Field4");
                    }
                    if (u.getEmail() != null) {
                        set.add("Email");
                    }
                    if (user.getDormitoryAddr() != null) {
                        set.add("dormitory");
                    }
                    // The field is replaced only after every check above has passed;
                    // getDataFromNet reads it later from the main thread.
                    user = u;
                } else {
                    return set;
                }
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return set;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Set<String> result) {
            super.onPostExecute(result);
            // Back on the main thread, the set goes to the server load when the network was up;
            // otherwise only the local name is shown.
            if (hasNet) {
                getDataFromNet(result, restrainSet);
            } else {
                loadUserInfo();
            }
        }
    }

    /**
     * The background step returns immediately; the real work happens in onPostExecute on the main
     * thread. There it reads the introduction's line count and either collapses long text to two
     * lines with the open arrow or hides the arrow for short text.
     */
    private class MyOpenTask extends AsyncTask<Integer, Integer, Integer> {
        private int[] location = new int[2];

        protected void onCancelled() {
            super.onCancelled();
        }

        public void start() {
            execute(0);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return 1;
        }

        // Runs after layout so the intro text's line count is known
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // With three or more lines the text is collapsed and moreTag is set. With two or
            // fewer, the arrow is hidden unless selfNoteChange is false and an earlier run set
            // moreTag.
            int lineCount = selfIntroText.getLineCount();
            // Records the collapsed state, so the next arrow tap expands the text.
            shoAmoreFlag = true;
            if (lineCount > 2) {
                selfIntroText.setLines(2); //标识展开箭头
                selfIntroText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                showMoreBt.setVisibility(View.VISIBLE);
                showMoreBt.setImageResource(R.drawable.slide_open_btn);
                moreTag = true;
            } else {
                if (selfNoteChange) {
                    showMoreBt.setVisibility(View.GONE);
                } else {
                    if (moreTag) {
                        selfIntroText.setLines(2); // 标识展开箭头
                        selfIntroText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        showMoreBt.setVisibility(View.VISIBLE);
                        showMoreBt.setImageResource(R.drawable.slide_open_btn);
                        moreTag = true;
                    } else {
                        showMoreBt.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
