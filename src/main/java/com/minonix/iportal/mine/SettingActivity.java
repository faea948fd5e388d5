/*
 * Builds the settings screen and carries out what each row and switch asks for: opening account,
 * password and device pages, turning the fingerprint and gesture locks on or off, clearing caches,
 * submitting error logs, checking for updates and logging out. initView sets which rows are
 * visible from Urls.TargetType, whether a user is logged in and the device's fingerprint support,
 * then sends every row click to onClick, which switches on the view id. onResume and
 * onActivityResult bring the two lock switches back in line with stored preferences. Lock state
 * lives in PreferenceUtil under per-user keys, and the switch listeners write those keys whenever
 * a switch changes.
 */
package com.minonix.iportal.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.prenser.EnSDK;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.squareup.picasso.Picasso;
import com.minonix.iportal.CloudLoginActivity;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.customized.JluzhTermsActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.ExitUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.MyUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.StorageUtils;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SettingActivity extends SudyActivity {
	/**
	 * Tracing handle for the instrumentation library; this class only declares it and never reads
	 * it.
	 */
	public NBSTraceUnit _nbs_trace;
	/**
	 * One row shared by the seu, just, dfxy and lzre targets; changePwdListener picks the page to
	 * open from Urls.TargetType.
	 */
	private RelativeLayout justForgetPassWord ;
	private View sudaChangePsw;
	private TextView logoutTv;
	/**
	 * Set in initView from SeuLogUtil.checkHasErrorLog and updated by the submit callback; while
	 * false, commitErrLogListener only shows a toast.
	 */
	private boolean isHasErrorLog=false;
	/**
	 * Stops a second error-log submission from starting while one is still running; the submit
	 * callback clears it.
	 */
	private boolean submiting=false;
	private ToggleButton fingerPwdBtn ;//指纹密码开关
	private ToggleButton gesturePwdBtn;
	/**
	 * Set when logout begins and cleared by both ExitUtil callbacks, so repeated taps start only
	 * one exit.
	 */
	private boolean isExiting=false;
	/**
	 * The new-version badge; initView, checkForUpdate and downloadApk show or hide it.
	 */
	private TextView hasVersionView;

	/**
	 * Used only for the jssnu logout; the tunnel logout callbacks dismiss it and set it to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Assigned when a download starts and read by that download's progress, success and failure
	 * callbacks.
	 */
	private ProgressDialog downloadApkProgressDialog;

	/**
	 * Kept as a field so onActivityResult can show it after a login.
	 */
	private RelativeLayout jluzhChangePwdLayout;
	/**
	 * Kept as a field so onActivityResult can show it after a login on the suda target.
	 */
	private View mSudaBindingLl;

	@Override
	protected void setRootView() {
		// The layout set here is what every findViewById call in initView reads.
		super.setRootView();
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName(getString(R.string.action_settings));
		setTitleBack(true,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing has to start before super.onCreate so that the whole creation is timed;
		// activityCreateEndIns at the end closes the same span.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// Records an analytics event each time the settings screen is created.
		Map<String, Object> eventObjectMap = new HashMap<String, Object>();
		eventObjectMap.put("className", "SettingActivity");
		eventObjectMap.put("eventId", "set");
		eventObjectMap.put("value", "设置模块");
		MobclickAgent.onEventObject(this, "set", eventObjectMap);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}


	private void initView() {
		// Read once per creation; after a submission, the submit callback replaces this value.
		isHasErrorLog= SeuLogUtil.checkHasErrorLog();
		PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.specificStyleBeginTime);
		PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.specificStyleendTime);
		RelativeLayout count_manager = (RelativeLayout) findViewById(R.id.count_manager);//个人信息管理
		// Rows start in the layout's default visibility, and each target-specific rule below only
		// shows or hides them; nothing is reset to a base state first.
		if (Urls.TargetType==ConfigConstant.ClientType_webplus){
			count_manager.setVisibility(View.GONE);
		}
		RelativeLayout hide_update = (RelativeLayout) findViewById(R.id.hide_update);//隐藏升级
		RelativeLayout senior_clean = (RelativeLayout) findViewById(R.id.senior_clean);//高级清理
		RelativeLayout change_skin = (RelativeLayout) findViewById(R.id.change_skin);//换肤
		RelativeLayout service = (RelativeLayout) findViewById(R.id.service);
		RelativeLayout device_manager = (RelativeLayout) findViewById(R.id.device_manager);//设备管理
		RelativeLayout msg_manager = (RelativeLayout) findViewById(R.id.msg_manager);//消息推送管理
		if(Urls.TargetType==ConfigConstant.ClientType_webplus){
			msg_manager.setVisibility(View.GONE);
		}
		RelativeLayout change_gesturePwd = (RelativeLayout) findViewById(R.id.change_gesturePwd);//修改手势密码
		RelativeLayout commit_errlog = (RelativeLayout) findViewById(R.id.commit_errlog);//提交错误日志
		RelativeLayout clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);//清除缓存
		RelativeLayout finger_pwd=(RelativeLayout)findViewById(R.id.finger_pwd);//指纹密码
		jluzhChangePwdLayout = (RelativeLayout) findViewById(R.id.jluzh_change_pwd);//修改密码
		RelativeLayout jluzhForgetPwdLayout=findViewById(R.id.jluzh_forget_pwd);//重新获取密码
        RelativeLayout check_version=findViewById(R.id.check_version);
		RelativeLayout change_email_layout = (RelativeLayout) findViewById(R.id.change_email_layout);//邮箱

		RelativeLayout change_name_layout = (RelativeLayout) findViewById(R.id.change_name_layout);//别名
		RelativeLayout change_phone_layout = (RelativeLayout) findViewById(R.id.change_phone_layout);//手机号

		RelativeLayout update_contact_layout = (RelativeLayout) findViewById(R.id.login_log_layout);//登录日志

		RelativeLayout emailIdentify = (RelativeLayout) findViewById(R.id.email_identify);

		RelativeLayout luasPasswordChange = (RelativeLayout) findViewById(R.id.luas_password_change);
		RelativeLayout update_contact = (RelativeLayout) findViewById(R.id.update_contact);
		RelativeLayout agreement = (RelativeLayout) findViewById(R.id.agreement);
		RelativeLayout privacy = (RelativeLayout) findViewById(R.id.privacy);
		justForgetPassWord = (RelativeLayout) findViewById(R.id.change_pwd);
		sudaChangePsw = findViewById(R.id.suda_change_psw);
 		fingerPwdBtn =(ToggleButton) findViewById(R.id.fingerPwd_switch_btn);
		gesturePwdBtn=(ToggleButton)findViewById(R.id.gesturePwd_switch_btn);
		mSudaBindingLl = findViewById(R.id.phone_layout);
		logoutTv=(TextView)findViewById(R.id.login_out);
		TextView version=(TextView)findViewById(R.id.current_version);
		hasVersionView = (TextView)findViewById(R.id.content_hasNew_updateApp);
		if (Urls.TargetType == ConfigConstant.ClientType_xyvtc){
			change_email_layout.setVisibility(View.VISIBLE);
			change_phone_layout.setVisibility(View.VISIBLE);
			update_contact_layout.setVisibility(View.VISIBLE);
			change_name_layout.setVisibility(View.VISIBLE);
			sudaChangePsw.setVisibility(View.VISIBLE);
		}
		// checkFingerprint returns 0 below Android M or when the hardware does not support it, so
		// the fingerprint row is hidden only in that case; a device with hardware but no enrolled
		// finger (1) still shows the row.
		boolean b = checkFingerprint()==0 ? true:false;
		if (b){
			finger_pwd.setVisibility(View.GONE);
		}
		if(Urls.TargetType == ConfigConstant.ClientType_webplus) {
			commit_errlog.setVisibility(View.GONE);
		}

		version.setText("当前版本是 1.5.3");
		String sudy_version = PreferenceUtil.getInstance(SettingActivity.this).queryPersistSysString("sudy_version");
		// A stored value of "1" shows the badge; checkForUpdate and a finished download both write
		// "0", which hides it.
		if(sudy_version!=null&&sudy_version.equals("1")){
			hasVersionView.setVisibility(View.VISIBLE);
		}else{
			hasVersionView.setVisibility(View.GONE);
		}
		// Many rules check SeuMobileUtil.getCurrentUser, so rows hidden here because nobody is
		// logged in stay hidden until onActivityResult shows some of them after a login.
		if(Urls.TargetType ==ConfigConstant.ClientType_luas &&SeuMobileUtil.getCurrentUser()!=null){
			emailIdentify.setVisibility(View.VISIBLE);
			luasPasswordChange.setVisibility(View.VISIBLE);
		}

		if((Urls.TargetType ==ConfigConstant.ClientType_just||Urls.TargetType ==ConfigConstant.ClientType_dfxy||Urls.TargetType==ConfigConstant.ClientType_lzre)&&SeuMobileUtil.getCurrentUser()!=null){
			justForgetPassWord.setVisibility(View.VISIBLE);
		}

		if (Urls.TargetType == ConfigConstant.ClientType_seu){
			justForgetPassWord.setVisibility(View.VISIBLE);//忘记密码跳转
		}
		if (Urls.TargetType==ConfigConstant.ClientType_jluzh&&SeuMobileUtil.getCurrentUser()!=null){
			jluzhChangePwdLayout.setVisibility(View.VISIBLE);
			jluzhForgetPwdLayout.setVisibility(View.VISIBLE);
		}
		if (SeuMobileUtil.getCurrentUser()!=null && Urls.TargetType == ConfigConstant.ClientType_suda) {
			mSudaBindingLl.setVisibility(View.VISIBLE);
		}

		if(Urls.TargetType==ConfigConstant.ClientType_suda || Urls.TargetType==ConfigConstant.ClientType_newsudy){
			sudaChangePsw.setVisibility(View.VISIBLE);
		}
		// The hidden-update and advanced-clean rows appear only when log debugging is enabled.
		if(SeuLogUtil.isLogDebug(getApplicationContext())){
			hide_update.setVisibility(View.VISIBLE);
			senior_clean.setVisibility(View.VISIBLE);
		}
		if(Urls.NeedContact==ConfigConstant.NeedContact_Need) {
			update_contact.setVisibility(View.VISIBLE);
		}else{
			update_contact.setVisibility(View.GONE);
		}


		// Hidden rows still get this listener, but a GONE view cannot be clicked, so only visible
		// rows reach onClick.
		count_manager.setOnClickListener(this);
		hide_update.setOnClickListener(this);
		senior_clean.setOnClickListener(this);
		device_manager.setOnClickListener(this);
		msg_manager.setOnClickListener(this);
		change_gesturePwd.setOnClickListener(this);
		commit_errlog.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		change_skin.setOnClickListener(this);
		service.setOnClickListener(this);
		update_contact.setOnClickListener(this);
		agreement.setOnClickListener(this);
		privacy.setOnClickListener(this);
		change_email_layout.setOnClickListener(this);
		change_name_layout.setOnClickListener(this);
		change_phone_layout.setOnClickListener(this);
		update_contact_layout.setOnClickListener(this);
		mSudaBindingLl.setOnClickListener(this);
		logoutTv.setOnClickListener(this);
		jluzhChangePwdLayout.setOnClickListener(this);//修改密码
        jluzhForgetPwdLayout.setOnClickListener(this); // 忘记密码
        check_version.setOnClickListener(this);
        emailIdentify.setOnClickListener(this);
		luasPasswordChange.setOnClickListener(this);
		justForgetPassWord.setOnClickListener(this);
		sudaChangePsw.setOnClickListener(this);



		// CompoundButton notifies this listener only when the checked state actually changes, so
		// v.setChecked(onOff) repeats the current state and does not fire it again. The setChecked
		// calls on other values further down do fire the listeners again.
		fingerPwdBtn.setOnCheckedChangeListener((v,onOff)->{
			v.setChecked(onOff);

			if(onOff){
				// checkFingerprint returns 1 when there is hardware but no enrolled fingerprint.
				// setChecked(false) then calls this listener again with false, and if a user is
				// logged in that call stores the flag as false.
				if(checkFingerprint()==1){//指纹功能未开启(锁屏密码未设置或未添加指纹)
					v.setChecked(false);
					toast("当前设备指纹功能未开启!");
				}else{
					if(SeuMobileUtil.getCurrentUser()==null){
						SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
					}else{
						// The flag is stored together with the user id, so checkHasLock can ignore
						// a flag that another account saved.
						PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isFingerPassWord,onOff);
						PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.fingerPwUserID,SeuMobileUtil.getCurrentUser().getId());
						// Fingerprint and gesture locks cannot both be on. Unchecking the gesture
						// switch runs its off branch, which writes isOn as false and clears that
						// user's stored gesture data.
						if(gesturePwdBtn.isChecked()){
							gesturePwdBtn.setChecked(false);
						}
					}
				}
			}else{
				if(SeuMobileUtil.getCurrentUser()!=null){
					PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isFingerPassWord,onOff);
					PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.fingerPwUserID,SeuMobileUtil.getCurrentUser().getId());
				}
			}
		});

		// Turning the switch on with a saved gesture only updates the switch. Without a saved
		// gesture it opens LockRegisterActivity with request code 0, whose result onActivityResult
		// applies.
		gesturePwdBtn.setOnCheckedChangeListener((v,onOff)->{
			v.setChecked(onOff);
			if(onOff){
				String lockData=null;
				if(SeuMobileUtil.getCurrentUser()==null){
					SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
				}else{
					// Unchecking the fingerprint switch runs its off branch, which stores the
					// fingerprint flag as false for the current user.
					if(fingerPwdBtn.isChecked()){
						fingerPwdBtn.setChecked(false);
					}
					v.setChecked(true);
					long userId = SeuMobileUtil.getCurrentUserId();

					// A user id of 0 means no user, so no stored lock is looked up and lockData
					// stays null.
					if(userId!=0){
						String savedLock = PreferenceUtil.getInstance(this).queryPersistSysString("gestureLock"+ userId);

						// The stored value is a JSON object with a "password" field; a null value
						// or one with a length of 0 or 1 counts as having no gesture.
						if(savedLock!=null&&savedLock.length()>1){
							try {
								JSONObject jsonObject = new JSONObject(savedLock);
								Object password = jsonObject.get("password");
								lockData = password.toString();
							} catch (JSONException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
						}
					}
					// This also covers unparsable JSON, because the catch block leaves lockData
					// null.
					if(lockData==null) {//手势密码不存在
						Intent intent=new Intent(SettingActivity.this, LockRegisterActivity.class);
						this.startActivityForResult(intent,0);
					}
				}
			}else{
				//保存状态
				v.setChecked(false);
				// Turning the switch off writes the lock-on flag as false and stores null under
				// "gestureLock" plus the user id, which removes the saved gesture for that user.
				long userId = SeuMobileUtil.getCurrentUserId();

				PreferenceUtil.getInstance(this).savePersistSys("isOn",false);//isOn代表锁开关
				PreferenceUtil.getInstance(this).savePersistSys("gestureLock"+ userId,null);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The enter and exit instrumentation calls wrap the whole dispatch, so every branch below
		// runs between them.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		// The ids here match the rows registered in initView; an unknown id falls through to
		// default and does nothing.
		switch (v.getId())
		{

			case R.id.count_manager:
				countManagerListener();
				break;
			case R.id.change_pwd:
				changePwdListener();
				break;
			case R.id.device_manager:
				deviceBindManageListener();
				break;
			case R.id.msg_manager:
				msgRemindManageListener();
				break;
			case R.id.change_gesturePwd:
				changeGesturePwdListener();
				break;
			case R.id.commit_errlog:
				commitErrLogListener();
				break;
			case R.id.clear_cache:
				clearCacheListener();
				break;
			case R.id.change_skin:
				changeSkin();
				break;
			case R.id.service:
				serviceListener();
				break;
			case R.id.hide_update:
				hideUpdateListener();
				break;
			case R.id.senior_clean:
				seniorCleanListener();
				break;
			case R.id.login_out:
				loginOutListener();
				break;
			case R.id.jluzh_change_pwd:
				toJluzhChangePwd();
				break;
			case R.id.jluzh_forget_pwd:
				toJluzhForgetPwd();
				break;
			case R.id.check_version:
				checkForUpdate();
				break;
			case R.id.email_identify:
				emailIdentify();
				break;
			case R.id.luas_password_change:
				changeLuasPassWord();
				break;
			case R.id.phone_layout:
				toBinding();
				break;
			case R.id.suda_change_psw:
				changePwdOfSuda();
				break;
			case R.id.change_email_layout:
				changeEmail();
				break;
			case R.id.change_name_layout:
				changeName();
				break;
			case R.id.change_phone_layout:
				changePhone();
				break;
			case R.id.login_log_layout:
				loginLog();
				break;
			case R.id.update_contact:
				updateContact();
				break;
			case  R.id.agreement:
				Agreement();
				break;
			case  R.id.privacy:
				Privacy();
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Opens the same page as serviceListener; neither this nor Privacy requires a login.
	 */
	private void Agreement() {
		startActivity(new Intent(this,LuasServiceActivity.class));
	}
	private void Privacy() {
		startActivity(new Intent(this,JluzhTermsActivity.class));
	}
	/**
	 * Uses MainActivity.isLogin rather than SeuMobileUtil.getCurrentUser to decide whether the
	 * login screen is needed.
	 */
	private void updateContact() {
		if(!MainActivity.isLogin){
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else {
			ContactUtilNew.initContactFomeNet(this, true);
		}
	}
	/**
	 * The title and page address go to PersonalCenterActivity through its static fields, not
	 * through intent extras. They are assigned even when the login screen opens instead.
	 */
	private void changeEmail() {
		PersonalCenterActivity.contentTitle = "修改邮箱";
		PersonalCenterActivity.contentUrls = "https://usercenter.school.example/yhzt/usercenter-front-web/email.html?service=sudyapp";
		Intent intent1 = new Intent(SettingActivity.this, PersonalCenterActivity.class);
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(intent1);
		}
	}
	private void changeName() {
		PersonalCenterActivity.contentTitle = "修改别名";
		PersonalCenterActivity.contentUrls = "https://usercenter.school.example/yhzt/usercenter-front-web/alias.html?service=sudyapp";
		Intent intent1 = new Intent(SettingActivity.this, PersonalCenterActivity.class);
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(intent1);
		}
	}
	/**
	 * Reached only from changePwdOfSuda on the xyvtc target; it follows the same static-field
	 * pattern as changeEmail.
	 */
	private void changePsw() {
		PersonalCenterActivity.contentTitle = "修改密码";
		PersonalCenterActivity.contentUrls = "https://usercenter.school.example/yhzt/usercenter-front-web/password.html?service=sudyapp";
		Intent intent2 = new Intent(SettingActivity.this, PersonalCenterActivity.class);
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(intent2);
		}
	}
	private void changePhone() {
		PersonalCenterActivity.contentTitle = "修改手机号";
		PersonalCenterActivity.contentUrls = "https://usercenter.school.example/yhzt/usercenter-front-web/phone.html?service=sudyapp";
		Intent intent2 = new Intent(SettingActivity.this, PersonalCenterActivity.class);
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(intent2);
		}
	}
	private void loginLog() {
		PersonalCenterActivity.contentTitle = "登录日志";
		PersonalCenterActivity.contentUrls = "https://usercenter.school.example/yhzt/usercenter-front-web/loginlog.html?service=sudyapp";
		Intent intent3 = new Intent(SettingActivity.this, PersonalCenterActivity.class);
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(intent3);
		}
	}
	private void changePwdOfSuda() {
		// The xyvtc target uses the web password page; every other target that shows this row
		// opens SudaChangePswActivity.
		if (Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
			changePsw();
		}
		else{
			Intent intent = new Intent(SettingActivity.this,SudaChangePswActivity.class);
			if(SeuMobileUtil.getCurrentUser()==null) {
				SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
			}else{
				this.startActivity(intent);
			}
		}
	}

	private void toBinding() {
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(new Intent(SettingActivity.this, BindingPhoneNumberActivity.class));
		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		// Checked on every resume so the logout row follows logins and logouts made in other
		// screens.
		if(SeuMobileUtil.getCurrentUser()!=null) {
			logoutTv.setVisibility(View.VISIBLE);
		}else{
			logoutTv.setVisibility(View.GONE);
		}
		// The switch listeners are already set by the time this runs, so each state change made
		// here also runs that listener's preference writes.
		checkHasLock();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	/*** 检测是否 手势密码   指纹解锁图标   开关状态*/
	private void checkHasLock(){
		// User id 0 means nobody is logged in, and the else branch at the end turns both switches
		// off.
		long userId= SeuMobileUtil.getCurrentUserId();
		if(userId!=0){
			String lockData = PreferenceUtil.getInstance(this).queryPersistSysString("gestureLock"+ userId);
			// The stored JSON's "openClose" field decides the switch: for example,
			// {"openClose":"1"} parses to 1 and turns it on, and any other number turns it off.
			if(lockData!=null&&lockData.length()>1){
				try {
					JSONObject jsonObject = new JSONObject(lockData);
					Object openClose = jsonObject.get("openClose");
					lockData = openClose.toString().trim();
					int onClose = Integer.parseInt(lockData);
					if(onClose==1){
						this.gesturePwdBtn.setChecked(true);
					}else{
						this.gesturePwdBtn.setChecked(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}

			}else{
				this.gesturePwdBtn.setChecked(false);
			}
			long userid = PreferenceUtil.getInstance(activity).queryPersistSysLong(SeuMobileUtil.fingerPwUserID);
			boolean fingerpassword = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isFingerPassWord);

			// The fingerprint switch is on only when the stored owner matches the current user.
			// For example, if user 42 turned it on and user 7 is now logged in, 42 != 7 and the
			// switch stays off.
			if(userid == userId&&fingerpassword){
				this.fingerPwdBtn.setChecked(true);
			}else{
				this.fingerPwdBtn.setChecked(false);
			}
		}else{
			this.gesturePwdBtn.setChecked(false);
			this.fingerPwdBtn.setChecked(false);
		}

	}

	private void countManagerListener()
	{
		// Like most handlers here, a logged-out user is sent to the login screen for a result
		// instead of the requested page.
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(new Intent(activity, UserDetailActivity.class));
		}
	}
	private void changePwdListener()
	{
		// Only the seu target uses SeuChangePswActivity; the just, dfxy and lzre targets, which
		// also show this row, go to JustChangePswActivity.
		if (Urls.TargetType==ConfigConstant.ClientType_seu) {
			if(SeuMobileUtil.getCurrentUser()==null) {
				SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
			}else{
				startActivity(new Intent(activity, SeuChangePswActivity.class));
			}
		}else{
			if(SeuMobileUtil.getCurrentUser()==null) {
				SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
			}else{
				startActivity(new Intent(activity, JustChangePswActivity.class));
			}
		}
	}
	private void deviceBindManageListener()
	{
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(new Intent(activity, DeviceBindManageActivity.class));
		}
	}
	private void msgRemindManageListener()
	{
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			startActivity(new Intent(activity, MsgSettingActivity.class));
		}
	}
	private void changeGesturePwdListener()
	{
		if(SeuMobileUtil.getCurrentUser()==null) {
			SeuMobileUtil.startLoginActivityForResult(SettingActivity.this);
		}else{
			// Opens the gesture registration screen without a request code, so onActivityResult
			// does not see its result; onResume resyncs the switch when the user returns.
			startActivity(new Intent(activity, LockRegisterActivity.class));
		}
	}
	private void commitErrLogListener()
	{
		// The empty-log check comes before the in-progress check, so the toast still shows while a
		// submission is running.
		if(!isHasErrorLog){
			toast("暂无日志可以提交");
			return;
		}
		if(submiting){
			return;
		}
		submiting=true;
		// The callback clears the busy flag first, shows any message, and replaces isHasErrorLog
		// when it gets a Boolean.
		MyUtil.getInstance().submitErrorLog(this, (success, result, obj) -> {
			submiting=false;
			if(result!=null){
				toast(result);
			}
			if(obj!=null){
				isHasErrorLog=(boolean)obj;
			}
		});
	}
	private void clearCacheListener()
	{

		final ProgressDialog progressDialog = CommonProgressDialog
				.createCommonProgressDialog(this, null, "正在清理缓存。。。");
		// Glide requires clearDiskCache to run off the main thread, so it goes to a separate
		// single-thread executor; clearMemory must run on the main thread and is called directly.
		Executor singleExecutor= Executors.newSingleThreadExecutor();
		singleExecutor.execute(()->Glide
				.get(SettingActivity.this).clearDiskCache());
		Glide.get(SettingActivity.this).clearMemory();

		File catchFile1=StorageUtils.getCacheDirectory(this);
		String path= FileUtil.getDirectory(SeuUtil.SUDY_TAG);
		File catchFile3=new File(path);
		File catchFile4=getApplicationContext().getCacheDir();
		File catchFile6=new File(FileUtil.EXTERNALS_STORAGE+"/com.minonix.iportal/");

		// Clears the app cache directory, the app's own directory from FileUtil, the context cache
		// directory and the package folder under external storage.
		SeuUtil.clearFiles(catchFile1,catchFile3,catchFile4,catchFile6);

		long userId= SeuMobileUtil.getCurrentUserId();
		//清除头像缓存
		String imgUrl = Urls.ShowNormalHeader_Url+"?userId="+userId;
		Picasso.get().invalidate(imgUrl);
		String headImgUrl = ShowHeadUtil.getMyHeadUrl();
		Picasso.get().invalidate(headImgUrl);
		// Both the system and user cache preference stores are cleared, which includes the
		// update-check time that checkForUpdate writes with saveCacheSys.
		PreferenceUtil.getInstance(getApplicationContext()).clearCacheSys();
		PreferenceUtil.getInstance(getApplicationContext()).clearCacheUser();
		progressDialog.dismiss();
		SeuUtil.getFileSizeStr(catchFile1,catchFile3,catchFile4,catchFile6);
		SeuUtil.clearWebviewCache(activity);
		ToastUtil.show("缓存清理成功");
	}

	private void changeSkin(){
		startActivity(new Intent(SettingActivity.this, ChangeSkinActivity.class));
		// Written after the skin screen starts; the flag is stored in persistent preferences.
		PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isImgaeToolbar, false);
	}

	private void serviceListener(){
		startActivity(new Intent(SettingActivity.this, LuasServiceActivity.class));
	}

	private void loginOutListener(){
		// The guard means a second tap while an exit is running is ignored until onDone or onFail
		// resets it.
		if(!isExiting){
			isExiting=true;

			// Only jssnu shows a progress dialog, because only that target waits on the tunnel
			// logout callbacks before finishing.
			if (Urls.TargetType == ConfigConstant.ClientType_jssnu) {
				//显示退出进度弹框
				progressDialog = CommonProgressDialog
						.createCommonProgressDialog(activity, progressDialog, "正在退出,请稍等");
			}

			ExitUtil exitUtil = new ExitUtil(SettingActivity.this);
			exitUtil.setExitDoneListener(new ExitUtil.ExitDoneListener() {
				@Override
				public void onDone() {
					isExiting=false;

					// When login is required and no user is left, the app goes to a login screen.
					// The webplus target clears the task so the cloud login becomes the only
					// screen; the others start LoginActivity and finish this one.
					if (Urls.MustLogin == ConfigConstant.MustLogin_Need) {//必须登录
						if (SeuMobileUtil.getCurrentUser() == null) {//退出到登陆页
							if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
								Intent intent = new Intent(SettingActivity.this,CloudLoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							} else {
								Intent toLogin = new Intent(SettingActivity.this, LoginActivity.class);
								startActivity(toLogin);
								finish();
							}
						}
					} else {//非强制登录

						// On jssnu, the EnSDK running check decides whether EnSDK_LOGINOUT is
						// called first; both paths then dismiss the dialog, clear the two network
						// flags, return RESULT_OK and finish.
						if (Urls.TargetType == ConfigConstant.ClientType_jssnu) {
							//通道运行中时先登出通道
							EnSDK.getInstance().EnSDK_ISRUNNING(new ResultCallback() {
								@Override
								public void cack(Object result) {
									boolean b = (boolean) result;
									if (b) {
										EnSDK.getInstance().EnSDK_LOGINOUT(activity, new ResultCallback<LoginOutBean>() {
											@Override
											public void cack(LoginOutBean bean) {
												if (progressDialog != null && progressDialog.isShowing()) {
													progressDialog.dismiss();
												}
												if (progressDialog != null) {
													progressDialog = null;
												}
												PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
												PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isHfuNeedGetNet, false);
												setResult(RESULT_OK);
												finish();
											}
										});
									} else {
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										if (progressDialog != null) {
											progressDialog = null;
										}
										PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
										PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isHfuNeedGetNet, false);
										setResult(RESULT_OK);
										finish();
									}
								}
							});
						} else {
							// Other targets that do not require login clear the same two network
							// flags and return RESULT_OK to the caller immediately.
							PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
							PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isHfuNeedGetNet, false);
							setResult(RESULT_OK);
							finish();
						}
					}

					//退出时关闭锁开关
					PreferenceUtil.getInstance(SettingActivity.this).savePersistSys("isOn",false);
				}

				@Override
				public void onFail() {
					isExiting=false;
				}
			});
			// The exit work starts here; the listener set above receives the outcome through
			// onDone or onFail.
			exitUtil.exitClear(SeuMobileUtil.getCurrentUserId());
		}
	}
	private void hideUpdateListener(){
		// Turns on the debug update flag and resets the cached default-site time to 0; the toast
		// tells the user to restart the app for this to take effect.
		PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("DEBUG_SECRET_UPDATE","1");
		PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("getDefaultDiteFromNet1.5.3",0l);
		toast("隐藏升级模式已开启,请退出重新进入客户端");
	}

	private void seniorCleanListener(){
		startActivity(new Intent(SettingActivity.this,SeniorCleanActivity.class));
	}

	/** 修改密码 */
	private void toJluzhChangePwd() {
		// No login check here; initView and onActivityResult show this row only when a jluzh user
		// is logged in.
		startActivity(new Intent(SettingActivity.this, JluzhChangePwdActivity.class));
	}

	/** 忘记密码 */
	private void toJluzhForgetPwd() {
		startActivity(new Intent(SettingActivity.this, JluzhForgetPwdActivity.class));
	}

	private void checkForUpdate(){
		// The server receives the installed version string and answers with "result" and "data"
		// fields.
		RequestParams params = new RequestParams();
		params.put("version", "1.5.3");
		SeuHttpClient.getClient().post(Urls.CheckForUpdate_App_URL, params, new SudyJsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject res) {
				// A failed request hides the badge but keeps the stored sudy_version flag.
				hasVersionView.setVisibility(View.GONE);
				super.onFailure(statusCode, headers, e, res);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				if(res!=null)
				{
					try {
						String flag = res.getString("result");
						if(flag.equals("1")){
							JSONObject data = res.getJSONObject("data");
							String sudy_version = data.getString("version");
							// getString returns a nested object as its JSON text, which is longer
							// than four characters. So a short or missing version string means
							// "already latest", and an object takes the else branch and is read
							// again as a JSON object.
							if(sudy_version==null||sudy_version.length()<=4){
								hasVersionView.setVisibility(View.GONE);
								//重置版本标志
								PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("sudy_version","0");
								//重置检查时间
								PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("CheckForUpdateTime45",0L);
								//获取版本,已是最新版本
								toast("当前已是最新版本");
							}else{
								//重置检查时间
								PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("CheckForUpdateTime45",0L);
								JSONObject version = data.getJSONObject("version");
								if(version !=null){
									final String downloadUrl = version.getString("downloadUrl");
									final String newVersion = version.getString("newVersion");
									hasVersionView.setVisibility(View.VISIBLE);
									AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener(){
										@Override
										public void onConfirm() {
											// The APK always goes to the same file name under
											// SettingManager.DIALOG_APK_PATH, and the parent
											// folder is created first so the download handler can
											// write to it.
											String apkPath = SettingManager.DIALOG_APK_PATH + "seu_mobile.apk";
											File mobileApk = new File(apkPath);
											File parentFile = mobileApk.getParentFile();
											if(!parentFile.exists()){
												parentFile.mkdirs();
											}
											downloadApk(downloadUrl, mobileApk);
										}
									}, "发现新版本，版本号："+newVersion+"，是否更新？");
								}
							}
						}else{
							// Any result other than "1" hides the badge without a message.
							hasVersionView.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						hasVersionView.setVisibility(View.GONE);
						SeuLogUtil.error(e);
					}

				}
				super.onSuccess(statusCode, headers, res);
			}
		});
	}


	//邮箱验证修改密码
	private void emailIdentify(){
		// Both LuasFindPassWordActivity entries pass "fromType": 2 here for email verification and
		// 1 in changeLuasPassWord for a password change.
		Intent intent = new Intent(SettingActivity.this,LuasFindPassWordActivity.class);
		intent.putExtra("fromType",2);//2代表邮箱认证
		startActivity(intent);

	}

	//修改密码
	private void changeLuasPassWord(){
		Intent intent = new Intent(SettingActivity.this,LuasFindPassWordActivity.class);
		intent.putExtra("fromType",1);//1代表是修改密码
		startActivity(intent);

	}

	private void downloadApk(String url, final File apkFile) {
		RequestParams params = new RequestParams();
		// The download request handle returned by get is passed to createDownloadProgressDialog,
		// and the callbacks below update and dismiss that dialog.
		downloadApkProgressDialog = CommonProgressDialog.createDownloadProgressDialog(SettingActivity.this, null, SeuHttpClient.getClient().get(url, params, new SudyFileHttpResponseHandler(apkFile){
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				downloadApkProgressDialog.setProgressNumberFormat("%1d kb/%2d kb");
				// The cast applies before the division, so sizes are in whole kilobytes. For
				// example, 5,242,880 bytes gives a maximum of 5120 and 1,048,576 bytes written
				// gives a progress of 1024.
				downloadApkProgressDialog.setMax((int)totalSize/1024);
				downloadApkProgressDialog.setProgress((int)bytesWritten/1024);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				downloadApkProgressDialog.dismiss();
				// Only an existing file resets the version flag, hides the badge and is handed to
				// FileUtil.openApk for installation.
				if(file.exists()){
					PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("sudy_version", "0");
					hasVersionView.setVisibility(View.GONE);
					FileUtil.openApk(activity, file);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
				// On failure the dialog is closed, and the badge and flag stay as they were.
				downloadApkProgressDialog.dismiss();
			}
		}));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 是否新建成功,若创建成功,默认设置打开
		if(resultCode==RESULT_OK){
			// Request code 0 is the LockRegisterActivity launch from the gesture switch; its
			// "isOn" extra sets the switch, and that runs the switch listener again.
			if(requestCode==0){
				boolean isOn = data.getBooleanExtra("isOn",false);
				gesturePwdBtn.setChecked(isOn);//设置手势密码开关
			}
			// After a login, the gesture switch is read again from the new user's stored JSON, in
			// the same way as checkHasLock.
			if(requestCode == SettingManager.LoginActivity_ForResult){
				User currentUser = SeuMobileUtil.getCurrentUser();
				//登录相关
				//手势密码
				long userId = SeuMobileUtil.getCurrentUserId();
				if(userId!=0){
					String lockData = PreferenceUtil.getInstance(this).queryPersistSysString("gestureLock"+ userId);

					if(lockData!=null&&lockData.length()>1){
						try {
							JSONObject jsonObject = new JSONObject(lockData);
							Object openClose = jsonObject.get("openClose");
							lockData = openClose.toString().trim();
							int onClose = Integer.parseInt(lockData);
							if(onClose==1){
								this.gesturePwdBtn.setChecked(true);
							}else{
								this.gesturePwdBtn.setChecked(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							SeuLogUtil.error(e);
						}

					}else{
						this.gesturePwdBtn.setChecked(false);
					}
				}





				// Rows that initView hid because no user was logged in at creation are shown for
				// the jluzh and suda targets once a user exists.
				if (Urls.TargetType==ConfigConstant.ClientType_jluzh&&currentUser!=null){
					jluzhChangePwdLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.jluzh_forget_pwd).setVisibility(View.VISIBLE);
				}
				if (Urls.TargetType == ConfigConstant.ClientType_suda && currentUser != null) {
					mSudaBindingLl.setVisibility(View.VISIBLE);
					sudaChangePsw.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 检测指纹功能
	 * @return 0 不支持，1 未开启 2已开启
	 */
	public int checkFingerprint() {
		// Defaults to 0, so devices below Android M always report no support.
		int hasFingerprintResard=0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintIdentify fi = new FingerprintIdentify(SettingActivity.this);
			fi.setSupportAndroidL(true);
			fi.init();
			// Hardware present but no enrolled fingerprint gives 1. If the hardware is missing,
			// the result is 2 when isFingerprintEnable reports true and stays 0 otherwise.
			if (fi.isHardwareEnable() && !fi.isFingerprintEnable()) {
				//有指纹硬件但未开启
				hasFingerprintResard=1;
			} else {
				if (fi.isFingerprintEnable()) {
					//设备有开启
					hasFingerprintResard=2;
				}
			}
		}
		return hasFingerprintResard;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key straight to the parent class, so the back key behaves as it does in
		// SudyActivity.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRestart() {
		// Instrumentation hooks wrap the parent call to time the restart.
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onStart() {
		// The state monitor is told before super.onStart, and the end hook runs after it.
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
		// The state monitor is told before the parent's stop handling runs.
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
