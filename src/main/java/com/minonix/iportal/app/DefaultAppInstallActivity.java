/*
 * Runs first-time app setup. It posts device details to a server for a default app list, saves
 * local component settings and cached app rows, and then installs the apps one at a time while
 * showing an animated status icon per app in a list. Control goes from onCreate to
 * installAppFromNet, then into the response handler, then through DefaultAppInstallTask to
 * installAppList, which calls itself again after each app finishes. The shared data list, the
 * installCount cursor and the isInstalling flag tie these steps together and decide what happens
 * on exit. A failed or rejected request logs the user out and shows an alert.
 */
package com.minonix.iportal.app;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.DefaultAppInstallAdapter;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAppInstallActivity extends SudyActivity {

	private Dao<CacheApp, Long> cacheAppDao;
	private Dao<Component, Long> comDao;
	private Dao<MicroApp, Long> appDao;
	private GifMovieView imageView;// 默认载入框
	private ListView appStateListView;
	/**
	 * Index of the next app in the list to install. Each handled app moves it forward once,
	 * whether it succeeded, failed, was virtual or threw an exception.
	 */
	private int installCount = 0;
	/**
	 * The adapter holds this same list instance, so the response handler refills it in place and
	 * never reassigns it.
	 */
	private List<CacheApp> data = new ArrayList<CacheApp>();

	private DefaultAppInstallAdapter adapter;
	private DBHelper dbHelper;

	/**
	 * Creates the helper on first use and reuses it afterwards.
	 */
	private DBHelper getHelper() {
		if (null == dbHelper) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			exitActivity();
		}
	};

	/**
	 * True from the start of the install sequence until installAppList runs past the last app.
	 * While it is true, exitActivity only shows a toast.
	 */
	private boolean isInstalling = false;

	/**
	 * The loading animation stays visible and the list stays hidden until the server response has
	 * been parsed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_app);

		imageView = (GifMovieView) findViewById(R.id.app_install_loading);
		imageView.setMovieResource(R.drawable.native_app_load);
		appStateListView = (ListView) findViewById(R.id.app_install_state_listview);
		ImageView topImage = (ImageView)findViewById(R.id.app_install_top);
		dynamicAddSkinEnableView(topImage, "background", R.color.msg_header_spec);
		if (Urls.TargetType == ConfigConstant.ClientType_gench) {
			topImage.setVisibility(View.GONE);
		} else {
			topImage.setVisibility(View.VISIBLE);
		}
		imageView.setVisibility(View.VISIBLE);
		appStateListView.setVisibility(View.GONE);
		adapter = new DefaultAppInstallAdapter(activity, data);
		appStateListView.setAdapter(adapter);
		
		initActionBar();
		
		SeuMobileUtil.initChatAndConv(getApplicationContext());
		
		// Sends the request asynchronously. The new-app query on the next line runs alongside it.
		installAppFromNet();
		
		//提前从网络查询新应用
		MainActivity.queryNewAppsFromNet(this, 0);
	}

	// 初始化数据库MicroApp的isIndexApp为0
	private void initMicroApp() {
		// Clears isIndexApp on every MicroApp row. It runs at the start of onSuccess, before the
		// result is checked, so even a rejected response clears the flags.
		try {
			appDao = getHelper().getMicroAppDao();
			appDao.executeRawNoArgs("update t_m_microapp set isIndexApp = 0 ");
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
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
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("正在初始化");
		
		long num = SettingManager.getInitBarNum(activity);
		// When the stored bar number is 0, the header, both side areas and the title get the
		// alternate colours and the red back icon.
		if(num == 0)
		{
			RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			
			ImageView leftFun = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			leftFun.setImageResource(R.drawable.red_back);
			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	/**
	 * Clears the user and the XMPP connection, then alerts; confirming goes through exitActivity.
	 * Here isInstalling is false and data is still empty, so getHasError returns false and the
	 * activity finishes.
	 */
	private void initFailure(){
		// 如果失败，则统一默认为网络不通畅，不能获取应用数据
		SeuMobileUtil.updateUser("");
		SeuMobileUtil.clearCurrentUser();
		XMPPManager.getInstance().disconnect();
		MainActivity.isLogin = false;
		MainActivity.isKick = true;
		
		AlertDialogUtil.alert(activity,new AlertDialogConfirmListener() {
			@Override
			public void onConfirm() {
				exitActivity();
			}
			},"无法连接服务器，请重新登录");
	}

	// Loading get default apps from net
	private void installAppFromNet() {
		// Device identity and client details sent with the request. The request is also flagged as
		// needing login.
		RequestParams params = new RequestParams();
		String mobileId = SeuMobileUtil.getUserSerialNoMd5(getApplicationContext());
		params.put("mobileId", mobileId);
		params.put("mobileType", SeuMobileUtil.getPhoneModel().trim());
		params.put("os", SeuMobileUtil.getPhoneRelease());
		params.put("clientType", "android");
		params.put("version", "1.4.8");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Get_Default_App_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				initFailure();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				initMicroApp();// 初始化微应用的入口为false
				if (null != response) {
					JSONObject obj = null;
					JSONArray array = null;
					try {
						// Only the value "1" is treated as success. Any other value, or a missing
						// key (which makes getString throw), goes to initFailure.
						String result = response.getString("result");
						if (result.equals("1")) {
							array = response.getJSONArray("data");
							List<CacheApp> allApps = new ArrayList<CacheApp>();
							// A failure to get the DAOs is only logged, and parsing continues.
							try {
								appDao = getHelper().getMicroAppDao();
								cacheAppDao = getHelper().getCacheAppDao();
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								// The entry with id "0" carries widget configuration, not an app.
								// Its widgets update existing Component rows, and every other
								// entry becomes a CacheApp.
								if (obj.getString("id").toString().equals("0")) {
									try {
										comDao = getHelper().getComponentDao();
									} catch (SQLException e1) {
										e1.printStackTrace();
										SeuLogUtil.error(e1);
									}
									JSONArray widgets = null;
									if (obj.has("component")) {
										JSONObject componment = obj.getJSONObject("component");
										widgets = componment.getJSONArray("widget");
									}
									if (null != widgets) {
										for (int j = 0; j < widgets.length(); j++) {
											JSONObject widget = widgets.getJSONObject(j);
											// A widget whose id has no matching Component row is
											// skipped. A bad number or a database error affects
											// only that widget and the loop goes on. Example:
											// {"id":"5","index":"1","sort":"3"} gives state 1,
											// sort 3 and fixed 0.
											try {
												// 根据返回的插件id在component表中查找需要增加配置到useComponent，如果在component没找到，则不理他，
												Component com1 = comDao.queryForId(Long.parseLong(widget
														.getString("id")));
												if (null != com1) {
													// index为1的，则表示安装，为0或为null则表示不安装
													com1.setState(widget.has("index") ? Integer.parseInt(widget
															.getString("index")) : 0);
													// 如果获得了获取了组件的排序，则按返回的sort排序，没有赋值0
													com1.setSort(widget.has("sort") ? Integer.parseInt(widget
															.getString("sort")) : 0);
													com1.setFixed(widget.has("fixed") ? Integer.parseInt(widget
															.getString("fixed")) : 0);
													//id为1的组件排序固定为-2
													if(com1.getId() ==1){
														com1.setSort(-2);
													}
													comDao.update(com1);
													//增加用户组件
													UserComponent uCom = new UserComponent(com1);
													AppOperationUtil.createUserCom(uCom);
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											} catch (SQLException e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
										}
									}
								} else {
									// The component JSON is stored on the app, and installAppList
									// later parses it for widgets.
									CacheApp app = JSONObjectUtil.analysisCacheApp(obj);
									String componment = obj.getJSONObject("component").toString();
									app.setJson(componment);
									allApps.add(app);
								}
							}
							// The saves happen after the loop. Because one try wraps the whole
							// loop, a single SQLException stops the remaining saves.
							try {
								for (CacheApp app : allApps) {
									cacheAppDao.createOrUpdate(app);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							imageView.setVisibility(View.GONE);
							appStateListView.setVisibility(View.VISIBLE);
							data.clear();
							data.addAll(allApps);
							adapter.notifyDataSetChanged();
							// The cursor and the flag are reset before the sequence starts, so
							// exitActivity blocks leaving while it runs.
							installCount = 0;
							isInstalling = true;
							// On API 16 and up the task runs on a new cached pool. Either way
							// doInBackground only returns the list, so installAppList runs on the
							// UI thread in onPostExecute.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								new DefaultAppInstallTask().executeOnExecutor(Executors.newCachedThreadPool(), data);
							} else {
								new DefaultAppInstallTask().execute(data);
							}
						} else {
							// 如果失败，则统一默认为网络不通畅，不能获取应用数据
							initFailure();
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						// 如果失败，则统一默认为网络不通畅，不能获取应用数据
						initFailure();
						SeuLogUtil.error(e);
					}
				}
				// The superclass callback runs after handling, including when the response is
				// null.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// apps为默认安装的应用集合，按installCount依次安装
	private void installAppList(final List<CacheApp> apps) {
		// Handles the app at installCount. Asynchronous installs resume the sequence from the
		// listener callbacks, while virtual apps recurse straight away. It stops once installCount
		// equals the list size.
		if (installCount < apps.size()) {
			final CacheApp app = apps.get(installCount);
			View v = appStateListView.findViewWithTag(app);
			if (v instanceof GifMovieView) {
				((GifMovieView) v).setMovieResource(R.drawable.native_app_state_loading);
			}

			String jsonStr = app.getJson();
			try {
				JSONObject object = new JSONObject(jsonStr);
				JSONArray widgets = object.getJSONArray("widget");

				// Counts widgets whose index is "1". For widgets [{"index":"1"},{"index":"0"},{}]
				// the count is 1, so the app takes the real install path. A count of 0 takes the
				// virtual path unless the type is PreApk.
				int indexWidgetCount = 0;
				for (int i = 0; i < widgets.length(); i++) {
					JSONObject widget = widgets.getJSONObject(i);
					// 通过index字段来判断component是否配置
					if (widget.has("index") && widget.getString("index").equals("1")) {
						indexWidgetCount++;
					}

				}
				// 一个app下有组件并且有需要配置的component或者app类型为apk
				if ((widgets.length() > 0 && indexWidgetCount > 0) || app.getType() == MicroApp.AppType_PreApk) {
					// 返回的数据中有index为1的组件，则为配置组件
					app.setInstallState(CacheApp.INSTALL_STATE_INSTALLING); // 1为安装中
					AppOperationUtil util = AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_DEFAULT);
					AppInstallListener listener = new AppInstallListener() {
						@Override
						public void onInstallSuccess() {
							// 安装成功
							app.setState(1);
							// Setting state to 1 is what clears this app from getHasError.
							app.setInstallState(CacheApp.INSTALL_STATE_INSTALLED);// 2为成功
							
							View v = appStateListView.findViewWithTag(app);
							if (v instanceof GifMovieView) {
								((GifMovieView) v).setMovieResource(R.drawable.native_app_state_installed);
							}
							
							// 标记该应用已下载
							installCount++;
							// Any failure while marking the MicroApp row as downloaded, including
							// a missing row, is logged, and the next install still starts because
							// the recursive call comes after the try.
							try {
								MicroApp _app = appDao.queryForId(app.getId());
								_app.setDownload(true);
								appDao.update(_app);
							} catch (Exception e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							installAppList(apps);
						}

						@Override
						public void onInstallFailure() {
							// 安装失败
							super.onInstallFailure();
							// The failure path leaves state unchanged and shows the hidden
							// TextView tagged with name plus id.
							app.setInstallState(CacheApp.INSTALL_STATE_Failed);

							View v = appStateListView.findViewWithTag(app);
							if (v instanceof GifMovieView) {
								((GifMovieView) v).setMovieResource(R.drawable.native_app_state_failed);
							}

							View v1 = appStateListView.findViewWithTag(app.getName() + app.getId());
							if (v1 instanceof TextView) {
								((TextView) v1).setVisibility(View.VISIBLE);
							}

							installCount++;
							installAppList(apps);
						}
					};
					util.setInstallListener(listener).installDefaultApp(app);
				} else {
					// app类型为虚拟直接就是安装成功
					app.setState(1);

					View v1 = appStateListView.findViewWithTag(app);
					if (v1 instanceof GifMovieView) {
						GifMovieView iv1 = (GifMovieView) v1;
						iv1.setMovieResource(R.drawable.native_app_state_installed);
					}
					
					installCount++;
					// A virtual app is marked installed right away and the next one follows in the
					// same call chain.
					AppOperationUtil.installVirtualApp(app);
					installAppList(apps);
				}

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
				if (installCount < apps.size() && apps.get(installCount) == app) {
					app.setInstallState(CacheApp.INSTALL_STATE_Failed);
					installCount++;
					installAppList(apps);
				}
			}
		} else { // 安装完成
			// The sequence is done. The sjtu client shows an info alert whose confirm runs
			// exitActivity. Otherwise the activity finishes only when no app has state 0; if some
			// do, it stays open and back leads to the confirm dialog.
			isInstalling = false;
			if(Urls.TargetType == ConfigConstant.ClientType_sjtu){
				AlertDialogUtil.alert(activity,new AlertDialogConfirmListener() {
					@Override
					public void onConfirm() {
						exitActivity();						
					}
				},"交大移动内置通讯录，为方便相互联系，建议到个人设置中添加自己的联系方式");
			}
			else if(!getHasError()){
				if(Urls.MandatoryLogin == 0)
				{
					InitUtil init = new InitUtil(activity);
					init.passToMainActivity();
				}
				
				// Records that the default apps were applied, so the preference persists past this
				// screen.
				PreferenceUtil.getInstance(activity).savePersistSysHasUser("isUsedDefaultApp",true);
				finish();
			}
		}
	}

	// 返回键走统一的退出流程
	public void onBackPressed() {
		exitActivity();
	}

	private void exitActivity() {
		// This flag is cleared on every exit attempt, even one that only shows the "please wait"
		// toast.
		PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
		
		if (isInstalling) {
			toast("应用正在初始化，请稍候！");
		} else if(!getHasError()){
			// Opens the main activity only when login is not mandatory; either way this screen
			// finishes.
			if(com.minonix.iportal.util.Urls.MandatoryLogin == 0)
			{
				InitUtil init = new InitUtil(activity);
				init.passToMainActivity();
			}
			finish();
		}
		else{
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener(){
				@Override
				public void onConfirm() {
					if(com.minonix.iportal.util.Urls.MandatoryLogin == 0)
					{
						InitUtil init = new InitUtil(activity);
						init.passToMainActivity();
					}
					finish();
				}				
			},"您有应用未安装成功，是否退出?");
		}
	}

	/**
	 * Returns true if any app in data still has state 0. An empty list returns false.
	 */
	private boolean getHasError() {
		boolean hasError = false;
		for (CacheApp app : data) {
			if (app.getState() == 0) {
				hasError = true;
				break;
			}
		}
		return hasError;
	}

	/**
	 * Passes the list through a background thread so that installAppList starts on the UI thread
	 * after onCreate has returned.
	 */
	private class DefaultAppInstallTask extends AsyncTask<Object, String, List<CacheApp>> {
		@Override
		protected List<CacheApp> doInBackground(Object... params) {
			// The caller passes the data field, which is an ArrayList, so the cast holds.
			List<CacheApp> apps = (ArrayList<CacheApp>) params[0];
			return apps;
		}

		@Override
		protected void onPostExecute(List<CacheApp> result) {
			installAppList(result);
			super.onPostExecute(result);
		}
	}
}
