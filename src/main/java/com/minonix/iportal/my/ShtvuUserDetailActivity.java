/*
 * Shows the signed-in user's profile: onCreate binds the views and then posts the login name to
 * the user-attribute endpoint, whose success callback fills the contact text fields, stores the
 * photo URL and reloads the round head picture, while a failure hides the attribute block. Each
 * onResume rebuilds the head-picture URL from the user id and evicts its cached copies so a fresh
 * image is fetched. A picture returned with request code 1000 is shown at once, written into the
 * disk cache under that same URL, marked on the local user row and uploaded. The edit screen's
 * result triggers a new fetch. The back paths report a changed picture to the caller through
 * isChangeHeadImage, and the exit button logs out through ExitUtil.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.contact.CanUpdateTool;
import com.minonix.iportal.mine.contact.AttributesItem;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.service.utils.logger.Log;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.contact.CallMsgPopupWindow;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.PreViewPhotoActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.ImgScrollView;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShtvuUserDetailActivity extends SudyActivity {

    private TextView editView;

    private DBHelper dbHelper;
    private Dao<DepartmentUser, Long> deptUserDao;
    private Dao<Department, Long> deptDao;
    private Dao<User, Long> userDao;

    private ImageView headImage;
    private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<>();
    private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<>();
    private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<>();
    private SimpleScrollListView emailListView;
    private SimpleScrollListView liveMsgListView;
    private UsreDetailAdapter adapterEmail;
    private UsreDetailAdapter adapterLiveMsg;
    private UsreDetailAdapter adapterPhone;
    private LinearLayout selfInfoLayout;

    private boolean hasNet = false;
    /**
     * Set from the current user id in initViews and again in initUserInfo, then passed to
     * ExitUtil.exitClear when logging out.
     */
    private long userId;

    private User user = new User();
    private ImageView showMoreBt;
    private LinearLayout titleLayout;
    private TextView orgText;

    private ArrayList<AttributesItem> selfDesPriviList = new ArrayList<>();
    private  Map<String, CanUpdateTool> retrainMap;
    private Set<String> restrainSet=null;
    /**
     * Carried across activity recreation by onSaveInstanceState and onRestoreInstanceState.
     */
    private boolean initDone=false;

    /**
     * Set true after a new picture is picked or the edit screen returns OK. While true,
     * initUserInfo keeps the disk-cached head picture, and exitActivity reports the change to the
     * caller.
     */
    private boolean isChangeHeadImage=false;
    private boolean showMoreflag=false;

    private boolean moreTag = false;

    boolean selfNoteChange = false;

    /**
     * Static but rebuilt in every onCreate; the same placeholder drawable is shown while loading
     * and on failure.
     */
    private static DisplayImageOptions options = null;

    private ArrayList<AttributesItem> dormitoryPriviList=new ArrayList<>();

    private LinearLayout attribute;
    private TextView nameText;
    private LinearLayout phone;
    private LinearLayout fixed_phone;
    private LinearLayout qq;
    private LinearLayout email;
    private LinearLayout weixing;
    private TextView phone_content;
    private TextView fixed_phone_content;
    private TextView qq_content;
    private TextView weixing_content;
    private TextView email_content;
    private TextView adress_content;
    private TextView postal_content;
    private TextView one_card_content;
    private TextView fax_content;

    private TextView selfIntroText;
    private TextView exitText;
    private ImageView backView;
    private LinearLayout backLinearLayout;
    private TextView selfinfoShareView;
    private LinearLayout dormitoryLayout;
    private TextView dormitoryContentView;
    private TextView dormitoryShareView;
    private ImageView dormitoryIcon;

    private TextView titleNameView;

    /**
     * Blocks repeated exit taps while ExitUtil is working; cleared again in both onDone and
     * onFail.
     */
    private boolean isExiting = false;

    private int titleHeight = 0;

    private ImgScrollView sv;
    /**
     * Empty until initUserInfo runs; serves as the image-cache key, the disk-cache save key and
     * the URL passed to the photo preview.
     */
    private String headUrl = "";

    private String fromActivity;

    /**
     * Filled only by a successful getDataFromNet response; the click listeners read these values
     * when a row is tapped.
     */
    private String phoneNum;
    private String contactTelNum;
    private String weChatNum;
    private String emailNUm;
    private String QQNum;
    private String postcodeNum;
    private String contactAddress;
    private String one_card;
    private String fax;
    private String name;

    /**
     * Lazily fetches the shared DBHelper instance on first use and reuses it afterwards.
     */
    DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getApplicationContext());
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getResources().getColor(R.color.actionbar_bg_normal));

        super.onCreate(savedInstanceState);

        // Built before initViews so the image options exist by the time onResume calls
        // initUserInfo.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nologon_my)
                .showImageOnFail(R.drawable.nologon_my)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // initViews must run first, because the callbacks started by initData write into the views
        // it looks up.
        initViews();
        initData();
    }



    private void initViews() {
        setContentView(R.layout.activity_shtvu_usedetail);

        hasNet = NetWorkHelper.isNetworkAvailable(getApplicationContext());
        userId = SeuMobileUtil.getCurrentUserId();
        // When the caller passes "contactSomeOne", the exit (logout) text is hidden, so this
        // screen cannot log out from there.
        fromActivity = getIntent().getStringExtra("fromActivity");

        exitText = (TextView) findViewById(R.id.exit_textview);

        backView = (ImageView) findViewById(R.id.userdetail_back_imageview);
        backLinearLayout = (LinearLayout) findViewById(R.id.userdetail_back_linearLayout);
        ImageView uesr_iamge = (ImageView) findViewById(R.id.uesr_iamge);
        dynamicAddSkinEnableView(uesr_iamge, "background", R.color.actionbar_bg_normal);
        backView.setOnClickListener(backListener);
        backLinearLayout.setOnClickListener(backListener);

        editView = (TextView) findViewById(R.id.userdetail_edit_textview);
        // The right-bar label depends on the configured bar type; both labels open the same edit
        // screen.
        if(Urls.userRightBarType==ConfigConstant.userRightBarType_Edit){
            editView.setText("编辑");
        } else{
            editView.setText("修改");
        }
        editView.setOnClickListener(rightListener);

        if (fromActivity != null && "contactSomeOne".equals(fromActivity)) {
            exitText.setVisibility(View.GONE);
        }

        headImage = (ImageView) findViewById(R.id.contact_some_one_head_img);
        nameText = (TextView) findViewById(R.id.name_content_text);
        attribute = (LinearLayout) findViewById(R.id.attribute);
        phone = (LinearLayout) findViewById(R.id.phone);
        phone.setOnClickListener(phoneListener);
        fixed_phone = (LinearLayout) findViewById(R.id.fixed_phone);
        fixed_phone.setOnClickListener(fixed_phoneListener);
        qq = (LinearLayout) findViewById(R.id.qq);
        qq.setOnClickListener(qqListener);
        email = (LinearLayout) findViewById(R.id.email);
        email.setOnClickListener(emailListener);
        weixing = (LinearLayout) findViewById(R.id.weixing);
        weixing.setOnClickListener(weCatListener);

        phone_content = (TextView) findViewById(R.id.phone_content_text);
        fixed_phone_content = (TextView) findViewById(R.id.fixed_phone_content_text);
        qq_content = (TextView) findViewById(R.id.qq_content_text);
        email_content = (TextView) findViewById(R.id.email_content_text);
        weixing_content = (TextView) findViewById(R.id.weixing_content_text);
        adress_content = (TextView) findViewById(R.id.adress_content_text);
        postal_content = (TextView) findViewById(R.id.postal_content_text);
        one_card_content = (TextView) findViewById(R.id.one_card_content_text);
        fax_content = (TextView) findViewById(R.id.fax_content_text);

        exitText.setOnClickListener(exitListener);

        // Tapping the head picture opens a full-size preview of headUrl; onResume has already
        // filled it by the time the user can tap.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PreViewPhotoActivity.class);
                intent.putExtra("url", headUrl);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds headUrl from the UCP server base and the user id, so for id 42 it becomes
     * URL_UCP_SERVER + "/_ids/parsePicServlet?userId=42". Nothing happens if there is no current
     * user.
     */
    private void initUserInfo() {
        User currentUser = SeuMobileUtil.getCurrentUser();

        if (null != currentUser) {
            userId = currentUser.getId();
            headUrl = Urls.URL_UCP_SERVER + "/_ids/parsePicServlet?userId=" + userId;
            // The cached copies of this URL are dropped before loading, so a new head picture saved
            // on the server shows up. The disk copy is kept once a picture was picked here.
            if (!isChangeHeadImage) {
                DiskCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getDiskCache());
            }
            MemoryCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getMemoryCache());

            if (null == headUrl || headUrl.length() == 0) {
                headUrl ="drawable://2130838144";
                ImageUtil.showNetWorkRoundImage(headUrl, headImage, options);
            } else if (headUrl.startsWith("http://")||headUrl.startsWith("https://")) {
                ImageUtil.showNetWorkRoundImage(headUrl, headImage, options);
            }
        }
    }

    /**
     * Posts the picked file as a multipart "file" part typed image/jpeg, with login required. The
     * progress dialog is dismissed on both failure and success.
     */
    private void uploadHeadToServer(final String srcPath) {

        final ProgressDialog progressDialog = CommonProgressDialog.createCommonProgressDialog(this, null);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcPath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            SeuLogUtil.error(e1);
        }
        RequestParams params = new RequestParams();
        params.put("file", fis, "file.jpg", "image/jpeg", "file");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.Update_User_Photo_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (null != response) {
                    try {
                        // A missing "result" or "reason" key throws JSONException, which is
                        // logged; the dialog is still dismissed after the catch.
                        if (response.getString("result").equals("1")) {
                            File tempPath = new File(srcPath);
                            // The local file is only marked for deletion when the process ends,
                            // not removed now, and only when the server answers "1".
                            tempPath.deleteOnExit();
                        } else {
                            SeuLogUtil.error(ShtvuUserDetailActivity.this.TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }

                progressDialog.dismiss();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // exitActivity sets the result before finishing, so the caller receives isChangeHeadImage
        // even when the system back key is used.
        exitActivity();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pause() in onPause, so image loading stops while the screen is hidden.
        ImageLoader.getInstance().resume();

        // Runs on every return to the front, for example after the preview, picker or edit
        // screens, so the head picture is reloaded each time.
        initUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets hasPhoto on the local user row, and skips that step if no row exists for the current
     * id. SQL errors are logged only. The SeuMobileUtil update then runs whatever the database
     * outcome.
     */
    private void updateCurrentUser() {
        long userId = SeuMobileUtil.getCurrentUserId();
        DBHelper dbHelper = DBHelper.getInstance(this);
        try {
            Dao<User, Long> userDao = dbHelper.getUserDao();
            User _user = userDao.queryForId(userId);
            if (_user != null) {
                _user.setHasPhoto(true);
                userDao.createOrUpdate(_user);
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
            SeuLogUtil.error(e1);
        }

        SeuMobileUtil.updateUser("hasPhoto", 1);
    }

    /**
     * Needs a current user, because its login name is read with no null check. Posts that name
     * with login required.
     */
    private void getDataFromNet() {

        RequestParams params = new RequestParams();
        User currentUser = SeuMobileUtil.getCurrentUser();
        String loginName = currentUser.getLoginName();
        params.put("loginName", loginName);
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.FindShtvuUserAttribute_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                attribute.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (null != response) {
                    try {
                        // The flag is compared as text, so a JSON boolean true and the string
                        // "true" both pass, since Android's getString converts non-string values
                        // to text.
                        if (response.getString("success").equals("true")) {

                            User currentUser = SeuMobileUtil.getCurrentUser();

                            name = currentUser.getUserName();
                            nameText.setText(name);

                            one_card = currentUser.getLoginName();
                            one_card_content.setText(one_card);

                            // Any missing key throws JSONException, which jumps straight to the
                            // catch. Fields set before it keep their values, later ones stay
                            // unset, and the attribute block keeps its previous visibility.
                            phoneNum = response.getString("phone");
                            phone_content.setText(phoneNum);

                            emailNUm = response.getString("email");
                            email_content.setText(emailNUm);

                            contactTelNum = response.getString("contactTel");
                            fixed_phone_content.setText(contactTelNum);

                            QQNum = response.getString("QQ");
                            qq_content.setText(QQNum);

                            weChatNum = response.getString("weChat");
                            weixing_content.setText(weChatNum);

                            postcodeNum = response.getString("postcode");
                            postal_content.setText(postcodeNum);

                            contactAddress = response.getString("contactAddress");
                            adress_content.setText(contactAddress);

                            fax = response.getString("fax");
                            fax_content.setText(fax);

                            // The response carries a path that is appended to the MIDS server
                            // base, then saved in the cached-user preferences under "headUrl".
                            String photoUrl = Urls.URL_MIDS_SERVER + response.getString("photoUrl");

                            PreferenceUtil.getInstance(activity).saveCacheUser("headUrl", photoUrl);
                            // Reloads the head picture after a successful fetch; initUserInfo
                            // builds its URL from the user id, not from the stored photoUrl.
                            initUserInfo();

                            attribute.setVisibility(View.VISIBLE);

                        } else {
                            attribute.setVisibility(View.GONE);
                            SeuLogUtil.error(ShtvuUserDetailActivity.this.TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The base handler runs after the fields are filled, whatever the outcome above.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The only entry point for loading profile data; called from onCreate and again when the edit
     * screen returns OK.
     */
    private void initData() {
        getDataFromNet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (intent != null && intent.getStringExtra("photoPath") != null) {
                    String srcPath = intent.getStringExtra("photoPath");
                    // The picked file is compressed, rounded and shown at once, before any upload
                    // happens.
                    Bitmap bitmap = ImageUtil.compress(srcPath);
                    bitmap = ImageUtil.toRoundCorner(bitmap);
                    headImage.setImageBitmap(bitmap);
                    headImage.setDrawingCacheEnabled(true);
                    headImage.setImageBitmap(headImage.getDrawingCache());

                    try {
                        // Saving the decoded file under headUrl makes the image loader serve the
                        // new picture. Android calls onActivityResult before onResume, and
                        // isChangeHeadImage is set below before that, so initUserInfo keeps this
                        // disk entry and only drops the memory copy.
                        Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath);
                        ImageLoader.getInstance().getDiskCache().save(headUrl, bitmap1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }

                    isChangeHeadImage = true;
                    // The local hasPhoto flag is set before the upload is sent, so it is set even
                    // if the upload later fails.
                    updateCurrentUser();
                    uploadHeadToServer(srcPath);
                }
            } else if (requestCode == SettingManager.ShtvuEditUserDetailActivity_ForResult) {
                initData();
                // Marks the profile as changed so that leaving the screen returns RESULT_OK with
                // the flag.
                isChangeHeadImage = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is kept; the profile fields are reloaded from the network by onCreate.
        outState.putBoolean("initDone",initDone);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initDone = savedInstanceState.getBoolean("initDone");
    }

    /***
     *封装返回键操作
     */
    private void exitActivity(){
        if(isChangeHeadImage){
            Intent intent=new Intent();
            intent.putExtra("isChangeHeadImage",isChangeHeadImage);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    /**
     * The mobile number opens the popup with type "callMsg", while the fixed line below uses
     * "call".
     */
    private View.OnClickListener phoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ShtvuUserDetailActivity.this.activity, CallMsgPopupWindow.class);
            intent.putExtra("type", "callMsg");
            intent.putExtra("phoneNum", phoneNum.trim());
            startActivity(intent);
        }
    };

    private View.OnClickListener fixed_phoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ShtvuUserDetailActivity.this.activity, CallMsgPopupWindow.class);
            intent.putExtra("type", "call");
            intent.putExtra("phoneNum", contactTelNum.trim());
            startActivity(intent);
        }
    };

    private View.OnClickListener weCatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Opens a mailto chooser only if some app can handle it; otherwise a toast asks the user to
     * install a mail client.
     */
    private View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse("mailto:" + emailNUm.trim());
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Choose Email Client"));
            } else {
                ToastUtil.show("请先安装邮件客户端");
            }
        }
    };

    private View.OnClickListener qqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Starts ExitUtil's clearing for the current user; the outcome arrives through the done and
     * fail callbacks.
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!isExiting) {
                isExiting = true;
                ExitUtil exitUtil = new ExitUtil(ShtvuUserDetailActivity.this);
                exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
                    @Override
                    public void onDone() {
                        ShtvuUserDetailActivity.this.isExiting = false;
                        // The VPN logout runs only for the ahau client type. A failed logout is
                        // logged, but the exit still finishes.
                        if (Urls.TargetType == ConfigConstant.ClientType_ahau) {

                            Log.info("TAG", "Do vpnLogout");
                            if (!SangforAuth.getInstance().vpnLogout()) {//vpn注销
                                SeuLogUtil.error("", "注销vpn失败");
                                Log.error("TAG", "call vpnLogout failed, please see Logcat log");
                            }
                        }
                        // Reports RESULT_OK with no data, so the caller cannot tell a logout from
                        // a head-picture change by the extras alone.
                        ShtvuUserDetailActivity.this.setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail() {
                        ShtvuUserDetailActivity.this.isExiting = false;
                    }
                });
                exitUtil.exitClear(userId);
            }

        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exitActivity();
        }
    };


    /**
     * Opens the edit screen for a result; its OK return is handled in onActivityResult by fetching
     * the profile again.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ShtvuUserDetailActivity.this, ShtvuEditUserDetailActivity.class);
            startActivityForResult(intent, SettingManager.ShtvuEditUserDetailActivity_ForResult);
        }
    };


}
