/*
 * Shows the "About" settings screen, checks for a newer app build and installs it. onCreate wires
 * each row to a click listener and shows the "new version" badge when the persisted "sudy_version"
 * flag is "1". Tapping the update row POSTs the current version to the update URL and, if the
 * reply offers a build, asks the user to confirm. On confirmation the APK is downloaded to a fixed
 * path with a progress dialog. It is opened for install only if its package name and signatures
 * match the running app; otherwise it is deleted.
 */
package com.minonix.iportal.my;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuActionBarView;
import com.minonix.iportal.view.SeuActionBarView.ActionBarBuilder;

import java.io.File;
import java.util.Arrays;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutSettingActivity extends SudyActivity {
    
	private RelativeLayout backView;
	private RelativeLayout appShareView;
	private RelativeLayout updateAppView;	  //更新应用
	private RelativeLayout appIntroView;	  //应用介绍
	/**
	 * Driven by two sources: the persisted "sudy_version" flag at startup, and each update-check
	 * or download result afterwards.
	 */
	private TextView hasVersionView;          //最新版本
	private TextView currentVersionView;      //当前版本
	private ProgressDialog progressDialog = null; 
	/**
	 * Filled in by the update-check response and read later by the confirm callback, so it holds
	 * the URL from the most recent successful check.
	 */
	private String downloadUrl;
	
	private OnClickListener backListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
		    AboutSettingActivity.this.finish();		
		}
	};
	
	/**
	 * 分享应用
	 */
	private OnClickListener shareListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
		  Intent intent = new Intent(AboutSettingActivity.this, ShareAppActivity.class);
		  startActivity(intent);
		}
	};
	
	/**
	 * 跳转至意见反馈页面
	 */
	private OnClickListener backlistener=new OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent=new Intent(AboutSettingActivity.this,UserFeedBackActivity.class);
			// The feedback screen needs a logged-in user; otherwise the login screen is started
			// for a result instead.
			if(!MainActivity.isLogin){
				SeuMobileUtil.startLoginActivityForResult(AboutSettingActivity.this);
			}else{
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 跳转至应用介绍界面
	 */
	private OnClickListener appIntrolistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(AboutSettingActivity.this, AppIntroActivity.class);
			// Same login gate as the feedback row: without a login only the login screen is
			// started.
			if(!MainActivity.isLogin){
				SeuMobileUtil.startLoginActivityForResult(AboutSettingActivity.this);
			}else{
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 更新应用
	 */
	private OnClickListener updateAppListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			checkForUpdate();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_setting);
        
        initActionBar();
        
		// The my_back row is bound to backlistener (lowercase l), which opens feedback or login;
		// backListener, which finishes the activity, is used only by the action bar's left button.
		backView = (RelativeLayout)findViewById(R.id.my_back); 
		backView.setOnClickListener(backlistener);
        
        updateAppView = (RelativeLayout)findViewById(R.id.my_updateApp); 
        appIntroView = (RelativeLayout)findViewById(R.id.my_app_intro); 
        updateAppView.setOnClickListener(updateAppListener);
		appIntroView.setOnClickListener(appIntrolistener);
		// The intro row is hidden right after its listener is set, so appIntrolistener is reached
		// only if this visibility is changed.
		appIntroView.setVisibility(View.GONE);
		hasVersionView = (TextView)findViewById(R.id.content_hasNew_updateApp);
		
        // The flag is read from persistent storage, so a badge set by an earlier check survives
        // restarts until a download or an "up to date" reply writes "0".
        String has_new_version = PreferenceUtil.getInstance(this).queryPersistSysString("sudy_version");
        if(has_new_version != null && has_new_version.equals("1")) {
            hasVersionView.setVisibility(View.VISIBLE);
        } else {
            hasVersionView.setVisibility(View.GONE);
        }
		currentVersionView = (TextView)findViewById(R.id.content_current_updateApp);
		// This literal must match the version posted in checkForUpdate, or the label and the
		// server comparison will disagree.
		currentVersionView.setText("当前版本是 1.4.8");
		
		//分享应用
        appShareView = (RelativeLayout)findViewById(R.id.my_share); 
        appShareView.setOnClickListener(shareListener);
    }
    
	private void initActionBar() {
		ActionBarBuilder fontBuilder = new ActionBarBuilder(this);

		Resources res = getResources();
		
		// The left button uses backListener, so the action-bar arrow closes this screen.
		fontBuilder.leftViewOptions(R.drawable.nav_back_white, R.drawable.app_bg,backListener);
		fontBuilder.centerViewOptions(0, null);
		fontBuilder.centerTextViewOptions("关于", 0);
		fontBuilder.actionBarBackgroundOptions(R.drawable.actionbar_bg_my);
		
		SeuActionBarView actionBarView = new SeuActionBarView(this, null);
		actionBarView.init(fontBuilder);
		
		CommonActionBar.getInstance().setActionBar(this, actionBarView,res.getDrawable(R.drawable.actionbar_bg_my));
	}
	
	/**
	 * 检查更新
	 */ 
	@SuppressWarnings("deprecation")
	private void checkForUpdate() {
		RequestParams params = new RequestParams();
		// The server decides whether an update exists from this value alone.
		params.put("version", "1.4.8");
		SeuHttpClient.getClient().post(Urls.CheckForUpdate_App_URL,params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null) {
						// A missing "result" or "data" key throws JSONException, which the catch
						// below turns into hiding the badge.
						String result = response.getString("result");
						if(result.equals("1")) {
							JSONObject obj = response.getJSONObject("data");
							String version = obj.getString("version");
							// An update is assumed when the text of the "version" field is longer
							// than 4 characters; for example "" or "1.4" falls to the up-to-date
							// branch. The same key is then read as an object, which throws into
							// the catch if it is only a string.
							if (version!=null && version.length()>4) {
								PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("CheckForUpdateTime26", 0L);
								JSONObject data=obj.getJSONObject("version");
								if (data != null) {
									downloadUrl = data.getString("downloadUrl");
									String newVersion=data.getString("newVersion");
									hasVersionView.setVisibility(View.VISIBLE);
									// The confirm callback runs later and reads the downloadUrl
									// field, not the local value, so a second check before
									// confirming changes the target.
									AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
										@Override
										public void onConfirm() {
											  String path = SettingManager.DIALOG_APK_PATH + "seu_mobile.apk";
											  File f = new File(path);
											  File dir = f.getParentFile();
											  // The download handler writes straight to f, so its
											  // parent folder must exist first.
											  if(!dir.exists()) {
											      dir.mkdirs();
											  }
											  downloadApk(downloadUrl, f);
										}									
									}, new String[]{"发现新版本，版本号："+newVersion+"，是否更新？"});								
								}
							} else {
							    // An up-to-date reply clears the badge both on screen and in the
							    // persisted flag.
							    hasVersionView.setVisibility(View.GONE);
							    PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("sudy_version", "0");
							    PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys("CheckForUpdateTime26",0l);
							    toast("当前已是最新版本");
							}
						} else {
						    // Any result other than "1" only hides the badge and leaves the
						    // persisted flag unchanged.
						    hasVersionView.setVisibility(View.GONE);
						}				 						
					}
				} catch (JSONException e) {
					hasVersionView.setVisibility(View.GONE);
					SeuLogUtil.error(e);
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				 // A network or parse failure hides the badge but keeps the persisted flag, so it
				 // may reappear on the next visit.
				 hasVersionView.setVisibility(View.GONE);
				 super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			public void onFinish() {
				super.onFinish();
			};
		});
	}
	
	
	/**
	 * 下载更新包
	 */
	private void downloadApk(final String netPath, File f) {
		// The GET request is started before the progress dialog exists. The dialog is created last
		// and given the request handle.
		RequestParams params = new RequestParams();
		RequestHandle requestHandle = SeuHttpClient.getClient().get(netPath, params, new SudyFileHttpResponseHandler(f) {
			@TargetApi(11)
			@Override
			public void onProgress(long current, long total) {
				progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
				// Bytes are shown as whole KB: for a total of 5,242,880 bytes and 1,048,576
				// received, max is 5120 and progress is 1024.
				progressDialog.setMax((int) (total/1024));
				progressDialog.setProgress((int) (current/1024));
				super.onProgress(current, total);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				progressDialog.dismiss();
				if(file.exists()){
				  // A file that does not pass the signature check is deleted and the user gets no
				  // install prompt and no message.
				  if (!isSignedAsThisApp(file)) {
				      file.delete();
				      return;
				  }
				  // Clearing the flag before the installer opens stops the badge from coming back
				  // for this downloaded build.
				  PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("sudy_version", "0");
				  hasVersionView.setVisibility(View.GONE);
				  FileUtil.openApk(activity,file);
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				progressDialog.dismiss();
			}
		});
		progressDialog = CommonProgressDialog.createDownloadProgressDialog(this, progressDialog, requestHandle);
	}

	/**
	 * Returns true only when the archive can be parsed, carries at least one signature, has this
	 * app's package name, and has exactly the same signature array as the installed package.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the count and order of signatures must
			// also match.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is logged and treated as a mismatch.
			SeuLogUtil.error(e);
			return false;
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The login flag is a static field, so it is saved here and written back on restore to
		// survive the process being recreated.
		outState.putBoolean("isLogin", MainActivity.isLogin);

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
	}
	
    
}
