/*
 * Lets the signed-in user view and edit their contact details and replace their head photo.
 * onCreate builds the image options, clears the cached user, wires the views through initViews and
 * then starts the fetch; the fetch's success handler fills the fields and reloads the head image.
 * Picking a photo stores a rounded bitmap in the bitmap field and overwrites the image loader's
 * cached copy under headUrl. Save checks four fields for Chinese characters, then posts every
 * field plus the optional base64 photo, and finishes with RESULT_OK on success. one_card and fax
 * are set only by a successful fetch, so an upload sent before that carries whatever they still
 * hold.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.contact.AttributesItem;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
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
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class ShtvuEditUserDetailActivity extends SudyActivity {

	private Dao<User, Long> userDao;
	private DBHelper dbHelper;
	private User user = new User();

	private RelativeLayout photoLayout;
	/**
	 * Filled from the fetch response or from the current user in getDataFromNet; of these, only
	 * one_card and fax are read again, by the upload.
	 */
	private String name;
	private String fax;
	private String one_card;
	private String phoneNum;
	private String contactTelNum;
	private String QQNum;
	private String emailNUm;
	private String weChatNum;
	private String postcodeNum;
	private String contactAddress;
	private long userId;

	private TextView name_content;
	private TextView one_card_content;
	private EditText phone_content;
	private EditText fixed_phone_content;
	private EditText qq_content;
	private EditText email_content;
	private EditText weixing_content;
	private EditText postal_content;
	private EditText fax_content;
	private EditText adress_content;
	private ImageView headImage;
	private Button save;

	private ScrollView sv;

	private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<ContactSomeOneItem>();
	private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<ContactSomeOneItem>();
	private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<ContactSomeOneItem>();

	private UsreDetailAdapter adapterPhone;
	private UsreDetailAdapter adapterEmail;
	private UsreDetailAdapter adapterLiveMsg;

	private boolean hasNet = false;

	private ArrayList<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();
	private ArrayList<AttributesItem> dormitoryPriviList = new ArrayList<AttributesItem>();
	private ArrayList<AttributesItem> sexPriviList = new ArrayList<AttributesItem>();

	private Set<String> restrainSet = null;
	private SimpleScrollListView phoneListView;
	private SimpleScrollListView emailListView;
	private SimpleScrollListView liveMsgListView;
	/**
	 * Rounded, compressed photo picked in onActivityResult; the upload sends it as base64 only
	 * when it is non-null.
	 */
	private Bitmap bitmap;
	// 标记界面是否初始化完成
	private boolean initDone = false;
	/**
	 * Head image URL built by initUserInfo; onActivityResult saves the newly picked picture into
	 * the disk cache under this key.
	 */
	private String headUrl = "";
	/**
	 * Static, yet rebuilt in every onCreate before initUserInfo passes it to the image loader.
	 */
	private static DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nologon_my) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.nologon_my) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true).cacheInMemory(true).displayer(new SimpleBitmapDisplayer()).build();

		// 清除内存中的User缓存
		PreferenceUtil.getInstance(activity).clearCacheUser();
		// initViews must come first: the fetch callback started by initData writes into the views
		// it looks up.
		initViews();
		initData();
	}

	private void initViews() {
		setContentView(R.layout.activity_shtvu_edit_user_detail);

		hasNet = NetWorkHelper.isNetworkAvailable(getApplicationContext());

		initActionBar();
		name_content = (TextView) this.findViewById(R.id.name_edittext);
		phone_content = (EditText) this.findViewById(R.id.phone_edittext);
		fixed_phone_content = (EditText) this.findViewById(R.id.fixed_phone_edittext);
		qq_content = (EditText) this.findViewById(R.id.qq_edittext);
		email_content = (EditText) this.findViewById(R.id.email_edittext);
		weixing_content = (EditText) this.findViewById(R.id.weixing_edittext);
		adress_content = (EditText) this.findViewById(R.id.adress_edittext);
		postal_content = (EditText) this.findViewById(R.id.postal_edittext);
		one_card_content = (TextView) this.findViewById(R.id.one_card_edittext);
		headImage = (ImageView) this.findViewById(R.id.photo_view);
		photoLayout = (RelativeLayout) this.findViewById(R.id.photo_layout);
		photoLayout.setOnClickListener(listener);
		sv = (ScrollView) this.findViewById(R.id.scroll_view_edit_userdetail15);
		// Opening the screen shows the top of the form; a cancelled photo pick scrolls back here
		// too.
		sv.smoothScrollTo(0, 0);

		save = (Button) this.findViewById(R.id.save);
		save.setOnClickListener(updateListener);

		// 获取个人信息，并显示
		initUserInfo();
	}

	// 判断字符串中是否包含中文
	private boolean isContainChinese(String str) {

		// The class covers U+4E00 to U+9FA5, and find() succeeds on the first match anywhere, so
		// "abc中" gives true while "" and "abc123" give false; the pattern is compiled on every
		// call.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}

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
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("修改信息");

		// Any non-zero value keeps the skinned look; only zero switches the bars to the alternate
		// background, text colour and back icon.
		if (SettingManager.getInitBarNum(activity) != 0) {

		} else {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			((ImageView) this.findViewById(R.id.leftFun_actionbar_base)).setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShtvuEditUserDetailActivity.this, SelectPicPopupWindow.class);
			// The result comes back to onActivityResult under this same request code.
			startActivityForResult(intent, SettingManager.PHOTO_SELECTED_WITH_DATA);
		}
	};
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	private View.OnClickListener updateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each failing field shows its own toast, so several can appear at once; QQ, WeChat
			// and address are not checked.
			if (isContainChinese(email_content.getText().toString())) {
				ToastUtil.show("邮箱输入格式有误");
			}
			if (isContainChinese(phone_content.getText().toString())) {
				ToastUtil.show("手机号输入格式有误");
			}
			if (isContainChinese(fixed_phone_content.getText().toString())) {

				ToastUtil.show("固定电话输入格式有误");
			}
			if (isContainChinese(postal_content.getText().toString())) {
				ToastUtil.show("邮政编码输入格式有误");
			}

			// The same four checks are repeated so that one Chinese character in any of them stops
			// the upload.
			if (isContainChinese(email_content.getText().toString())
					|| isContainChinese(phone_content.getText().toString())
					|| isContainChinese(fixed_phone_content.getText().toString())
					|| isContainChinese(postal_content.getText().toString())) {
				return;
			}
			uploadAttributeToServer();
		}
	};


	private void exitActivity() {
		// RESULT_OK is returned whether the user saved or just left the screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		exitActivity();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming and pausing the shared image loader in step with the activity keeps it from
		// loading images while the screen is hidden.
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

	private void initData() {
		getDataFromNet();
	}

	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		User currentUser = SeuMobileUtil.getCurrentUser();
		// The login name identifies whose attributes are requested; the upload is also flagged
		// with setNeedLogin(true).
		String loginName = currentUser.getLoginName();
		params.put("loginName", loginName);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FindShtvuUserAttribute_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						// success is compared as the string "true". getString throws JSONException
						// on a missing key, which is logged at the catch, and fields already set
						// stay set: if "QQ" is missing, phone, email and landline show but WeChat,
						// postcode and address do not.
						if (response.getString("success").equals("true")) {
							User currentUser = SeuMobileUtil.getCurrentUser();
							// Name and login name come from the locally stored user, not the
							// response; one_card is later sent as loginName on upload.
							name = currentUser.getUserName();
							name_content.setText(name);
							one_card = currentUser.getLoginName();
							one_card_content.setText(one_card);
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
							// Fax is never put in a view; it is only kept so the upload can send
							// back the same value.
							fax = response.getString("fax");
							// Reloads the head image, which clears both image caches again.
							initUserInfo();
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

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}

	private void updateCurrentUser() {
		// The local database row is marked as having a photo, then SeuMobileUtil.updateUser gets
		// the same flag. A SQLException is only logged, and the second update still runs. This
		// happens when a photo is picked, before any upload.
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
	 * 将修改后的个人信息上传至服务端
	 */
	private void uploadAttributeToServer() {

		// Dismissed in onSuccess after the response is handled, or in onFailure.
		final ProgressDialog progressDialog = CommonProgressDialog.createCommonProgressDialog(this, null);

		RequestParams params = new RequestParams();
		// one_card holds a value only after a successful fetch.
		params.put("loginName", one_card);
		params.put("email", email_content.getText().toString());
		params.put("phone", phone_content.getText().toString());
		params.put("contactTel", fixed_phone_content.getText().toString());
		params.put("QQ", qq_content.getText().toString());
		params.put("contactAddress", adress_content.getText().toString());
		params.put("weChat", weixing_content.getText().toString());
		params.put("fax", fax);
		params.put("photoUrl", "111");
		params.put("postcode", postal_content.getText().toString());
		// imgToBase64 runs up to three times. When a photo was picked, it is sent as a data URI
		// with a gif MIME prefix; otherwise photoPath is an empty string.
		if (bitmap != null && ImageUtil.imgToBase64(bitmap) != null && ImageUtil.imgToBase64(bitmap).length() > 0) {
			params.put("photoPath", "data:image/gif;base64," + ImageUtil.imgToBase64(bitmap));
		} else {
			params.put("photoPath", "");
		}

		params.setNeedLogin(true);

		SeuHttpClient.getClient().post(Urls.EditShtvuUserAttribute_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						// On success the screen closes with RESULT_OK; otherwise the server's
						// "msg" is shown. Any exception here is silently dropped, and the dialog
						// is still dismissed below.
						if (response.getString("success").equals("true")) {
							ToastUtil.show("提交成功");
							exitActivity();
						} else {
							ToastUtil.show(response.getString("msg"));
						}
					} catch (Exception e) {

					}
				}
				progressDialog.dismiss();
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK only scrolls the form back to the top.
		if (resultCode != RESULT_OK) {
			sv.smoothScrollTo(0, 0);
		} else {
			if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {
				if (intent != null) {
					// Without a photoPath extra nothing changes; the user is not updated and no
					// bitmap is stored.
					if (intent.getStringExtra("photoPath") == null) {
						return;
					}
					updateCurrentUser();
					String srcPath = intent.getStringExtra("photoPath");
					// The compressed, rounded bitmap is kept in the field for the upload and shown
					// in the head view.
					bitmap = ImageUtil.compress(srcPath);
					bitmap = ImageUtil.toRoundCorner(bitmap);
					headImage.setImageBitmap(bitmap);
					headImage.setDrawingCacheEnabled(true);
					headImage.setImageBitmap(headImage.getDrawingCache());
					try {
						// The original file is decoded again at full size and saved into the disk
						// cache under headUrl. Its memory-cache entry is then removed, so the next
						// load of that URL returns the new picture instead of the old one.
						Bitmap bitmap2 = BitmapFactory.decodeFile(srcPath);
						// With no http URL yet, ShowHeadUtil supplies one and also sets the head
						// view.
						if (!headUrl.startsWith("http")) {
							User user = SeuMobileUtil.getCurrentUser();
							headUrl = ShowHeadUtil.getInstance(getApplicationContext())
									.showContactListHead(user, headImage);
						}
						ImageLoader.getInstance().getDiskCache().save(headUrl, bitmap2);
						MemoryCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getMemoryCache());
					} catch (IOException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}
			}
		}
	}

	/**
	 * id不在set中时，从listPhone中删除对应的项
	 * */

	private void deleteHeleper(Set<String> set, String id) {
		// ArrayList.remove drops the first element that equals the probe item, which carries only
		// the id.
		if (!set.contains(id)) {
			ContactSomeOneItem item = new ContactSomeOneItem();
			item.setId(id);
			listPhone.remove(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key "initDone" and read back in onRestoreInstanceState.
		outState.putBoolean("initDone", initDone);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initDone = savedInstanceState.getBoolean("initDone");
	}

	private void initUserInfo() {
		User currentUser = SeuMobileUtil.getCurrentUser();

		if (currentUser != null) {
			userId = currentUser.getId();

			// The URL is the server base plus the picture servlet and user id; for id 42 it ends
			// in "/_ids/parsePicServlet?userId=42".
			headUrl = Urls.URL_UCP_SERVER + "/_ids/parsePicServlet?userId=" + userId;
			// Clearing both caches entirely makes the loader fetch the servlet's current picture
			// rather than a cached one; this drops every image the shared loader holds.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			if (headUrl == null || headUrl.length() == 0) {
				headUrl = "drawable://2130838144";
				ImageUtil.showNetWorkRoundImage(headUrl, headImage, options);
			} else {
				// Only http or https URLs are loaded; any other scheme leaves the view unchanged.
				if (headUrl.startsWith("http://") || headUrl.startsWith("https://")) {
					ImageUtil.showNetWorkRoundImage(headUrl, headImage, options);
				}
			}
		}

	}

}
