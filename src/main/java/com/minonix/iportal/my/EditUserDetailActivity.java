/*
 * Lets the signed-in user edit their own profile: head photo, gender, self-introduction, dormitory
 * and lists of phone, e-mail and instant-messaging entries. On creation it inflates a
 * client-specific layout and loads per-attribute edit and share permissions from SystemConfigUtil.
 * ReadDataTask then reads the stored user in the background and, when online, getDataFromNet posts
 * to the user-attribute endpoint, fills the three contact lists and the share-permission lists,
 * and calls showView to set section visibility. Each row opens a dedicated editor activity, and
 * onActivityResult either patches the changed section in place or reloads everything through
 * initData.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.contact.CanUpdateTool;
import com.minonix.iportal.mine.contact.AttributesItem;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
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
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.xlistview.SimpleScrollListView;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's state in instance fields shared by the click listeners, the background task
 * and the HTTP callbacks. All view updates happen on the main thread, in the HTTP response
 * handler, onPostExecute or onActivityResult.
 */
public class EditUserDetailActivity extends SudyActivity {

    /**
     * Each section pairs a list view with an adapter and a backing ArrayList. The adapters keep
     * references to these lists, so the lists are cleared and refilled in place and never
     * reassigned.
     */
    private SimpleScrollListView phoneListView;
    private SimpleScrollListView emailListView;
    private SimpleScrollListView liveMsgListView;

    private UsreDetailAdapter adapterPhone;
    private UsreDetailAdapter adapterEmail;
    private UsreDetailAdapter adapterLiveMsg;

    /**
     * Rows for the phone, e-mail and instant-messaging sections. getDataFromNet rebuilds them, and
     * showView refreshes the adapters once they are filled.
     */
    private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<ContactSomeOneItem>();
    private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<ContactSomeOneItem>();
    private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<ContactSomeOneItem>();
    /**
     * Network availability sampled once in initViews. When it is false, ReadDataTask never starts
     * the server request.
     */
    private boolean hasNet = false;

    private LinearLayout photoLayout;

    private ImageView headImage;

    /**
     * Starts as an empty User. ReadDataTask replaces it with the stored copy when one exists, and
     * getDataFromNet writes server values into it. showView reads sex, self-introduction and
     * dormitory from it.
     */
    private User user = new User();
    /**
     * Share-permission lists for the three single-value attributes. Each holds AttributesItem ids
     * parsed from a "shares" array, or a single "p" item when that array is empty or its first
     * entry is blank.
     */
    private ArrayList<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();
    private ArrayList<AttributesItem> dormitoryPriviList = new ArrayList<AttributesItem>();
    private ArrayList<AttributesItem> sexPriviList = new ArrayList<AttributesItem>();

    private TextView selfNoteContent;
    private LinearLayout selfNoteLayout;
    private LinearLayout sexLayout;
    private TextView sexShareView;
    private TextView selfNoteShareView;
    private TextView sexView;

    private LinearLayout dormitoryLayout;
    private TextView dormitoryShareView;
    private TextView dormitoryNameView;
    private ImageView dormitoryIcon;
    private ImageView dormitoryArrowView;

    /**
     * Attribute ids the configuration allows on this screen. getDataFromNet intersects the
     * collected ids with it before deciding what to show.
     */
    private Set<String> restrainSet = null;
    private GifMovieView centerImageView;
    /**
     * Becomes true once showView has run, and is saved across recreation so the loading animation
     * stays hidden.
     */
    private boolean initDone = false;
    private ScrollView sv = null;
    private LinearLayout intoPhoneLayout, intoEmailLayout, intoImLayout, addPhoneLayout, addEmailLayout, addImLayout;
    private ImageView sexArrowView, selfNoteArrowView, selefNoteShareIcon, sexShareIcon;

    /**
     * Set while scanning the server's IM array. A false flag makes getDataFromNet insert an empty
     * placeholder row for that messenger. They are reset only before a reload after an attribute
     * edit.
     */
    private boolean hasQQ = false, hasWeiXin = false;

    /**
     * Maps an attribute id to its CanUpdateTool, which carries whether content and share can be
     * changed and the tip shown when content cannot be. jSonObjectHelper drops any normal
     * attribute whose id has no entry here.
     */
    private Map<String, CanUpdateTool> retrainMap;

    /**
     * Id of the current user, taken in initViews and used by ReadDataTask as the database key.
     */
    private long userId;
    private DBHelper dbHelper = null;

    /**
     * Cache key of the head image returned by ShowHeadUtil. onActivityResult writes the new photo
     * to the disk cache under this key.
     */
    private String headUrl = "";
    private Dao<User, Long> userDao;

    /**
     * Edit flags and refusal tips for dormitory, gender and self-introduction, filled by
     * loadRetrainSet. A row's arrow and click handler are active only when at least one of its two
     * flags is true.
     */
    private boolean dormitoryCanUpdateContent;
    private boolean dormitoryCanUpdateShare;
    private String cannotUpdateDormitoryContentTip;
    private boolean sexCanUpdateContent;
    private boolean sexCanUpdateShare;
    private String cannotUpdateSexContentTip;
    private boolean selfDescripCanUpdateContent;
    private boolean selfDescripCanUpdateShare;
    private String cannotUpdateSelfDesTip;

    /**
     * Lazily fetches the shared DBHelper so the background task and later calls reuse one
     * instance.
     */
    DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getApplicationContext());
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before initData, because the task's completion path writes into them.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        // The suda client uses its own layout. Both layouts must define the same view ids looked
        // up below.
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            setContentView(R.layout.activity_edit_suda_userdetail15);
        } else {
            setContentView(R.layout.activity_edit_userdetail15);
        }
        // Checked only here. A connection that appears later is not noticed until the activity is
        // created again.
        hasNet = NetWorkHelper.isNetworkAvailable(getApplicationContext());
        // Must run before the arrow visibility checks below, because it fills the can-update flags
        // they read.
        loadRetrainSet();
        initActionBar();

        selefNoteShareIcon = (ImageView) findViewById(R.id.selef_note_share_icon);
        selfNoteArrowView = (ImageView) findViewById(R.id.self_note_arrow_view);
        sexArrowView = (ImageView) findViewById(R.id.sex_arrow_view);

        selfNoteContent = (TextView) findViewById(R.id.self_note_content_view);
        selfNoteLayout = (LinearLayout) findViewById(R.id.self_note_layout);
        selfNoteLayout.setOnClickListener(selefDescListener);

        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        sexLayout.setOnClickListener(sexListener);
        sexView = (TextView) findViewById(R.id.sex_content_textview);

        dormitoryLayout = (LinearLayout) findViewById(R.id.edit_dormitory_layout);
        dormitoryLayout.setOnClickListener(dormitoryListener);
        dormitoryNameView = (TextView) findViewById(R.id.edit_dormitory_content_view);

        TextView dormitroyView = (TextView) findViewById(R.id.edit_dormitory_name);
        // Fixes the label width to four times the text size plus one. The cast applies before the
        // multiplication, so a 42.5 px text size gives (int) 43.5 = 43, and 43 × 4 = 172 px.
        dormitroyView.setLayoutParams(new LayoutParams((int) (dormitroyView.getTextSize() + 1) * 4, LayoutParams.WRAP_CONTENT));

        dormitoryIcon = (ImageView) findViewById(R.id.edit_dormitory_icon);
        dormitoryArrowView = (ImageView) findViewById(R.id.edit_dormitory_arrow_view);

        // Hides the arrow when dormitory content and share are both locked. dormitoryListener
        // applies the same condition, so the row then does nothing when tapped.
        if (dormitoryCanUpdateContent || dormitoryCanUpdateShare) {
            dormitoryArrowView.setVisibility(View.VISIBLE);
        } else {
            dormitoryArrowView.setVisibility(View.GONE);
        }

        TextView selfNoteContentName = (TextView) findViewById(R.id.self_note_content_name);
        selfNoteContentName.setLayoutParams(new LayoutParams((int) (selfNoteContentName.getTextSize() + 1) * 4, LayoutParams.WRAP_CONTENT));
        TextView sexContentName = (TextView) findViewById(R.id.sex_content_name);
        sexContentName.setLayoutParams(new LayoutParams((int) (sexContentName.getTextSize() + 1) * 4, LayoutParams.WRAP_CONTENT));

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

        intoPhoneLayout = (LinearLayout) findViewById(R.id.into_phone_layout);
        intoEmailLayout = (LinearLayout) findViewById(R.id.into_email_layout);
        intoImLayout = (LinearLayout) findViewById(R.id.into_im_layout);

        addPhoneLayout = (LinearLayout) findViewById(R.id.add_phone_view);
        addEmailLayout = (LinearLayout) findViewById(R.id.add_email_view);
        addImLayout = (LinearLayout) findViewById(R.id.add_im_view);

        addPhoneLayout.setOnClickListener(addPhoneListener);
        addEmailLayout.setOnClickListener(addEmailListener);
        addImLayout.setOnClickListener(addImListener);

        phoneListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_phone);
        emailListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_email);
        liveMsgListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_livemsg);

        // The adapters wrap the field lists directly, so later clear/add calls on those lists show
        // up after notifyDataSetChanged.
        adapterPhone = new UsreDetailAdapter(EditUserDetailActivity.this, listPhone);
        adapterEmail = new UsreDetailAdapter(EditUserDetailActivity.this, listEmail);
        adapterLiveMsg = new UsreDetailAdapter(EditUserDetailActivity.this, listLiveMsg);

        phoneListView.setAdapter(adapterPhone);
        emailListView.setAdapter(adapterEmail);
        liveMsgListView.setAdapter(adapterLiveMsg);

        phoneListView.setOnItemClickListener(itemPhoneClickListener);
        emailListView.setOnItemClickListener(itemEmailClickListener);
        liveMsgListView.setOnItemClickListener(itemLiveMsgClickListener);

        // Loading animation in the action bar. It stays visible until showView finishes, unless a
        // restored state says loading already completed.
        centerImageView = (GifMovieView) findViewById(R.id.title_actionbar_icon_base);
        if (initDone) {
            centerImageView.setVisibility(View.GONE);
        }

        headImage = (ImageView) findViewById(R.id.photo_view);

        photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
        photoLayout.setOnClickListener(listener);

        // This local user shadows the field and is used only to get the id and draw the head
        // image. The field is filled later by ReadDataTask.
        User user = SeuMobileUtil.getCurrentUser();
        if (user != null) {
            userId = user.getId();
            headUrl = ShowHeadUtil.getInstance(getApplicationContext()).showContactListHead(user, headImage);
        }
        // Starts at the top. The same scroll is repeated after every editor returns, because
        // refilled lists can move the scroll position.
        sv = (ScrollView) findViewById(R.id.scroll_view_edit_userdetail15);
        sv.smoothScrollTo(0, 0);

        sexShareView = (TextView) findViewById(R.id.sex_share_view);
        dormitoryShareView = (TextView) findViewById(R.id.dormitory_share_view);
        selfNoteShareView = (TextView) findViewById(R.id.self_note_share_view);
    }

    /**
     * Installs the custom two-part action bar with a back area and a fixed title, hiding the
     * default home, logo and title.
     */
    private void initActionBar() {

        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();

        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        // Both the bar and the back area are passed to dynamicAddSkinEnableView for their
        // background, with the given resource as the default.
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("修改信息");

        // When the stored bar setting is 0, the skin colours are overridden with the suda
        // background colour, a red back icon and normal-colour title text.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ((ImageView) findViewById(R.id.leftFun_actionbar_base)).setImageResource(R.drawable.red_back);
            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    /**
     * The back area in the action bar ends the screen the same way as the hardware back key.
     */
    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            exitActivity();
        }
    };

    /**
     * Always reports RESULT_OK, so the caller can reload the profile whether or not anything was
     * changed.
     */
    private void exitActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * exitActivity has already called finish, so the super call only repeats the default back
     * handling.
     */
    public void onBackPressed() {
        exitActivity();
        super.onBackPressed();
    }

    /**
     * Tapping the photo row opens the picture chooser. Its result arrives in onActivityResult
     * under PHOTO_SELECTED_WITH_DATA with a "photoPath" extra.
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditUserDetailActivity.this, SelectPicPopupWindow.class);
            startActivityForResult(intent, SettingManager.PHOTO_SELECTED_WITH_DATA);
        }
    };

    /**
     * Pauses the shared ImageLoader while the screen is in the background and resumes it on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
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
     * Row taps open UpdateSelfInfoActivity on the tapped item. The position indexes the backing
     * list directly, because the list views have no header rows.
     */
    OnItemClickListener itemPhoneClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ContactSomeOneItem mContactSomeOneItem = listPhone.get(arg2);

            intentHelper(mContactSomeOneItem, "联系方式", R.drawable.phone_call, "phone");
        }

    };

    OnItemClickListener itemEmailClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ContactSomeOneItem mContactSomeOneItem = listEmail.get(arg2);
            intentHelper(mContactSomeOneItem, "邮箱", R.drawable.email, "mail");
        }

    };

    OnItemClickListener itemLiveMsgClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            ContactSomeOneItem mContactSomeOneItem = listLiveMsg.get(arg2);
            intentHelper(mContactSomeOneItem, "即时通讯", R.drawable.send_msg_icon, "im");
        }
    };

    /**
     * The add buttons call the same editor as row taps but pass a null item, which the editor
     * receives as the "contactsome" extra.
     */
    private OnClickListener addPhoneListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            intentHelper(null, "联系方式", R.drawable.phone_call, "phone");
        }
    };

    private OnClickListener addEmailListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            intentHelper(null, "邮箱", R.drawable.email, "mail");
        }
    };

    private OnClickListener addImListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            intentHelper(null, "即时通讯", R.drawable.send_msg_icon, "im");
        }
    };

    /**
     * Opens the shared attribute editor. The type string ("phone", "mail" or "im") selects the
     * section, and title and icon only style the editor's action bar. Any RESULT_OK return
     * triggers a full reload.
     */
    private void intentHelper(ContactSomeOneItem data, String title, int iconID, String type) {
        Intent intent = new Intent(EditUserDetailActivity.this, UpdateSelfInfoActivity.class);
        // The item travels as an extra, so ContactSomeOneItem must be Serializable or Parcelable.
        // The null used for new entries is stored as is.
        intent.putExtra("contactsome", data);
        intent.putExtra("actionBarTitle", title);
        intent.putExtra("iconID", iconID);
        intent.putExtra("type", type);

        startActivityForResult(intent, SettingManager.UserDetailActivity_editAttributes_ForResult);
    }

    /**
     * Opens the self-introduction editor with the currently displayed text, the share list and the
     * permission flags. The editor returns new text and a new share list.
     */
    private OnClickListener selefDescListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Tapping does nothing when both content and share are locked for this attribute.
            if (selfDescripCanUpdateContent || selfDescripCanUpdateShare) {
                Intent intent = new Intent(getApplicationContext(), UpdateSelfDescripActivity.class);

                intent.putExtra("selfDesContent", selfNoteContent.getText());
                intent.putExtra("selfDesPriviList", selfDesPriviList);
                intent.putExtra("selfDescripCanUpdateContent", selfDescripCanUpdateContent);
                intent.putExtra("selfDescripCanUpdateShare", selfDescripCanUpdateShare);
                intent.putExtra("cannotUpdateSelfDesTip", cannotUpdateSelfDesTip);

                startActivityForResult(intent, SettingManager.UpdataSelfDescripActivity_ForResult);
            }
        }
    };

    /**
     * Passes the displayed gender label, not the raw code, as "sexContent". The editor returns the
     * label to show, so showView's "1" mapping is not applied to the returned value.
     */
    private OnClickListener sexListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (sexCanUpdateContent || sexCanUpdateShare) {
                Intent intent = new Intent(getApplicationContext(), UpdateSexActivity.class);

                intent.putExtra("sexContent", sexView.getText());
                intent.putExtra("sexCanUpdateContent", sexCanUpdateContent);
                intent.putExtra("sexCanUpdateShare", sexCanUpdateShare);
                intent.putExtra("cannotUpdateSexContentTip", cannotUpdateSexContentTip);
                intent.putExtra("sexPriviList", sexPriviList);

                startActivityForResult(intent, SettingManager.UpdataSexActivity_ForResult);
            }
        }
    };

    /**
     * Same pattern as the other single-value editors. The current dormitory text and its share
     * list go out, and onActivityResult applies what comes back.
     */
    private OnClickListener dormitoryListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (dormitoryCanUpdateContent || dormitoryCanUpdateShare) {
                Intent intent = new Intent(getApplicationContext(), UpdateDormitoryActivity.class);

                intent.putExtra("dormitoryContent", dormitoryNameView.getText());
                intent.putExtra("dormitoryCanUpdateContent", dormitoryCanUpdateContent);
                intent.putExtra("dormitoryCanUpdateShare", dormitoryCanUpdateShare);
                intent.putExtra("cannotUpdateDormitoryContentTip", cannotUpdateDormitoryContentTip);
                intent.putExtra("dormitoryPriviList", dormitoryPriviList);

                startActivityForResult(intent, SettingManager.UpdateDormitoryActivity_ForResult);
            }
        }
    };


    /**
     * Fetches every editable attribute of the logged-in user and rebuilds the screen. nativeSet
     * holds attribute ids with non-null values in the local database, and restrainSet holds the
     * ids the configuration allows. Only the ids present in their union and also allowed survive
     * to showView.
     */
    private void getDataFromNet(final Set<String> nativeSet, final Set<String> restrainSet) {
        RequestParams params = new RequestParams();
        // The post is marked as needing login, so the HTTP client is expected to attach the
        // session.
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.FindUserAttribute_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Cleared before parsing, so a reload never duplicates rows. If parsing fails
                // later, the lists stay partly filled and showView is not called.
                listPhone.clear();
                listEmail.clear();
                listLiveMsg.clear();

                if (response != null) {
                    try {
                        String result = response.getString("result");
                        // Only result "1" is a success. Any other value logs the server's "reason"
                        // and leaves the screen as it was, apart from the cleared lists.
                        if (result.equals("1")) {
                            Set<String> netSet = new HashSet<String>(); // 网络拿到的数据

                            JSONObject obj = response.getJSONObject("data");
                            JSONArray normalJArray = obj.getJSONArray("normal");
                            int normalLength = normalJArray.length();
                            User userNet = new User();
                            // Each entry of "normal" is a single attribute with "id" and "value"
                            // and, optionally, "shares". One entry can match several of the checks
                            // below.
                            for (int i = 0; i < normalLength; i++) {
                                JSONObject normalJObj = normalJArray.getJSONObject(i);
                                String property = normalJObj.getString("id");
                                String value = normalJObj.getString("value");
                                // Normalises the two ids that may arrive in another case to the
                                // exact spelling used by nativeSet, restrainSet and the removals
                                // below. Other ids are kept as received.
                                if (property.equalsIgnoreCase("userName")) {
                                    netSet.add("userName");
                                } else if (property.equalsIgnoreCase("Email")) {
                                    netSet.add("Email");
                                } else {
                                    netSet.add(property);
                                }

                                // Gender updates both the fallback userNet and the field user. Its
                                // share list is rebuilt from "shares". When there is no "shares"
                                // key, the list stays empty after the clear.
                                if (property.equalsIgnoreCase("Gender")) {
                                    if (value != null) {
                                        userNet.setSex(value);
                                        if (user != null) {
                                            user.setSex(value);
                                        }
                                    }
                                    sexPriviList.clear();

                                    if (normalJObj.has("shares")) {
                                        JSONArray shareJArray = normalJObj.getJSONArray("shares");


                                        // A missing, empty or ["" ...] shares array becomes a
                                        // single "p" entry. For example, [""] gives [p], while
                                        // ["a","b"] gives the two items a and b.
                                        if (shareJArray != null && shareJArray.length() > 0 && shareJArray.getString(0).length() > 0) {
                                            for (int j = 0; j < shareJArray.length(); j++) {
                                                AttributesItem item = new AttributesItem();
                                                item.setId(shareJArray.getString(j));
                                                sexPriviList.add(item);
                                            }
                                        } else {
                                            AttributesItem item = new AttributesItem();
                                            item.setId("p");
                                            sexPriviList.add(item);
                                        }
                                    }
                                }
                                // userName is stored but has no row in this screen. It only
                                // affects the id set.
                                if (property.equalsIgnoreCase("userName")) {
                                    userNet.setUserName(value);
                                    if (user != null) {
                                        user.setUserName(value);
                                    }
                                }
                                // Self-introduction value and share list, parsed the same way as
                                // gender.
                                if (property.equalsIgnoreCase("selfIntro")) {
                                    userNet.setSelefIntroduce(value);

                                    selfDesPriviList.clear();

                                    if (normalJObj.has("shares")) {
                                        JSONArray shareJArray = normalJObj.getJSONArray("shares");


                                        if (shareJArray != null && shareJArray.length() > 0 && shareJArray.getString(0).length() > 0) {
                                            for (int j = 0; j < shareJArray.length(); j++) {
                                                AttributesItem item = new AttributesItem();
                                                item.setId(shareJArray.getString(j));
                                                selfDesPriviList.add(item);
                                            }
                                        } else {
                                            AttributesItem item = new AttributesItem();
                                            item.setId("p");
                                            selfDesPriviList.add(item);
                                        }
                                    }

                                    if (user != null) {
                                        user.setSelefIntroduce(value);
                                    }
                                }
                                // Dormitory address and share list, parsed the same way. The
                                // dormitory row only appears if "dormitory" also survives the
                                // intersection in showView's set.
                                if (property.equalsIgnoreCase("dormitory")) {
                                    userNet.setDormitoryAddr(value);

                                    dormitoryPriviList.clear();

                                    if (normalJObj.has("shares")) {
                                        JSONArray shareJArray = normalJObj.getJSONArray("shares");

                                        if (shareJArray != null && shareJArray.length() > 0 && shareJArray.getString(0).length() > 0) {
                                            for (int j = 0; j < shareJArray.length(); j++) {
                                                AttributesItem item = new AttributesItem();
                                                item.setId(shareJArray.getString(j));
                                                dormitoryPriviList.add(item);
                                            }
                                        } else {
                                            AttributesItem item = new AttributesItem();
                                            item.setId("p");
                                            dormitoryPriviList.add(item);
                                        }
                                    }


                                    if (user != null) {
                                        user.setDormitoryAddr(value);
                                    }
                                }
                                // Four phone-like ids feed the phone section. jSonObjectHelper
                                // further filters each one by retrainMap.
                                if (property.equalsIgnoreCase("mobilePhone") || property.equalsIgnoreCase("ContactTel") ||
                                        property.equalsIgnoreCase("dormitoryTel") || property.equalsIgnoreCase("Field4")) {
                                    jSonObjectHelper(normalJObj, "联系方式", listPhone);
                                }
                                if (property.equalsIgnoreCase("Email")) {
                                    jSonObjectHelper(normalJObj, "邮箱", listEmail);
                                }

                            }
                            // Falls back to the server-built user only when the field is null.
                            // Normally the field already holds the database copy, which receives
                            // the server values above.
                            if (user == null) {
                                user = userNet;
                            }


                            // Adds ids known locally but absent from the server response. For
                            // example, net {Gender} plus native {Gender, Email} gives {Gender,
                            // Email}.
                            if (netSet != null && nativeSet != null && nativeSet.size() > 0) {

                                netSet.addAll(nativeSet);// 拿到所有的显示数据


                            }

                            // Without a configured restriction set nothing further is built or
                            // shown, and the cleared lists stay empty.
                            if (restrainSet == null || netSet == null) {
                                return;
                            }
                            // Keeps only allowed ids. With {Gender, Email, selfIntro} and
                            // restrainSet {Gender, Email}, the result is {Gender, Email}.
                            netSet.retainAll(restrainSet);// 拿到所有的需要显示的属性集合

                            // For each listed id that did not survive the intersection, asks
                            // deleteHeleper to remove a matching row from listPhone.
                            deleteHeleper(netSet, "Email");
                            deleteHeleper(netSet, "mobilePhone");
                            deleteHeleper(netSet, "ContactTel");
                            deleteHeleper(netSet, "dormitoryTel");
                            deleteHeleper(netSet, "Field4");

                            // "phone", "mail" and "im" are read with getJSONArray, which throws
                            // when a key is missing. The outer catch then logs the error and
                            // showView is skipped.
                            JSONArray phoneJArray = obj.getJSONArray("phone");
                            if (phoneJArray != null && phoneJArray.length() > 0) {
                                JSonArrayHelper(phoneJArray, "联系方式", listPhone);
                            }
                            JSONArray mailJArray = obj.getJSONArray("mail");
                            if (mailJArray != null && mailJArray.length() > 0) {
                                JSonArrayHelper(mailJArray, "邮箱", listEmail);
                            }
                            // IM rows start with placeholders for QQ and 微信 when the server sent
                            // none of that name, followed by the server's own rows.
                            JSONArray imJArray = obj.getJSONArray("im");
                            if (imJArray != null && imJArray.length() > 0) {
                                // One "p" permission is added per IM entry, so p ends with as many
                                // "p" items as the array has entries. Both placeholders share this
                                // one list instance.
                                List<AttributesItem> p =new ArrayList<AttributesItem>();
                                for (int i = 0; i < imJArray.length(); i++) {
                                    AttributesItem item = new AttributesItem();
                                    item.setId("p");
                                    p.add(item);
                                    JSONObject nameJson = imJArray.getJSONObject(i);
                                    String name = nameJson.getString("name");
                                    if (name.equals("QQ")) {
                                        hasQQ = true;
                                    } else if (name.equals("微信")) {
                                        hasWeiXin = true;
                                    }
                                }

                                // Placeholders are marked extra with empty content and a fresh
                                // UUID id, so they count toward the add limit in showView.
                                if (!hasQQ) {
                                    ContactSomeOneItem item = new ContactSomeOneItem();
                                    item.setId(SeuUtil.getUUID());
                                    item.setContent("");
                                    item.setName("QQ");
                                    item.setType("即时通讯");
                                    item.setExtra(true);
                                    item.setPermission(p);

                                    listLiveMsg.add(item);
                                }

                                if (!hasWeiXin) {
                                    ContactSomeOneItem item = new ContactSomeOneItem();
                                    item.setId(SeuUtil.getUUID());
                                    item.setContent("");
                                    item.setName("微信");
                                    item.setType("即时通讯");
                                    item.setExtra(true);
                                    item.setPermission(p);

                                    listLiveMsg.add(item);
                                }
                                // Runs after the placeholders are added, so JSonArrayHelper sees a
                                // non-empty list whenever a placeholder exists and inserts QQ and
                                // 微信 at fixed positions.
                                JSonArrayHelper(imJArray, "即时通讯", listLiveMsg);
                            } else {
                                // With no IM entries from the server, both placeholders are added
                                // with one shared single-"p" permission list.
                                List<AttributesItem> p =new ArrayList<AttributesItem>();
                                AttributesItem item = new AttributesItem();
                                item.setId("p");
                                p.add(item);
                                ContactSomeOneItem item2 = new ContactSomeOneItem();
                                item2.setId(SeuUtil.getUUID());
                                item2.setContent("");
                                item2.setName("QQ");
                                item2.setType("即时通讯");
                                item2.setExtra(true);

                                item2.setPermission(p);

                                listLiveMsg.add(item2);

                                ContactSomeOneItem item3 = new ContactSomeOneItem();
                                item3.setId(SeuUtil.getUUID());
                                item3.setContent("");
                                item3.setName("微信");
                                item3.setType("即时通讯");
                                item3.setExtra(true);
                                item3.setPermission(p);

                                listLiveMsg.add(item3);
                            }

                            // Only reached after every array parsed. The filtered id set decides
                            // which single-value rows are shown.
                            showView(netSet);

                        } else {
                            // The failure reason is only logged. The user sees no message.
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Loads the stored user off the main thread and reports which attributes have non-null local
     * values. The id set is then handed to getDataFromNet on the main thread.
     */
    class ReadDataTask extends AsyncTask<Object, Integer, Set<String>> {

        @Override
        protected Set<String> doInBackground(Object... params) {
            Set<String> nativeSet = new HashSet<String>();
            try {

                // userDao is kept in the field, though only this task uses it.
                userDao = getDBHelper().getUserDao();

                // A missing row returns null, which leaves the field user and an empty id set
                // unchanged.
                User userCopy = userDao.queryForId(userId);

                if (userCopy != null) {

                    if (userCopy.getSex() != null) {
                        nativeSet.add("Gender");
                    }

                    if (userCopy.getUserName() != null) {
                        nativeSet.add("userName");
                    }

                    if (userCopy.getMobilePhone() != null) {
                        nativeSet.add("mobilePhone");
                    }

                    if (userCopy.getTelephone() != null) {
                        nativeSet.add("ContactTel");
                    }


                    if (userCopy.getSelefIntroduce() != null) {
                        nativeSet.add("selfIntro");
                    }

                    if (userCopy.getDormitoryTel() != null) {
                        nativeSet.add("dormitoryTel");
                    }

                    // Field4 is never counted locally for the shtvu client.
                    if (userCopy.getField4() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
                        nativeSet.add("Field4");
                    }

                    if (userCopy.getEmail() != null) {
                        nativeSet.add("Email");
                    }

                    if (userCopy.getDormitoryAddr() != null) {
                        nativeSet.add("dormitory");
                    }

                    // The field is replaced from the background thread, before onPostExecute
                    // starts the network request that reads and writes it.
                    user = userCopy;
                }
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

        @Override
        protected void onPostExecute(Set<String> nativeSet) {
            super.onPostExecute(nativeSet);

            // Offline nothing is requested, so the lists stay empty and the loading animation
            // keeps showing.
            if (hasNet) {
                getDataFromNet(nativeSet, restrainSet);
            }
        }

    }

    /**
     * Starts the full load: database read, then server request, then showView. It runs on creation
     * and after an attribute editor returns OK.
     */
    private void initData() {
        new ReadDataTask().execute();
    }

    /**
     * Marks the current user as having a photo, both in the local user table and through
     * SeuMobileUtil. A database error is logged and the SeuMobileUtil update still runs.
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

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Updates the in-memory user even when the database step failed.
        SeuMobileUtil.updateUser("hasPhoto", 1);
    }

    /**
     * Posts the chosen image as multipart field "file" with name file.jpg and type image/jpeg. The
     * progress dialog is dismissed on success and on failure.
     */
    private void uploadHeadToServer(final String srcPath) {

        final ProgressDialog progressDialog = CommonProgressDialog.createCommonProgressDialog(EditUserDetailActivity.this, null);

        // If the file cannot be opened, the error is logged and fs stays null, and that null
        // stream is still put into the request.
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(srcPath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            SeuLogUtil.error(e1);
        }
        RequestParams params = new RequestParams();
        params.put("file", fs, "file.jpg", "image/jpeg", "file");
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.Update_User_Photo_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // On success the local image is only marked with deleteOnExit, so it is
                        // removed when the process exits, not immediately.
                        if (response.getString("result").equals("1")) {
                            File tempPath = new File(srcPath);
                            tempPath.deleteOnExit();
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // Dismissed after any response, including a result other than "1".
                progressDialog.dismiss();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Handles results from the photo chooser and the four editors. Every non-OK result only
     * scrolls to the top. Editor results either reload everything or patch one row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode != RESULT_OK) {
            sv.smoothScrollTo(0, 0);
            return;
        } else {

            // 选择头像
            if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {

                // Without a "photoPath" extra the pick is ignored and nothing is uploaded.
                if (intent != null && intent.getStringExtra("photoPath") != null) {

                    // Marks the user as having a photo before the upload has succeeded.
                    updateCurrentUser();

                    String srcPath = intent.getStringExtra("photoPath");
                    // The displayed image is compressed and rounded. The cached copy below is
                    // decoded from the original file instead.
                    Bitmap bitmap = ImageUtil.compress(srcPath);
                    bitmap = ImageUtil.toRoundCorner(bitmap);

                    headImage.setImageBitmap(bitmap);
                    // Enables the drawing cache and sets the image again from it.
                    headImage.setDrawingCacheEnabled(true);
                    headImage.setImageBitmap(headImage.getDrawingCache());

                    try {
                        Bitmap bitmap2 = BitmapFactory.decodeFile(srcPath);

                        // A headUrl that is not an http URL is recomputed from the current user
                        // before caching, so the new photo is saved under the key ShowHeadUtil
                        // uses.
                        if (!headUrl.startsWith("http")) {
                            User user = SeuMobileUtil.getCurrentUser();
                            headUrl = ShowHeadUtil.getInstance(getApplicationContext()).showContactListHead(user, headImage);
                        }

                        // Writes the new photo into the image loader's disk cache, then evicts the
                        // memory entry so later loads of headUrl read the new file instead of the
                        // old bitmap.
                        ImageLoader.getInstance().getDiskCache().save(headUrl, bitmap2);

                        MemoryCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getMemoryCache());
                    } catch (IOException e) {

                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }

                    // The upload runs after the local display and caches are updated, so the new
                    // photo shows even if the upload fails.
                    uploadHeadToServer(srcPath);

                }
            } else if (requestCode == SettingManager.UserDetailActivity_editAttributes_ForResult) {
                // Contact entries changed, so the whole screen is rebuilt from the database and
                // server.
                sv.smoothScrollTo(0, 0);
                // Reset so the IM placeholders are computed again from the fresh response.
                hasQQ = false;
                hasWeiXin = false;

                initData();
            } else if (requestCode == SettingManager.UpdataSelfDescripActivity_ForResult) {
                sv.smoothScrollTo(0, 0);
                if (intent != null) {

                    if (intent.getStringExtra("selfDesContent") != null) {
                        selfNoteContent.setText(intent.getStringExtra("selfDesContent"));
                    }

                    // The editor returns its share list as "listPreviliege". It replaces the
                    // contents of the field list, which keeps the same instance that the next
                    // editor launch sends out.
                    if (intent.getExtras().getSerializable("listPreviliege") != null) {
                        selfDesPriviList.clear();
                        selfDesPriviList.addAll((List<AttributesItem>) intent.getExtras().getSerializable("listPreviliege"));
                    }
                }
                // The share label is recomputed even when the editor returned no intent, using the
                // unchanged list.
                String priviledge = SeuMobileUtil.getAttributePriviledge(selfDesPriviList);
                selfNoteShareView.setText(priviledge);
            } else if (requestCode == SettingManager.UpdataSexActivity_ForResult) {
                sv.smoothScrollTo(0, 0);
                if (intent != null) {

                    if (intent.getStringExtra("sexContent") != null) {
                        sexView.setText(intent.getStringExtra("sexContent"));
                    }

                    if (intent.getExtras().getSerializable("listPreviliege") != null) {
                        sexPriviList.clear();
                        sexPriviList.addAll((List<AttributesItem>) intent.getExtras().getSerializable("listPreviliege"));
                    }
                }
                String priviledge = SeuMobileUtil.getAttributePriviledge(sexPriviList);
                sexShareView.setText(priviledge);
            } else if (requestCode == SettingManager.UpdateDormitoryActivity_ForResult) {

                sv.smoothScrollTo(0, 0);
                if (intent != null) {

                    if (intent.getStringExtra("dormitoryContent") != null) {
                        dormitoryNameView.setText(intent.getStringExtra("dormitoryContent"));
                    }

                    if (intent.getExtras().getSerializable("listPreviliege") != null) {
                        dormitoryPriviList.clear();
                        dormitoryPriviList.addAll((List<AttributesItem>) intent.getExtras().getSerializable("listPreviliege"));
                    }
                }
                String priviledge = SeuMobileUtil.getAttributePriviledge(dormitoryPriviList);
                dormitoryShareView.setText(priviledge);
            }
        }
    }

    /**
     * Renders the parsed data. It marks every contact row editable, shows or hides each section by
     * whether its list has rows, and limits the add buttons by counting placeholder (extra) rows.
     * Single-value rows appear only when their id is in the set and the user has a value.
     */
    private void showView(Set<String> set) {
        int listPhoneDefineCount = 0;
        int listEmailDefineCount = 0;
        int listLiveMsgDefineCount = 0;

        // Only rows with isExtra true are counted. Server rows from jSonObjectHelper are set
        // false, and placeholders are set true.
        for (ContactSomeOneItem item : listPhone) {
            item.setCanEdit(true);
            if (item.isExtra()) {
                listPhoneDefineCount++;
            }
        }

        for (ContactSomeOneItem item : listEmail) {
            item.setCanEdit(true);
            if (item.isExtra()) {
                listEmailDefineCount++;
            }
        }

        for (ContactSomeOneItem item : listLiveMsg) {
            item.setCanEdit(true);
            if (item.isExtra()) {
                listLiveMsgDefineCount++;
            }
        }

        // A section header is hidden when its list is empty, though its add button may still show.
        if (listPhone.size() > 0) {
            intoPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            intoPhoneLayout.setVisibility(View.GONE);
        }

        if (listEmail.size() > 0) {
            intoEmailLayout.setVisibility(View.VISIBLE);
        } else {
            intoEmailLayout.setVisibility(View.GONE);
        }

        if (listLiveMsg.size() > 0) {
            intoImLayout.setVisibility(View.VISIBLE);
        } else {
            intoImLayout.setVisibility(View.GONE);
        }

        // For example, with the default limit of 4 and two IM placeholders, the count is 2 and the
        // IM add button stays visible. At 4 or more it is hidden.
        if (checkLimit(listPhoneDefineCount)) {
            addPhoneLayout.setVisibility(View.GONE);
        } else {
            addPhoneLayout.setVisibility(View.VISIBLE);
        }


        if (checkLimit(listEmailDefineCount)) {
            addEmailLayout.setVisibility(View.GONE);
        } else {
            addEmailLayout.setVisibility(View.VISIBLE);
        }

        if (checkLimit(listLiveMsgDefineCount)) {
            addImLayout.setVisibility(View.GONE);
        } else {
            addImLayout.setVisibility(View.VISIBLE);
        }

        // Self-introduction is never shown for the shtvu client, even when allowed and present.
        if (set.contains("selfIntro") && user.getSelefIntroduce() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
            selfNoteLayout.setVisibility(View.VISIBLE);

            String priviledge = SeuMobileUtil.getAttributePriviledge(selfDesPriviList);
            selfNoteShareView.setText(priviledge);
            selfNoteContent.setText(user.getSelefIntroduce());

        } else {
            selfNoteLayout.setVisibility(View.GONE);
        }
        if (set.contains("dormitory") && user.getDormitoryAddr() != null) {
            dormitoryLayout.setVisibility(View.VISIBLE);

            String priviledge = SeuMobileUtil.getAttributePriviledge(dormitoryPriviList);
            dormitoryShareView.setText(priviledge);
            dormitoryNameView.setText(user.getDormitoryAddr());
        } else {
            dormitoryLayout.setVisibility(View.GONE);
        }


        if (set.contains("Gender") && user.getSex() != null) {
            sexLayout.setVisibility(View.VISIBLE);

            String priviledge = SeuMobileUtil.getAttributePriviledge(sexPriviList);
            sexShareView.setText(priviledge);

            // The code "1" shows as 男. Any other non-null value shows as 女.
            sexView.setText(user.getSex().equals("1") ? "男" : "女");
        } else {
            sexLayout.setVisibility(View.GONE);
        }

        // The adapters hold the same list instances, so this is all that is needed to redraw the
        // rebuilt rows.
        adapterPhone.notifyDataSetChanged();
        adapterEmail.notifyDataSetChanged();
        adapterLiveMsg.notifyDataSetChanged();

        // Hides the loading animation after the first full render. The saved flag keeps it hidden
        // across recreation.
        initDone = true;
        if (initDone) {
            centerImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Turns each array entry into a row of the given type with id, value, name and share
     * permissions. A row without a "shares" key keeps whatever permission list a new
     * ContactSomeOneItem starts with.
     */
    void JSonArrayHelper(JSONArray array, String type, List<ContactSomeOneItem> list) {
        int Length = array.length();
        for (int i = 0; i < Length; i++) {
            JSONObject imJObj = null;
            try {
                imJObj = array.getJSONObject(i);
            } catch (JSONException e1) {
                e1.printStackTrace();
                SeuLogUtil.error(e1);
            }
            ContactSomeOneItem item = new ContactSomeOneItem();
            try {
                item.setId(imJObj.getString("id"));
                item.setContent(imJObj.getString("value"));
                item.setName(imJObj.getString("name"));
                item.setType(type);

                List<AttributesItem> permission = new ArrayList<AttributesItem>();


                if (imJObj.has("shares")) {
                    JSONArray shareJArray = imJObj.getJSONArray("shares");

                    // Same share rule as the normal attributes: a blank or missing first entry
                    // gives a single "p".
                    if (shareJArray != null && shareJArray.length() > 0 && shareJArray.getString(0).length() > 0) {


                        for (int j = 0; j < shareJArray.length(); j++) {
                            AttributesItem attributesItem = new AttributesItem();
                            attributesItem.setId(shareJArray.getString(j));
                            permission.add(attributesItem);
                        }


                        item.setPermission(permission);
                    } else {
                        AttributesItem attributesItem = new AttributesItem();
                        attributesItem.setId("p");
                        permission.add(attributesItem);

                        item.setPermission(permission);
                    }

                }

                // In a non-empty list, QQ goes to the front and 微信 to index 1, which is valid
                // because the list has at least one row. With [微信 placeholder], adding QQ gives
                // [QQ, 微信 placeholder].
                if (!list.isEmpty()) {
                    if (item.getName().equals("QQ")) {
                        list.add(0, item);
                    } else if (item.getName().equals("微信")) {
                        list.add(1, item);
                    } else {
                        list.add(item);
                    }
                } else {
                    // An empty list simply receives the row at the end, whatever its name.
                    if (item.getName().equals("QQ")) {
                        list.add(item);
                    } else if (item.getName().equals("微信")) {
                        list.add(item);
                    } else {
                        list.add(item);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

        }
    }

    /**
     * Builds one row from a normal attribute and adds it only if retrainMap has an entry for its
     * id. That entry's edit flags and tip are copied onto the row.
     */
    void jSonObjectHelper(JSONObject obj, String type, List<ContactSomeOneItem> list) {

        ContactSomeOneItem item = new ContactSomeOneItem();

        try {
            String id;
            // Any case of "email" is mapped to "Email", the key used in retrainMap and the id
            // sets.
            if (obj.getString("id").equalsIgnoreCase("email")) {
                id = "Email";
            } else {
                id = obj.getString("id");
            }

            // Attributes without a configuration entry are dropped silently.
            if (retrainMap.containsKey(id)) {
                item.setCanUpdateShare(retrainMap.get(id).isCanUpdateShare());
                item.setCanUpdateContent(retrainMap.get(id).isCanUpdateContent());
                item.setCannotUpdateContentTip(retrainMap.get(id).getCannotUpdateContentTip());


                item.setId(id);
                item.setContent(obj.getString("value"));
                item.setName(obj.getString("name"));
                item.setType(type);
                // Marked non-extra, so server-provided fields do not count toward the add limit.
                item.setExtra(false);
                List<AttributesItem> permission = new ArrayList<AttributesItem>();


                if (obj.has("shares")) {
                    JSONArray shareJArray = obj.getJSONArray("shares");

                    if (shareJArray != null && shareJArray.length() > 0 && shareJArray.getString(0).length() > 0) {


                        for (int j = 0; j < shareJArray.length(); j++) {
                            AttributesItem attributesItem = new AttributesItem();
                            attributesItem.setId(shareJArray.getString(j));
                            permission.add(attributesItem);
                        }


                        item.setPermission(permission);
                    } else {
                        AttributesItem attributesItem = new AttributesItem();
                        attributesItem.setId("p");
                        permission.add(attributesItem);

                        item.setPermission(permission);
                    }
                }



                // The shtvu client leaves out rows named 手机短号.
                if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
                    if (!item.getName().equals("手机短号")) {
                        list.add(item);
                    }
                } else {
                    list.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     * Runs only when the id is absent from the set. It removes from listPhone any element equal,
     * by ContactSomeOneItem.equals, to a fresh item carrying only this id.
     */
    private void deleteHeleper(Set<String> set, String id) {
        if (!set.contains(id)) {
            ContactSomeOneItem item = new ContactSomeOneItem();
            item.setId(id);
            listPhone.remove(item);
        }
    }

    /**
     * Loads the configuration for this screen: the allowed attribute ids, the per-attribute update
     * rules for the current type, and the flags for the three single-value rows.
     */
    private void loadRetrainSet() {
        // The three SystemConfigUtil calls must succeed, because retrainMap is dereferenced below
        // without a null check.
        restrainSet = SystemConfigUtil.getInstance(getApplicationContext()).getPropertyNamesByType();
        String type = SystemConfigUtil.getInstance(getApplicationContext()).getType();
        retrainMap = SystemConfigUtil.getInstance(getApplicationContext()).getPropertysCan(type);

        // A missing selfIntro or Gender entry leaves its flags false and its tip null, which hides
        // the arrow and disables the row.
        CanUpdateTool canUpdateTool = retrainMap.get("selfIntro");

        if (canUpdateTool != null) {
            selfDescripCanUpdateContent = canUpdateTool.isCanUpdateContent();
            selfDescripCanUpdateShare = canUpdateTool.isCanUpdateShare();
            cannotUpdateSelfDesTip = canUpdateTool.getCannotUpdateContentTip();
        }

        CanUpdateTool canUpdateToolGender = retrainMap.get("Gender");
        if (canUpdateToolGender != null) {
            sexCanUpdateContent = canUpdateToolGender.isCanUpdateContent();
            sexCanUpdateShare = canUpdateToolGender.isCanUpdateShare();
            cannotUpdateSexContentTip = canUpdateToolGender.getCannotUpdateContentTip();
        }

        // Dormitory is reset explicitly, so a missing entry gives false flags and an empty tip.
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
        // Only initDone is saved. The lists themselves are rebuilt by the load that onCreate
        // starts again.
        outState.putBoolean("initDone", initDone);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so centerImageView already exists and can be hidden at once.
        initDone = savedInstanceState.getBoolean("initDone");
        if (initDone) {
            centerImageView.setVisibility(View.GONE);
        }
    }


    /**
     * Tells whether a section has reached its limit of placeholder rows. The limit comes from the
     * persisted "maxAttrNumber" setting, and 4 is used when the setting is absent or empty.
     */
    private boolean checkLimit(int count) {
        int MAX_NUM;
        String max_num = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("maxAttrNumber");

        if (max_num == null || max_num.equals("")) {
            MAX_NUM = 4;
        } else {
            // A non-numeric setting makes parseInt throw NumberFormatException.
            MAX_NUM = Integer.parseInt(max_num);
        }
        // The limit is inclusive. With MAX_NUM 4, a count of 4 returns true and 3 returns false.
        if (count >= MAX_NUM) {
            return true;

        } else {
            return false;
        }
    }

}
