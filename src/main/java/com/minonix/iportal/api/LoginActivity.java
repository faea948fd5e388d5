/*
 * Lets another Android app ask for sign-in through this portal. It finds the calling package among
 * the installed micro-apps, shows that app's name and icon, and on approval returns a result
 * intent to the caller. The shared onAuth listener is the single path to approval; it runs from
 * the button, from a login broadcast once a user exists, or from onCreate when the package was
 * approved before. Approval needs a logged-in user and a caller certificate whose SHA-1
 * fingerprint matches the stored one. Each approval is recorded in a persisted JSON map from
 * package name to timestamp.
 */
package com.minonix.iportal.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.IndexAdapter;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.StringUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started for a result by another app; getCallingActivity is only non-null in that case, so
 * everything below depends on it.
 */
public class LoginActivity extends SudyActivity {
	/**
	 * The first micro-app record whose package equals the caller's. It stays null when none
	 * matches, which makes checkAuth refuse.
	 */
	private MicroApp app;
	private String appName = "";
	private String token = "";
	/**
	 * Empty when the activity was not started for a result. An empty id matches no saved approval
	 * and, in practice, no micro-app.
	 */
	private String appBundleId = "";
	private String timestamp = "";
	private String appIconPath = "";
	/**
	 * Replaced by the intent extra for two client types, and becomes null there if the extra is
	 * absent.
	 */
	private String serviceUrl = "service";
	private String checkId = "";
	private ImageView externalAppIcon;
	private TextView externalAppText;
	private TextView externalLoginBtn;
	private DisplayImageOptions options;

	/**
	 * Registered in onCreate and unregistered in onDestroy. After the login screen broadcasts,
	 * approval is retried without a second tap, but only if a user now exists.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			User user = SeuMobileUtil.getCurrentUser();
			if (user != null) {
				onAuth.onClick(null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter("com.minonix.iportal.LoginCast");
		registerReceiver(receiver, filter);

		setContentView(R.layout.activity_external_login);
		initActionBar();
		ComponentName caller = this.getCallingActivity();
		if (caller != null) {
			appBundleId = caller.getPackageName();
		}

		// Only these two client types read the service URL from the intent.
		if (Urls.TargetType == ConfigConstant.ClientType_sjtu || Urls.TargetType == ConfigConstant.ClientType_Inner46) {
			serviceUrl = this.getIntent().getStringExtra("serviceUrl");
		}
		
		// Only the first matching record is used; an empty or null list leaves app, appName and
		// appIconPath at their defaults.
		List<MicroApp> rs =  AppOperationUtil.listEqPackage(appBundleId);
		if(rs!=null&&rs.size()>0) {
			app = rs.get(0);
			appName = app.getName();
			appIconPath = app.getIconUrl();
		}
		if (Urls.TargetType == ConfigConstant.ClientType_sjtu || Urls.TargetType == ConfigConstant.ClientType_Inner46) {
			Intent getvalue = getIntent();  
			String action = getvalue.getAction();  
			if(Intent.ACTION_VIEW.equals(action)){  
				Uri uri = getvalue.getData();  
				if(uri != null){
					// getQueryParameter returns null when the key is missing, so later checks test
					// checkId for null as well as length.
					checkId  = uri.getQueryParameter("checkId");
				}
			} 
		}
		
		externalAppText = (TextView) findViewById(R.id.external_login_app_text);
		externalAppIcon = (ImageView) findViewById(R.id.external_login_app_icon);
		externalLoginBtn = (TextView) findViewById(R.id.btn_external_login);
		externalLoginBtn.setOnClickListener(onAuth);
		// A URL with a checkId shows a fixed label. Otherwise the app name is shown, or a
		// placeholder when no record matched.
		if(checkId != null && checkId.length()>0){
			externalAppText.setText("浏览器");
		}else {
			externalAppText.setText(appName .equals("")? "未知应用" : appName);
		}
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_icon_bg)
		.showImageOnFail(R.drawable.app_icon_bg).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
		
		// An empty icon path loads a bundled drawable URI. An http or https path loads from the
		// network. Any other path leaves the view as the layout set it.
		if (appIconPath == null || appIconPath.length() == 0) {
			ImageUtil.showNetWorkRoundImage("drawable://2130837725",
					externalAppIcon, options);
		} else if (appIconPath.startsWith("http://")
				|| appIconPath.startsWith("https://")) {
			ImageUtil.showNetWorkRoundImage(appIconPath, externalAppIcon,
					options);
		}
		

		// Callers already in the saved map are approved with no tap, but never for the two client
		// types. onAuth is a field initializer, so it is set before onCreate runs.
		if(Urls.TargetType != ConfigConstant.ClientType_sjtu &&Urls.TargetType != ConfigConstant.ClientType_Inner46) {
			Map<String,String> auth = allAuth();
			if(auth.containsKey(appBundleId)) {
				onAuth.onClick(null);
			}
		}
	}

	private View.OnClickListener onAuth = new View.OnClickListener() {

		@Override
		public void onClick(View arg) {
			User user = SeuMobileUtil.getCurrentUser();
			// With no user, the login screen opens and the receiver above resumes the flow once
			// login finishes.
			if (user == null) {
				SeuMobileUtil.startLoginActivity(LoginActivity.this);
			} else {
				// For this client type, approval goes to the server through checkNativeApp instead
				// of the validation-code flow.
				if (Urls.TargetType == ConfigConstant.ClientType_Inner46) {
					if(serviceUrl != null && serviceUrl.length()>0){
						if (!checkAuth(app)) {
							return;
						}
						checkNativeApp("service", serviceUrl);
					}else if(checkId != null && checkId.length()>0){
						
					}
				} else {
					if (!checkAuth(app)) {
						return;
					}
					// Called with true when a validation code is usable. On success the caller
					// gets the signed intent and the package is saved, so later requests pass
					// automatically.
					IndexAdapter.OnGetAppValidateCodeSuccess onAuthSuccess = new IndexAdapter.OnGetAppValidateCodeSuccess() {
						@Override
						public void onSucess(boolean result) {
							if (result == true) {
								Intent data = SeuMobileUtil.buildSignIntent(LoginActivity.this, app);
								final String extra = data.getExtras().toString() ;
								SeuLogUtil.debug("OpenApp_Appid:"+app.getId(),"Extra:"+ extra+ "ClassName:"+ app.getName() + "PackageName:" +appBundleId );
								// Result code 0 is the value of Activity.RESULT_CANCELED, so
								// callers must read the returned data intent rather than rely on
								// the code alone.
								setResult(0,data);
								saveAuth(appBundleId);
								finish();
							} else {
								LoginActivity.this.toast("从服务器获取授权失败");
							}
						}
					};

					// A new code is fetched only when none is stored for this app or its timestamp
					// no longer passes DateUtil's check. Otherwise the cached code is reused by
					// calling the callback directly.
					boolean needGetValidCode = !SettingManager.containsValidCode(
							LoginActivity.this, app)
							|| !DateUtil.isValidTimeStamp(LoginActivity.this, app);
					if (needGetValidCode) {
						SeuMobileUtil.getAppValidCode(app, onAuthSuccess);
					} else {
						onAuthSuccess.onSucess(true);
					}
				}
			}

		}
	};


	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	/**
	 * Refuses with a toast when no micro-app record matched. An empty or null stored fingerprint
	 * never equals a 40-character SHA-1 hex string, so such apps are refused too.
	 */
	private boolean checkAuth(MicroApp app) {
		boolean result = false;
		if (app == null) {
			toast("请在微门户平台安装此应用");
			result = false;
		} else {
			if (StringUtil.isEmpty(app.getCertSHA1())) {
				// 此app还没有申请过签名
			}
			
			result = checkSignature(appBundleId, app.getCertSHA1());
			if (result == false) {
				toast("应用签名不正确");
			}
		}
		return result;
	}


	/**
	 * Builds the custom action bar whose left area closes the activity. When SettingManager
	 * reports bar number 0, the bar, the back icon and the title are recoloured.
	 */
	private void initActionBar() {
		ActionBar actionBar = this.activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);// 设置隐藏标题和logo
		View view = actionBar.getCustomView();
		LinearLayout left_actionbar_base = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		left_actionbar_base.setOnClickListener(backListener);
		dynamicAddSkinEnableView(left_actionbar_base, "background",
				R.drawable.app_bg);

		TextView title = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		title.setText(getResources().getString(R.string.app_name) + "登入");
		if (SettingManager.getInitBarNum(this.activity) == 0) {
			RelativeLayout action_common_two = (RelativeLayout) view
					.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			left_actionbar_base.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			ImageView leftFun_actionbar_base = (ImageView) this
					.findViewById(R.id.leftFun_actionbar_base);
			leftFun_actionbar_base.setImageResource(R.drawable.red_back);
			title.setTextColor(this.getResources().getColor(
					R.color.actionbar_bg_normal));
			LinearLayout right_actionbar_base = (LinearLayout) view
					.findViewById(R.id.right_actionbar_base);
			right_actionbar_base.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
		}
	}
	
	
	/**
	 * Always returns a non-null map: missing, empty or unparsable stored JSON yields a new empty
	 * HashMap.
	 */
	private static Map<String, String> allAuth() {
		String content = PreferenceUtil.getInstance(SeuMobileUtil.getContext())
				.queryPersistUserString("_appAuthLoginList");
		Map<String, String> map;
		if (content == null || content.length() == 0) {
			map = new HashMap<String, String>();
		} else {
			map = ReflectUtil.fromJsonString(content, Map.class);
			if (map == null)
				map = new HashMap<String, String>();
		}
		return map;
	}
	

	/**
	 * Read-modify-write of the whole map. Saving the same package again overwrites its value with
	 * the current epoch milliseconds as a string.
	 */
	private static void saveAuth(String bundleId) {
		Map<String, String> auth = allAuth();
		auth.put(bundleId, System.currentTimeMillis()+"");
		PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistUser("_appAuthLoginList",ReflectUtil.toJsonString(auth));
	}

	
	private void exitActivity() {
		finish();
	}
	
	

	/**
	 * Runs every time the screen becomes visible, so after returning from login the button shows
	 * the authorize label instead of the login label.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		User user = SeuMobileUtil.getCurrentUser();
		if (user == null) {
			externalLoginBtn.setText("立即登录");
		} else {
			externalLoginBtn.setText("授权登录");
		}
	}

	@Override
	protected void onResume() {
		// Image loading is paused while the activity is in the background and resumed here, so
		// icon requests do not run off-screen.
		ImageLoader.getInstance().resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		ImageLoader.getInstance().pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving it out would leak the receiver after
		// the activity is gone.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 校验约定的签名
	public boolean checkSignature(String packName, String finger) {
		StringBuilder builder = new StringBuilder();
		try {
			// An unknown package throws NameNotFoundException, which is logged and ends in false.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					packName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			// Returns true at the first signing certificate whose fingerprint matches, so with
			// several signers any one of them is enough.
			for (Signature sig : signatures) {
				X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(sig
								.toByteArray()));
				
				cert.getIssuerX500Principal();
				// The fingerprint is taken over the DER encoding in lowercase hex. The
				// case-insensitive comparison also accepts an uppercase stored value.
				String SHA1Finger = getSHA1ThumbPrint(cert.getEncoded());
				if (SHA1Finger.equalsIgnoreCase(finger)) {
					return true;
				}
				builder.append(sig.toCharsString());
			}
			builder.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		} catch (CertificateException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return false;
	}

	public String getMD5ThumbPrint(byte[] byts)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(byts);
		byte[] digest = md.digest();
		String hex = hexify(digest);
		return hex;

	}

	/**
	 * SHA-1 yields 20 bytes, which hexify turns into 40 characters.
	 */
	public String getSHA1ThumbPrint(byte[] byts)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(byts);
		byte[] digest = md.digest();
		String hex = hexify(digest);
		return hex;
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. Example: byte 0xA3 (-93)
	 * gives (0xA3 & 0xf0) >> 4 = 10 → 'a' and 0xA3 & 0x0f = 3 → '3', so "a3". Masking before the
	 * shift keeps negative bytes in the range 0..15.
	 */
	public static String hexify(byte bytes[]) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++i) {
			buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
			buf.append(hexDigits[bytes[i] & 0x0f]);
		}
		return buf.toString();
	}

	/**
	 * Posts the service value to the approval endpoint. When result is "1", the returned data.url
	 * is handed back as the access_token extra, the package is saved and the activity finishes.
	 * Any other result logs the server's reason and leaves the screen open.
	 */
	private void checkNativeApp(String urls, String checked) {
		RequestParams params = new RequestParams();
		params.put("service",checked);
		SeuHttpClient.getClient().post(Urls.ACCREDIT_APP_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A null response or a JSON parse error does nothing beyond logging, so the user
				// stays on this screen and can tap again.
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							String getUrl = response.getJSONObject("data").getString("url");
							Intent intent = new Intent();
							intent.putExtra("access_token",getUrl);
							setResult(0,intent);
							saveAuth(appBundleId);
							finish();
						}else {
							SeuLogUtil.error(TAG , response.getString("reason"));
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
}
