/*
 * Shows the signed-in user's own profile page: head image, name with sex icon, departments,
 * self-introduction, dormitory and lists of phone, email and instant-message entries, with edit,
 * head-image change and logout actions. onCreate builds the views and loads the configuration,
 * then ReadDataTask reads the local User row off the main thread and collects which fields it
 * holds. If the network was available at startup, getDataFromNet merges those ids with the
 * server's attribute response, keeps only configured property names and hands the result to
 * showView; otherwise loadUserInfo shows the local name and sex. The three list fields are shared
 * with their adapters, so they are cleared and refilled in place and the adapters notified
 * afterwards. Results from the edit screen and from a head-image pick reload the data or upload
 * the new image, and isChangeHeadImage is passed back to the caller when this page closes.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.contact.CanUpdateTool;
import com.minonix.iportal.mine.contact.AttributesItem;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.service.utils.logger.Log;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.PreViewPhotoActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ActivityUtil;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.SystemConfigUtil;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends SudyActivity implements IVpnDelegate{
	/**
	 * userDao is assigned in ReadDataTask and the two department DAOs in
	 * queryDepartmentNamesForUid, each taken from getDBHelper when it is used.
	 */
	private Dao<User, Long> userDao;
	private Dao<DepartmentUser, Long> deptUserDao;
	private Dao<Department, Long> deptDao;
	
	private UsreDetailAdapter adapterPhone;//联系方式adapter
	private UsreDetailAdapter adapterEmail;//邮件列表adpater
	private UsreDetailAdapter adapterLiveMsg;//即时通通讯列表adapter

	private SimpleScrollListView phoneListView;//联系方式listview
	private SimpleScrollListView emailListView;//邮箱listview
	private SimpleScrollListView liveMsgListView;//即时通讯listview
	
	private ImageView headImage;//用户个人头像
	private TextView nameText;//用户名字
	private TextView orgText;//用户所在组织机构
	private TextView selfIntroText;//用户个人简介
	
	/**
	 * Backing lists for the three adapters, shared by reference: getDataFromNet empties and
	 * refills them, and showView notifies the adapters afterwards.
	 */
	private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<ContactSomeOneItem>();
	private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<ContactSomeOneItem>();
	private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<ContactSomeOneItem>();
	
	private LinearLayout backLinearLayout;
	private ImageView backView;
	private TextView editView;//编辑
	private LinearLayout selfInfoLayout;//个人简介的外面的那个layout
	
	private TextView exitText;//退出
	/**
	 * Network availability is read once in initViews; a later change in connectivity does not
	 * switch ReadDataTask between the server path and the local path.
	 */
	private boolean hasNet = false;
	private long userId;
	private String fromActivity;//上个页面Activity
	/**
	 * Profile that showView reads; ReadDataTask replaces it with the database row when one exists,
	 * and getDataFromNet updates it field by field from the server response.
	 */
	private User user = new User();
	/**
	 * Share entries for the self-introduction, rebuilt on each server response and turned into the
	 * text of selfinfoShareView; a single item with id "p" stands for an empty share list.
	 */
	private ArrayList<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();
	/**
	 * Property names allowed for the current configuration type; getDataFromNet drops any id not
	 * in this set before showView decides what to display. loadRetrainSet fills it before
	 * ReadDataTask starts.
	 */
	private Set<String> restrainSet = null;//保留set
	/**
	 * Set once loadUserInfo has filled in the name, and carried across recreation through the
	 * saved instance state.
	 */
	private boolean initDone = false;
	/**
	 * Becomes true after a new head image is picked or the edit screen returns OK, and
	 * exitActivity hands it back to the caller.
	 */
	private boolean isChangeHeadImage =  false;
	/**
	 * Per-property update permissions keyed by property id; jSonObjectHelper skips an entry whose
	 * id has no key here and otherwise copies the share and content flags from it.
	 */
	private Map<String, CanUpdateTool> retrainMap;
	private ImageView showMoreBt;//显示更多的小图标
	/**
	 * True while the self-introduction is collapsed to two lines; detailmoreLisener flips it on
	 * each tap.
	 */
	private boolean showMoreflag = false;
	/**
	 * Remembers that the introduction was once longer than two lines, so a later MyOpenTask run
	 * collapses it again.
	 */
	private boolean moreTag = false;
	private TextView titleNameView;
	/**
	 * Set by selfNotewatcher on any change of the introduction text, including the setText call in
	 * showView.
	 */
	boolean selfNoteChange = false;
	private DBHelper dbHelper;
	private TextView selfinfoShareView;
	private LinearLayout dormitoryLayout;
	private TextView dormitoryContentView;
	private TextView dormitoryShareView;
	private ImageView dormitoryIcon;
	private ArrayList<AttributesItem> dormitoryPriviList = new ArrayList<AttributesItem>();
	/**
	 * Guards the logout button so that a second tap while ExitUtil is still working starts no
	 * second exit; it is reset in both onDone and onFail.
	 */
	private boolean isExiting = false;
	private int titleHeight = 0;
	/**
	 * URL that ShowHeadUtil returns for the current head image; the preview screen receives it,
	 * and onActivityResult uses it as the disk cache key for a new image. It stays empty until
	 * onResume has run.
	 */
	private String headUrl = "";
	private ImgScrollView sv;
	private LinearLayout titleLayout;
	
	
	/**
	 * Creates the helper on first use so that ReadDataTask and queryDepartmentNamesForUid share
	 * one instance.
	 */
	DBHelper getDBHelper() 
	{
		if(dbHelper == null)
		{
			dbHelper = DBHelper.getInstance(getApplicationContext());
		}
		return dbHelper;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setStatusColor(getResources().getColor(R.color.actionbar_bg_normal));
		super.onCreate(savedInstanceState);
	
		// initViews must run before initData: it loads restrainSet and retrainMap and binds the
		// views and adapters that ReadDataTask's result path fills.
		initViews();
		initData();
		// Only the ahau client type registers this activity as the SangforAuth delegate, which
		// routes VPN results to vpnCallback; the logout path calls vpnLogout only for this same
		// type.
		if(Urls.TargetType == ConfigConstant.ClientType_ahau){
			SangforAuth sfAuth = SangforAuth.getInstance();
			if(sfAuth!=null)
			{
				sfAuth.setDelegate(this);
			Log.info(TAG, "Set delegate :" + TAG);
			}
		}
	}
	
	private void initViews() {
		
		// The suda client uses its own layout and every other type uses the shared one, so both
		// layouts must define all the view ids looked up below.
		if(Urls.TargetType == ConfigConstant.ClientType_suda){
			setContentView(R.layout.activity_suda_userdetail);
		}else{
			setContentView(R.layout.activity_userdetail15);
		}
		hasNet = NetWorkHelper.isNetworkAvailable(getApplicationContext());
		// Called here so that restrainSet and retrainMap are ready before initData starts
		// ReadDataTask.
		loadRetrainSet();
		userId = SeuMobileUtil.getCurrentUserId();
		fromActivity = getIntent().getStringExtra("fromActivity");
		exitText = (TextView) findViewById(R.id.exit_textview);
		backView = (ImageView) findViewById(R.id.userdetail_back_imageview);
		backLinearLayout =(LinearLayout) findViewById(R.id.userdetail_back_linearLayout);
		ImageView uesr_iamge = (ImageView)findViewById(R.id.uesr_iamge);
		dynamicAddSkinEnableView(uesr_iamge, "background",R.color.actionbar_bg_normal);
		backView.setOnClickListener(backListener);
		backLinearLayout.setOnClickListener(backListener);
		editView = (TextView) findViewById(R.id.userdetail_edit_textview);
		
		if(Urls.userRightBarType == ConfigConstant.userRightBarType_Edit){
			editView.setText("编辑");
		}else{
			editView.setText("修改");
		}
		editView.setOnClickListener(rightListener);
		// When the page is opened from a contact page, the logout button is hidden.
		if ((fromActivity != null) && "contactSomeOne".equals(fromActivity)) {
			exitText.setVisibility(View.GONE);
		}
		headImage = (ImageView) findViewById(R.id.contact_some_one_head_img);
		
		nameText = (TextView) findViewById(R.id.contact_some_one_name_view);
		orgText = (TextView) findViewById(R.id.contact_some_one_org_view);
		// Department names are read from the database on the main thread; the helper leaves
		// trailing spaces, and trim removes them.
		String depNameStr = queryDepartmentNamesForUid(userId);
		orgText.setVisibility(View.VISIBLE);
		orgText.setText(depNameStr.trim());
		selfIntroText = (TextView) findViewById(R.id.userdetail_self_intro15);
		selfInfoLayout = (LinearLayout) findViewById(R.id.selefinfo_layout);
		showMoreBt=(ImageView) findViewById(R.id.userdetail_show_more_view15);
		showMoreBt.setOnClickListener(detailmoreLisener);
		titleLayout=(LinearLayout)findViewById(R.id.userdetail_title_layout);
		TextView contactSomeOneSelfIntroName=(TextView)findViewById(R.id.contact_some_one_self_intro_name);
		// The cast binds before the multiplication: a text size of 14.5 gives (int)15.5 = 15, and
		// 15 * 4 = 60 pixels, a width of four characters at that size.
		contactSomeOneSelfIntroName.setLayoutParams(new LinearLayout.LayoutParams((int)(contactSomeOneSelfIntroName.getTextSize()+1)*4, LinearLayout.LayoutParams.WRAP_CONTENT));
		dormitoryLayout = (LinearLayout)findViewById(R.id.con_dormitory_layout);
		TextView dormitoryName = (TextView)findViewById(R.id.con_dormitory_name_view);
		dormitoryName.setLayoutParams(new LinearLayout.LayoutParams((int)(dormitoryName.getTextSize()+1)*4, LinearLayout.LayoutParams.WRAP_CONTENT));
		dormitoryContentView =(TextView)findViewById(R.id.con_dormitory_content_view);
		dormitoryIcon = (ImageView)findViewById(R.id.con_dormitory_icon);
			
		
		exitText.setOnClickListener(exitListener);
		initTitleNameView();
		
		phoneListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_phone);
		emailListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_email);
		liveMsgListView = (SimpleScrollListView) findViewById(R.id.userdetail_simplelistview_livemsg);
		
		adapterPhone = new UsreDetailAdapter(UserDetailActivity.this, listPhone);
		adapterEmail = new UsreDetailAdapter(UserDetailActivity.this, listEmail);
		adapterLiveMsg = new UsreDetailAdapter(UserDetailActivity.this, listLiveMsg);
		
		phoneListView.setAdapter(adapterPhone);
		emailListView.setAdapter(adapterEmail);
		liveMsgListView.setAdapter(adapterLiveMsg);
		
		selfIntroText.addTextChangedListener(selfNotewatcher);
		selfinfoShareView = (TextView)findViewById(R.id.userinfo_share_view);
		dormitoryShareView =(TextView)findViewById(R.id.dormitory_share_view);
		
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,PreViewPhotoActivity.class);
				// The preview screen receives the URL kept by the last initUserInfo call.
				intent.putExtra("url", headUrl);
				startActivity(intent);
			}
		});
		
		// When getInitBarNum reports zero, the header switches to an alternate scheme: suda
		// background, red back arrow and texts in the action-bar color.
		if(SettingManager.getInitBarNum(activity)==0)
                {
                    uesr_iamge.setBackgroundColor(getResources().getColor(R.color.suda_bg));
                    backView.setImageResource(R.drawable.red_back);
                    editView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
                    nameText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
                }
                
                
	}
	
	/**
	 * Links the scroll view to the title bar. As the page scrolls up, the large name under the
	 * head image hides and the same name appears in the title bar, its gray level fading toward
	 * white.
	 */
	private void initTitleNameView()
	{
		// Starting gray level in hex for the title text: 88 is 136 in decimal, and the fade runs
		// from it to ff (255).
		final String bgColor = "88";
		 sv = (ImgScrollView) findViewById(R.id.scroll_view_userdetail15);
		sv.smoothScrollTo(0, 0);
		sv.setViewGroup(titleLayout);
		titleLayout.setBackgroundColor(Color.parseColor("#002659af"));
		titleNameView = (TextView)findViewById(R.id.userdetail_name_textview);
		// The 50dp title bar height in pixels, subtracted from pullScrolledHeight to find where
		// the fade ends.
		titleHeight=UICommonUtil.dp2px(this, 50);
		 sv.setTitleChangeListener(new ImgScrollView.TitleChangeListener() {
			 
			 int nameY;
			 int titleY;
			 boolean first = true;
			 
			@Override
			public void onTitleChange(boolean isShowSherward) {
			}
			
			@Override
			public void onScrollChanged(int upScrolledHeight,
					float pullScrolledHeight) {
				 // The window positions of the title text and the large name are read once, on the
				 // first scroll event, when layout is done; their difference is how far the page
				 // must scroll before the name reaches the title bar.
				 if(first)
				 {
					 int[] location1 = new int[2];
					 titleNameView.getLocationInWindow(location1);
					 titleY = location1[1];
					 int[] location2 = new int[2];
					 nameText.getLocationInWindow(location2);
					 nameY = location2[1];
					 first = false;
				 }
				// Fade range: from the scroll at which the name meets the title up to
				// pullScrolledHeight minus the title height. With nameY - titleY = 200 and a limit
				// of 600, a scroll of 400 gives total 400, height 200, def 0.5, colorInt 136 + 119
				// * 0.5 = 195, hex c3, color "#ffc3c3c3".
				if((upScrolledHeight>nameY - titleY) && (upScrolledHeight < pullScrolledHeight - titleHeight))
				{
					nameText.setVisibility(View.INVISIBLE);
					orgText.setVisibility(View.INVISIBLE);
					titleNameView.setText(nameText.getText().toString());
					titleNameView.setVisibility(View.VISIBLE);
					float total = (pullScrolledHeight - titleHeight)  -  (nameY -titleY) ;
					float height = upScrolledHeight  - (nameY -titleY);
					double def = height / total ;
					int colorInt = (int) (Integer.parseInt(bgColor, 16) + ((Integer.parseInt("ff", 16) - Integer.parseInt(bgColor, 16)) * def));
					String colorSub = Integer.toHexString(colorInt);
					// Pads a one-digit hex value to two digits, so that the "#ff" prefix plus
					// three equal channels gives parseColor eight digits.
					if(colorSub.length() == 1)
					{
						colorSub = "0" + colorSub;
					}
					String color = "#ff" + colorSub + colorSub + colorSub;
					titleNameView.setTextColor(Color.parseColor(color));
				}
				else if(upScrolledHeight >= (pullScrolledHeight - titleHeight))
				{
					// Past the fade range, the title name is shown in plain white.
					titleNameView.setText(nameText.getText().toString());
					titleNameView.setVisibility(View.VISIBLE);
					nameText.setVisibility(View.INVISIBLE);
					orgText.setVisibility(View.INVISIBLE);
					titleNameView.setTextColor(getResources().getColor(R.color.white_bg));
				}
				else
				{
					// Above the start of the fade, the large name and the department line are
					// shown again and the title is cleared.
					titleNameView.setText("");
					titleNameView.setVisibility(View.INVISIBLE);
					nameText.setVisibility(View.VISIBLE);
					orgText.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 获取用户头像
	 */
	private void initUserInfo() 
	{

		// Reads the current user from SeuMobileUtil, refreshes userId and loads the head image
		// through ShowHeadUtil, keeping the returned URL in headUrl. It is called from every
		// onResume, so a head image changed elsewhere shows when the user returns.
		User currentUser = SeuMobileUtil.getCurrentUser();
		if (currentUser != null) 
		{
			userId = currentUser.getId();
			headUrl = ShowHeadUtil.getInstance(this.getApplicationContext()).showContactListHead(currentUser, headImage);
		}
	}

	/**
	 * 上传头像至服务器
	 * 
	 * @param srcPath	待上传的头像文件路径
	 */
	private void uploadHeadToServer(final String srcPath) {
		
		// The dialog is dismissed in both onFailure and onSuccess below.
		final ProgressDialog	progressDialog = CommonProgressDialog.createCommonProgressDialog(this, null);
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(srcPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			SeuLogUtil.error(e1);
		}
		
		RequestParams params = new RequestParams();
		// Sends the image as the multipart part "file", named file.jpg with type image/jpeg;
		// setNeedLogin marks the request as needing a login session.
		params.put("file", fis, "file.jpg", "image/jpeg", "file");
		params.setNeedLogin(true);
		
		SeuHttpClient.getClient().post(Urls.Update_User_Photo_URL,params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				progressDialog.dismiss();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
			{
				if (response != null) 
				{
					try {
						// A result of "1" marks the source file for deletion through deleteOnExit,
						// which takes effect when the virtual machine exits rather than at once;
						// any other result logs the server's reason.
						if (response.getString("result").equals("1")) 
						{
							File tempPath = new File(srcPath);
							tempPath.deleteOnExit();
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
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
		// exitActivity sets the result before finish, so the caller still receives
		// isChangeHeadImage after a back press.
		exitActivity();
		super.onBackPressed();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		ImageLoader.getInstance().resume();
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
	 * 从本地获取最新的user，更新pref图片url信息
	 */
	private void updateCurrentUser() 
	{
		// Marks the local row for the current user as having a photo, then records the same flag
		// in SeuMobileUtil's stored user; if the row is missing, only the database write is
		// skipped.
		long userId = SeuMobileUtil.getCurrentUserId();
		DBHelper dbHelper = DBHelper.getInstance(UserDetailActivity.this);
		
		try {
			Dao<User, Long> userDao = dbHelper.getUserDao();
			User _user = userDao.queryForId(userId);
			if(_user != null){
				_user.setHasPhoto(true);
				userDao.createOrUpdate(_user);
			}	
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		
		SeuMobileUtil.updateUser("hasPhoto", 1);
	}

	private void loadUserInfo() 
	{
		// Offline path from ReadDataTask: shows the stored name with the sex icon on the right and
		// a blank drawable on the left. Sex "2" selects the woman icon, and every other value,
		// null included, selects the man icon.
		User currentUser = SeuMobileUtil.getCurrentUser();
		if(currentUser != null){
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(currentUser.getUserName());
			String userSex = currentUser.getSex();
			Drawable sexDraw;
			if ((userSex != null) && userSex.equals("2")) {
				sexDraw = getResources()
						.getDrawable(R.drawable.sex_sign_woman);
			} else {
				sexDraw = getResources().getDrawable(R.drawable.sex_sign_man);
			}
			Drawable sexBlank = getResources().getDrawable(R.drawable.sex_sign_blank);
			sexDraw.setBounds(0, 0, sexDraw.getMinimumWidth(),
					sexDraw.getMinimumHeight());
			sexBlank.setBounds(0, 0, sexBlank.getMinimumWidth(),
					sexBlank.getMinimumHeight());
			nameText.setCompoundDrawables(sexBlank, null, sexDraw, null);
			nameText.setCompoundDrawablePadding(5);
			initDone = true;
		}
	}
	
	/**
	 * 获取服务器的userdetail信息
	 * @param _nativeSet 
	 * 
	 * @param _restrainSet 保留集合
	 */
	private void getDataFromNet(final Set<String> _nativeSet, final Set<String> _restrainSet) {

		// Fetches the user's attributes from the server and rebuilds the three contact lists.
		// netSet collects the ids of the returned attributes, gains _nativeSet, and is then cut
		// down to _restrainSet, so a field shows only when the server or the local row has it and
		// the configuration allows it.
		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FindUserAttribute_URL,params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				// The lists are cleared before parsing because the adapters hold these same list
				// objects; entries from an earlier call would otherwise repeat.
				listPhone.clear();
				listEmail.clear();
				listLiveMsg.clear();
				
				if (response != null) 
				{
					try {
						String result = response.getString("result");
						if (result.equals("1")) 
						{
							Set<String> netSet = new HashSet<String>();
							JSONObject obj = response.getJSONObject("data");
							JSONArray j = obj.getJSONArray("normal");

							User userNet = new User();
							for (int i = 0; i < j.length(); i++) {
								JSONObject entry = j.getJSONObject(i);
								String property = entry.getString("id");
								String value = entry.getString("value");
								
								// userName and Email are stored in one fixed spelling whatever
								// case the server uses, so that later contains checks against
								// "userName" and "Email" match.
								if(property.equalsIgnoreCase("userName")){
									netSet.add("userName");
								}else if(property.equalsIgnoreCase("Email")){
									netSet.add("Email");
								}else{
									netSet.add(property);
								}
								
								// 性别
								if (property.equalsIgnoreCase("Gender")) {
									// userNet always takes the value, but the held user takes it
									// only when it is non-null.
									userNet.setSex(value);
									if(user != null && value != null)
									{
										user.setSex(value);
									}
								}

								if (property.equalsIgnoreCase("userName")
										&& value != null) {
									userNet.setUserName(value);
									if(user != null)
									{
										user.setUserName(value);
									}
								}
								
								// 个人简介
								if (property.equalsIgnoreCase("selfIntro")) {
									// The share list is cleared even when the entry has no shares
									// key, which leaves it empty. An empty array or an empty first
									// element becomes a single "p" item.
									selfDesPriviList.clear();
									if (entry.has("shares")) 
									{
										JSONArray j1 = entry
												.getJSONArray("shares");
										if (j1 != null && j1.length() > 0 && j1.getString(0).length() > 0) {
											for (int ii = 0; ii < j1.length(); ii++) {
												AttributesItem item = new AttributesItem();
												item.setId(j1.getString(ii));
												selfDesPriviList.add(item);
											}
										}else{
											AttributesItem item = new AttributesItem();
											item.setId("p");
											selfDesPriviList.add(item);
										}
									}

									if (value != null) {
										userNet.setSelefIntroduce(value);
										if(user != null){
											user.setSelefIntroduce(value);
										}
										
									}
								}

								//宿舍楼号
								if (property.equalsIgnoreCase("dormitory")) {
									userNet.setDormitoryAddr(value);
									dormitoryPriviList.clear();
									if (entry.has("shares")) 
									{
										JSONArray j1 = entry
												.getJSONArray("shares");
										if (j1 != null && j1.length() > 0 && j1.getString(0).length() > 0) {
											for (int ii = 0; ii < j1.length(); ii++) {
												AttributesItem item = new AttributesItem();
												item.setId(j1.getString(ii));
												dormitoryPriviList.add(item);
											}
										}else{
											AttributesItem item = new AttributesItem();
											item.setId("p");
											dormitoryPriviList.add(item);
										}
									}
									if(user != null)
									{
										user.setDormitoryAddr(value);
									}
								}
								// 联系方式
								if (property.equalsIgnoreCase("mobilePhone")
										|| property.equalsIgnoreCase("ContactTel") 
										|| property.equalsIgnoreCase("dormitoryTel")
										|| property.equalsIgnoreCase("Field4")) {
									jSonObjectHelper(entry, "联系方式", listPhone);
								}

								// 邮箱
								if (property.equalsIgnoreCase("Email")) {
									jSonObjectHelper(entry, "邮箱", listEmail);
								}
							}
							// Falls back to the user built from the server data when no user
							// object is held.
							if(user == null)
							{
								user = userNet;
							}
							// Ids that the local row has as non-null count as present even when
							// the server left them out.
							if (netSet != null && _nativeSet != null && _nativeSet.size() > 0) {
								netSet.addAll(_nativeSet);
							}
							if(netSet != null)
							{
								// Example: server ids {Gender, selfIntro}, local ids {Email} and
								// allowed ids {Gender, Email, dormitory} give {Gender, Email};
								// showView then shows the sex icon and hides the
								// self-introduction.
								netSet.retainAll(_restrainSet);
							}
							// 去除集合中没下来的
							deleteHeleper(netSet, "Email");
							// For each contact id absent from netSet, deleteHeleper removes the
							// matching entry from listPhone.
							deleteHeleper(netSet, "mobilePhone");
							deleteHeleper(netSet, "ContactTel");
							deleteHeleper(netSet, "dormitoryTel");
							deleteHeleper(netSet, "Field4");
							// Phone jsonArray
							JSONArray JPhone = obj.getJSONArray("phone");
							if (JPhone != null && JPhone.length() > 0) {
								jsonArrayHelper(JPhone, "联系方式", listPhone);
							}

							// mails jsonArray
							JSONArray JEmail = obj.getJSONArray("mail");
							if (JEmail != null && JEmail.length() > 0) {
								jsonArrayHelper(JEmail, "邮箱", listEmail);
							}

							// im jsonArray
							JSONArray JLiveMsg = obj.getJSONArray("im");
							if (JLiveMsg != null && JLiveMsg.length() > 0) {
								jsonArrayHelper(JLiveMsg, "即时通讯", listLiveMsg);
							}
							
							showView(netSet);
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	private void initData() 
	{
		// Also called after the edit screen returns OK, so that both local and server data are
		// read again.
		new ReadDataTask().execute();
	}

	private void exitActivity()
	{
		// A result is set only after a head-image change or a confirmed edit; otherwise the
		// activity finishes with the default result.
		if (isChangeHeadImage) 
		{
			Intent intent = new Intent();
			intent.putExtra("isChangeHeadImage", isChangeHeadImage);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private View.OnClickListener exitListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(!isExiting){
				isExiting = true;
				ExitUtil exitUtil = new ExitUtil(UserDetailActivity.this);
				exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
					
					@Override
					public void onDone() {
						isExiting = false;
						if (Urls.TargetType == ConfigConstant.ClientType_ahau) {
							Log.info("TAG", "Do vpnLogout");
							if (!SangforAuth.getInstance().vpnLogout()) {
								SeuLogUtil.error("", "注销vpn失败");
								Log.error("TAG", "call vpnLogout failed, please see Logcat log");
							}
						}
						
						// When MandatoryLogin is 0 and no current user remains after the clear,
						// the activity stack is cleared and LoginActivity starts; if a user is
						// still present, nothing more happens. For any other MandatoryLogin value,
						// false is saved under SeuMobileUtil.isNeedGetNet and RESULT_OK is
						// returned to the caller.
						if(Urls.MandatoryLogin == 0){
							User user = SeuMobileUtil.getCurrentUser();
							if(Urls.MandatoryLogin == 0 && user == null){
								Intent intent = new Intent(UserDetailActivity.this, LoginActivity.class);
								startActivity(intent);
								ActivityUtil.clearActivity();
								finish();
							}
						}else{
							PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
							setResult(RESULT_OK);
							finish();
						}
					}
					
					@Override
					public void onFail() {
						isExiting = false; 
					}
				});
				// exitClear drives the listener above; isExiting stays true until it calls onDone
				// or onFail.
				exitUtil.exitClear(userId);
			}
		}
	};
	
	/**
	 * 返回键（actionbar左上角）
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			exitActivity();
		}
	};
	
	private void loadRetrainSet()
	{
		// restrainSet comes from getPropertyNamesByType, while retrainMap is fetched for the type
		// string that getType returns.
		restrainSet = SystemConfigUtil.getInstance(this
				.getApplicationContext()).getPropertyNamesByType();
		String type = SystemConfigUtil.getInstance(this.getApplicationContext())
				.getType();
		retrainMap = SystemConfigUtil.getInstance(this.getApplicationContext())
				.getPropertysCan(type);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存初始化状态
		outState.putBoolean("initDone", initDone);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
			// Restores the flag that onSaveInstanceState stored under "initDone".
			initDone = savedInstanceState.getBoolean("initDone");
	}

	/**
	 * jSonObject的获取值的辅助工具
	 * @param obj
	 * @param type obj的分类
	 * @param _list 集合
	 */
	void jSonObjectHelper(JSONObject obj, String type,
			List<ContactSomeOneItem> _list) {
		// Builds one contact item from a "normal" attribute entry and adds it to _list only if its
		// id is a key of retrainMap; "email" in any case is mapped to "Email" to match that key.
		// Shares: a non-empty array whose first element is non-empty gives one AttributesItem per
		// element, an empty array or empty first element gives a single "p" item, and no shares
		// key leaves the permission unset.
		ContactSomeOneItem item = new ContactSomeOneItem();
		try {
			String id="";
			if(obj.getString("id").equalsIgnoreCase("email"))
			{
				id = "Email";
			}else{
				id = obj.getString("id");
			}
			if (retrainMap.containsKey(id)) {
				item.setCanUpdateShare(retrainMap.get(id).isCanUpdateShare());
				item.setCanUpdateContent(retrainMap.get(id).isCanUpdateContent());
				item.setId(id);
				item.setContent(obj.getString("value"));
				item.setName(obj.getString("name"));
				
				item.setType(type);
				item.setExtra(false);
				List<AttributesItem> permission = new ArrayList<AttributesItem>();
				if (obj.has("shares")) 
				{
					JSONArray j = obj.getJSONArray("shares");
					if (j != null && j.length() > 0 && j.getString(0).length() > 0) {
						for (int ii = 0; ii < j.length(); ii++) {
							AttributesItem item1 = new AttributesItem();
							item1.setId(j.getString(ii));
							permission.add(item1);
						}
						item.setPermission(permission);
					}else{
						AttributesItem item1 = new AttributesItem();
						item1.setId("p");
						permission.add(item1);
						item.setPermission(permission);
					}
				}
				// For the shtvu client an entry named 手机短号 is left out; every other entry is added
				// at the end of the list.
				if(Urls.TargetType == ConfigConstant.ClientType_shtvu){
					if(item.getName().equals("手机短号")){
						
					}else{
						_list.add(item);
					}
				}else{
					_list.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * jsonArray的获取属性的辅助工具
	 * @param  array
	 * @param type array的分类，如联系方式，邮箱等
	 * @param _list 集合
	 */
	void jsonArrayHelper(JSONArray array, String type,
			List<ContactSomeOneItem> _list)
	{
		// Adds one item per element of a phone, mail or im array, without the retrainMap filter
		// used for normal entries, and with the same rules for turning shares into permissions.
		for (int ii = 0; ii < array.length(); ii++) 
		{
			JSONObject imJObj = null;
			try {
				imJObj = array.getJSONObject(ii);
			} catch (JSONException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			ContactSomeOneItem item = new ContactSomeOneItem();
			try {
				
				item.setId(imJObj.getString("id"));
				item.setContent(imJObj.getString("value"));
				item.setName(imJObj.getString("name"));
				item.setType(type);
				
				List<AttributesItem> permission = new ArrayList<AttributesItem>();
				if (imJObj.has("shares"))
				{
					JSONArray j = imJObj.getJSONArray("shares");
					if (j != null && j.length() > 0 && j.getString(0).length() > 0) {
						for (int jj = 0; jj < j.length(); jj++) {
							AttributesItem item1 = new AttributesItem();
							item1.setId(j.getString(jj));
							permission.add(item1);
						}
						item.setPermission(permission);
					}else{
						AttributesItem item1 = new AttributesItem();
						item1.setId("p");
						permission.add(item1);
						item.setPermission(permission);
					}
				}
				
				// QQ goes to the front and 微信 to index 1 (index 0 on an empty list), so the order
				// depends on arrival: [A] then QQ gives [QQ, A], then 微信 gives [QQ, 微信, A]; if 微信
				// arrives first, [A] gives [A, 微信], then QQ gives [QQ, A, 微信].
				if (imJObj.getString("name").equals("QQ")) {
					_list.add(0, item);
				} else if (imJObj.getString("name").equals("微信")) {
					if (_list.size() > 0) {
						_list.add(1, item);
					} else {
						_list.add(0, item);
					}
				} else {
					_list.add(item);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
	}

	/**
	 * 去除为空的元素
	 * @param netSet 
	 * @param id 如EamIL等
	 */
	private void deleteHeleper(Set<String> netSet, String id) {
		// Builds a probe item carrying only the id and removes a matching entry from listPhone;
		// whether an entry matches depends on ContactSomeOneItem.equals.
		if (!netSet.contains(id)) {
			ContactSomeOneItem item = new ContactSomeOneItem();
			item.setId(id);
			listPhone.remove(item);
		}
	}

	/**
	 * 读取数据的异步任务
	 */
	class ReadDataTask extends AsyncTask<Object, Integer, Set<String>> 
	{
		@Override
		protected Set<String> doInBackground(Object... params) 
		{
			// Runs on a worker thread: reads the current user's row and adds to nativeSet the id
			// of each non-null field, using the same ids the server sends; Field4 is skipped for
			// the shtvu client. Any exception is logged, and the set gathered so far is returned.
			Set<String> nativeSet = new HashSet<String>();
			try {
				userDao = getDBHelper().getUserDao();
				User userCopy = userDao.queryForId(userId);
				if (userCopy != null) 
				{
					if (userCopy.getSex() != null) 
					{
							nativeSet.add("Gender");
					}
					if (userCopy.getUserName() != null) 
					{
							nativeSet.add("userName");
					}
					if (userCopy.getMobilePhone() != null) 
					{
							nativeSet.add("mobilePhone");
					}
					if (userCopy.getTelephone() != null) 
					{
							nativeSet.add("ContactTel");
					}
					if (userCopy.getSelefIntroduce() != null) 
					{
							nativeSet.add("selfIntro");
					}
					if (userCopy.getDormitoryTel() != null) 
					{
							nativeSet.add("dormitoryTel");
					}
					if (userCopy.getField4() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) 
					{
							nativeSet.add("Field4");
					}
					if (userCopy.getEmail() != null) 
					{
							nativeSet.add("Email");
					}
					if (userCopy.getDormitoryAddr() != null) 
					{
							nativeSet.add("dormitory");
					}
					// The field is replaced only when a row exists; otherwise the earlier user
					// object stays.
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
		protected void onPostExecute(Set<String> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the network request and the view updates both start from
			// here.
			if (hasNet) {
				getDataFromNet(result, restrainSet);
			} else {
				loadUserInfo();
			}
		}
	}
	
	private void showView(Set<String> set) 
	{
		// Each contact item is marked as not editable on this read-only page.
		for (ContactSomeOneItem contactSomeOneItem : listPhone) {
			contactSomeOneItem.setCanEdit(false);
		}
		for (ContactSomeOneItem contactSomeOneItem : listEmail) {
			contactSomeOneItem.setCanEdit(false);
		}
		for (ContactSomeOneItem contactSomeOneItem : listLiveMsg) {
			contactSomeOneItem.setCanEdit(false);
		}
		
		if(listPhone.size()>0){
			phoneListView.setVisibility(View.VISIBLE);
		}else{
			phoneListView.setVisibility(View.GONE);
		}
		
		if(listEmail.size()>0){
			emailListView.setVisibility(View.VISIBLE);
		}else{
			emailListView.setVisibility(View.GONE);
		}
		
		if(listLiveMsg.size()>0){
			liveMsgListView.setVisibility(View.VISIBLE);
		}else{
			liveMsgListView.setVisibility(View.GONE);
		}
		
		// Each block below shows a field only when its id survived the filtering in getDataFromNet
		// and the user object has a value; otherwise the view is hidden or its icons are cleared.
		if (set.contains("Gender") && user.getSex() != null) 
		{
			Drawable sexDraw;
			if (user.getSex().equals("2")) {

				sexDraw = getResources()
						.getDrawable(R.drawable.sex_sign_woman);
				
			} else {
				// 男
				sexDraw = getResources().getDrawable(R.drawable.sex_sign_man);
			}
			Drawable sexBlank = getResources().getDrawable(R.drawable.sex_sign_blank);
			sexDraw.setBounds(0, 0, sexDraw.getMinimumWidth(),
					sexDraw.getMinimumHeight());
			sexBlank.setBounds(0, 0, sexBlank.getMinimumWidth(),
					sexBlank.getMinimumHeight());
			nameText.setCompoundDrawables(sexBlank, null, sexDraw, null);
			nameText.setCompoundDrawablePadding(5);
			
		} else {
			nameText.setCompoundDrawables(null, null, null, null);
		}
		
		if (set.contains("userName") && user.getUserName() != null) 
		{
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(user.getUserName());
		} else {
			nameText.setVisibility(View.GONE);
		}
		// showView never shows the self-introduction for the shtvu client. MyOpenTask runs after
		// setText to decide whether the text should be collapsed.
		if (set.contains("selfIntro") && user.getSelefIntroduce() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) 
		{
			selfInfoLayout.setVisibility(View.VISIBLE);
			selfIntroText.setText(user.getSelefIntroduce());
			String priviledge = SeuMobileUtil.getAttributePriviledge(selfDesPriviList);
			selfinfoShareView.setText(priviledge);
			new MyOpenTask().execute(new Integer[0]);
		} else {
			selfInfoLayout.setVisibility(View.GONE);
		}
		if (set.contains("dormitory") && user.getDormitoryAddr() != null) 
		{
			dormitoryLayout.setVisibility(View.VISIBLE);
			
			String priviledge = SeuMobileUtil.getAttributePriviledge(dormitoryPriviList);
			dormitoryShareView.setText(priviledge);
			dormitoryContentView.setText(user.getDormitoryAddr());
		} else {
			dormitoryLayout.setVisibility(View.GONE);
		}
		
		// The adapters wrap the same list objects that getDataFromNet filled, so notifying them is
		// enough to redraw the lists.
		adapterPhone.notifyDataSetChanged();
		adapterEmail.notifyDataSetChanged();
		adapterLiveMsg.notifyDataSetChanged();
	}

	private View.OnClickListener rightListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The request code lets onActivityResult reload the data when the edit screen returns
			// RESULT_OK.
			Intent intent = new Intent(UserDetailActivity.this,EditUserDetailActivity.class);
			startActivityForResult(intent, SettingManager.EditUserDetailActivity_ForResult);
		}
	};
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) {

			// Request code 1000 carries the picked image path in the "photoPath" extra.
			if (requestCode == 1000) 
			{
				if ((data != null) && (data.getStringExtra("photoPath") != null)) 
				{
					String srcPath = data.getStringExtra("photoPath");
					
					// Shows a compressed, round-cornered copy at once, then writes the fully
					// decoded file into ImageLoader's disk cache under headUrl, so later loads of
					// that URL get the new image before the upload has finished.
					Bitmap bitmap = ImageUtil.compress(srcPath);
					bitmap = ImageUtil.toRoundCorner(bitmap);
					
					headImage.setImageBitmap(bitmap);
					headImage.setDrawingCacheEnabled(true);
					headImage.setImageBitmap(headImage.getDrawingCache());
					try {
						Bitmap bitmap2 = BitmapFactory.decodeFile(srcPath);
						ImageLoader.getInstance().getDiskCache().save(headUrl, bitmap2);
					} catch (IOException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
					
					// The caller learns of the change through this flag; the local photo flag is
					// updated before the upload starts, not after it succeeds.
					isChangeHeadImage = true;

					// 更新user
					updateCurrentUser();
					uploadHeadToServer(srcPath);
				}
			} else if (requestCode == SettingManager.EditUserDetailActivity_ForResult) 
			{
				// 编辑返回
				initData();
				// A return from the edit screen also reports a change to the caller.
				isChangeHeadImage = true;
			}
		}
	}
	
	/**
	 * 观察类
	 */
	TextWatcher selfNotewatcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Any edit marks the introduction as changed; MyOpenTask then hides the more button
			// when the text fits in two lines.
			selfNoteChange = true;
		}
	};
	
	private View.OnClickListener detailmoreLisener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When the text is collapsed, a tap lifts the single-line and ellipsis limits and
			// shows the close icon; otherwise it limits the text to two lines ending in an
			// ellipsis and shows the open icon.
			if(showMoreflag)
			{
				showMoreflag = false;
				selfIntroText.setEllipsize(null);
				selfIntroText.setSingleLine(showMoreflag);
				showMoreBt.setVisibility(View.VISIBLE);
				showMoreBt.setImageResource(R.drawable.slide_close_btn);
			}
			else
			{
				showMoreflag = true;
				selfIntroText.setLines(2);
				showMoreBt.setVisibility(View.VISIBLE);
				selfIntroText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				showMoreBt.setImageResource(R.drawable.slide_open_btn);
			}
		}
	};

	/**
	 * The background step does no work; it only moves the line-count check into onPostExecute,
	 * which runs later on the main thread, after showView has set the text.
	 */
	private class MyOpenTask extends AsyncTask<Integer,Integer,Integer>
	{
		private	 int[] location = new int[2];

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Another way to run the task with a single argument; showView calls execute directly.
		 */
		public void start()
		{
			execute(new Integer[]{Integer.valueOf(0)});
		}

		@Override
		protected Integer doInBackground(Integer... params) 
		{
			return 1;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			int linecount = selfIntroText.getLineCount();
			// showMoreflag is set to true in every case, so the next tap treats the text as
			// collapsed even when it was not shortened.
			showMoreflag = true;
			// Over two lines, the text is collapsed with an ellipsis, the open icon is shown and
			// moreTag remembers it. Otherwise, changed text hides the button, and unchanged text
			// is collapsed again only if moreTag was set earlier.
			if(linecount > 2)
			{
				selfIntroText.setLines(2);
				selfIntroText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
				showMoreBt.setVisibility(View.VISIBLE);
				showMoreBt.setImageResource(R.drawable.slide_open_btn);
				moreTag = true;
			}
			else if(selfNoteChange)
			{
				showMoreBt.setVisibility(View.GONE);
			}
			else
			{
				if(moreTag)
				{
					selfIntroText.setLines(2);
					selfIntroText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					showMoreBt.setVisibility(View.VISIBLE);
					showMoreBt.setImageResource(R.drawable.slide_open_btn);
					moreTag = true;
				}
				else
				showMoreBt.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void vpnCallback(int vpnResult, int i1) {
		// Result code 3 only logs a message; every other code logs a failure through SeuLogUtil
		// and an info line.
		switch (vpnResult) {
		case 3:
			Log.error("vpn测试","vpn注销成功");
			break;
		default:
			SeuLogUtil.error("", "注销vpn失败, result is " + vpnResult);
			Log.info(TAG, "other case, do not care, vpn result is " + vpnResult);
		}

	}
	/**
	 * This page does not use the relogin and random-code callbacks of the delegate.
	 */
	@Override
	public void reloginCallback(int i, int i1) {
		
	}
	@Override
	public void vpnRndCodeCallback(byte[] bytes) {
		
	}

	
	private String queryDepartmentNamesForUid(long uid) 
	{
		
		// Returns the names of the departments linked to uid, each followed by three spaces: "A"
		// and "B" give "A   B   ". Department ids with no row are skipped, and an exception stops
		// the loop and returns the names gathered so far, which may be empty.
		String deptNames = "";
		try {
			deptUserDao = getDBHelper().getDepartmentUserDao();
			deptDao = getDBHelper().getDeptDao();

			QueryBuilder<DepartmentUser, Long> builderDeptUser = deptUserDao
					.queryBuilder();

			List<DepartmentUser> list = builderDeptUser.where().eq("userId", uid)
					.query();
			for (int ii = 0; ii < list.size(); ii++) {
				DepartmentUser depUser = list.get(ii);
				long deptId = depUser.getDeptId();

				Department department = deptDao.queryForId(deptId);

				if (department != null) {
					deptNames = deptNames + department.getName()+"   ";
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return deptNames;
	}
}
