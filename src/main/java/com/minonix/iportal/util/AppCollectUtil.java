/*
 * Keeps the current user's favourite apps in the local database and opens apps of several kinds.
 * The static list, query, save, sort and delete helpers join or edit the user's favourite rows
 * against cached app records. To open an app, open() checks login and install permission and finds
 * or creates its MicroApp record. openAppMethod() then goes through checkApp() to install or
 * update it, and normalOpenApp() can ask the server for permission before openApp() starts an
 * activity, a web page or an installed package. The activity, progress dialog, request handle and
 * the isOpening flag are static and shared by every caller, so getInstance(activity) must run
 * before any instance method.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.component.ComponentConfigActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.event.InitHtmlViewEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.ui.TransactionCount;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is handed out by getInstance; most state is static, so all callers share it.
 */
public class AppCollectUtil {
	private String TAG = "AppCollectUtil";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AppCollectUtil collUtil;
	/**
	 * Set true when openAppMethod begins, and cleared on each completion, failure or cancel path;
	 * while true, further openAppMethod calls return at once.
	 */
	public static boolean isOpening = false;
	/**
	 * Replaced on every getInstance call, so dialogs, preferences and intents use whichever
	 * activity asked last.
	 */
	private static Activity activity;
	/**
	 * Handle of the latest open-app POST, kept so the progress dialog's cancel can abort it.
	 */
	private static RequestHandle appOpenHandler;
	/**
	 * Optional; every use is null-checked, and it receives failure and delete notices.
	 */
	private AppOpenListener openListener;

	public void setOpenListener(AppOpenListener openListener) {
		this.openListener = openListener;
	}

	/**
	 * Fetched again at the start of each checkApp call.
	 */
	private Dao<UpdateApp, Long> updateAppDao;
	/**
	 * Shared by every open path; each one dismisses it only when it is showing.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Builds the instance lazily, but always overwrites the stored activity, even when the
	 * instance already existed.
	 */
	public static AppCollectUtil getInstance(Activity context) {
		if (collUtil == null) {
			collUtil = new AppCollectUtil();
		}
		AppCollectUtil.activity = context;
		return collUtil;
	}

	/**
	 * Joins the current user's favourite rows to cached apps by origin id, drops apps whose
	 * mainUrl is empty, and orders them by the stored sort value. The SQL text also carries a
	 * delete of favourite rows whose app no longer exists in the cache table.
	 */
	public static List<CacheApp> listCollect() {
		// Rows are added to a new ArrayList, so the caller gets its own list to change.
		List<CacheApp> list = new ArrayList<CacheApp>();
		list.addAll(DBQueryUtil.list(
				"select a.* from tbl_CollectAppUser c, t_m_cacheapp a where a.orginAppId=c.appId and c.userId=? and a.mainUrl <>'' order by c.sort;delete from tbl_CollectAppUser where appId NOT in (SELECT a.orginAppId from t_m_cacheapp a ); ",
				CacheApp.class, new String[] { "" + SeuMobileUtil.getCurrentUserId() }));
		return list;
	}

	/**
	 * Same query limited with "limit 0,?". For example, count 4 returns at most the four
	 * favourites with the lowest sort values. The count is bound as a string argument.
	 */
	public static List<CacheApp> listCollect(int count) {
		List<CacheApp> list = new ArrayList<CacheApp>();
		list.addAll(DBQueryUtil.list(
				"select a.* from tbl_CollectAppUser c, t_m_cacheapp a where a.orginAppId=c.appId and c.userId=? and a.mainUrl <>'' order by c.sort limit 0,?;delete from tbl_CollectAppUser where appId NOT in (SELECT a.orginAppId from t_m_cacheapp a ); ",
				CacheApp.class, new String[] { "" + SeuMobileUtil.getCurrentUserId(), "" + count }));
		return list;
	}

	/**
	 * Matches on the app's origin id rather than its version id, plus the current user. It returns
	 * the first row, or null when there is none or the query fails.
	 */
	public static CollectApp query(IportalApp app) {
		try {
			// The DAO is fetched again before each use and stored in the shared static field.
			collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
			return collectAppDao.queryBuilder().where().eq("appId", app.getOrginAppId()).and()
					.eq("userId", SeuMobileUtil.getCurrentUserId()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return null;
		}
	}

	private static Dao<CollectApp, Long> collectAppDao;

	/**
	 * Highest sort value among the current user's favourites, cast from the raw long; it returns 0
	 * when the query fails.
	 */
	public static int queryMaxSort() {
		try {
			collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
			return (int) collectAppDao.queryRawValue("select max(sort) from tbl_CollectAppUser where userId=?",
					SeuMobileUtil.getCurrentUserId() + "");
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return 0;
		}
	}

	/**
	 * Returns early when a matching row exists, so saving the same app twice adds nothing.
	 */
	public static void save(IportalApp app) {
		if (query(app) != null) {
			return;
		}
		CollectApp collec = new CollectApp();
		// The row is keyed by origin id, which query() also matches, so a newer version with the
		// same origin id finds the same row.
		collec.setAppId(app.getOrginAppId());
		collec.setAppVersionId(app.getAppId());
		collec.setFixed(app.getFixed());
		// Appends to the end. For example, existing sorts 1, 2 and 5 give the new row sort 6.
		collec.setSort(queryMaxSort() + 1);
		collec.setUserId(SeuMobileUtil.getCurrentUserId());
		saveCollectApp(collec);
	}

	/**
	 * createOrUpdate inserts a new row or updates the one with the same id; SQL errors are only
	 * logged.
	 */
	public static void saveCollectApp(CollectApp collect) {
		try {
			collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
			collectAppDao.createOrUpdate(collect);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * Does nothing when the app isn't a favourite.
	 */
	public static void delete(IportalApp app) {
		CollectApp collec = query(app);
		if (collec != null) {
			deleteCollectApp(collec);
		}
	}

	public static void deleteCollectApp(CollectApp collect) {
		try {
			collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
			collectAppDao.delete(collect);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	public static void setSort(IportalApp app, int sort) {
		CollectApp collec = query(app);
		if (collec != null) {
			collec.setSort(sort);
		}
		saveCollectApp(collec);
	}

	public static boolean isFixed(IportalApp app) {
		query(app);
		return false;
	}

	/**
	 * 创建加载进度条对话框
	 */
	public void startDialogProgress() {
		// The cancel listener reads appOpenHandler when the user cancels, not when the dialog is
		// built, so it aborts whichever request is current by then. It also removes any pending
		// AppOperationUtil handle.
		progressDialog = CommonProgressDialog.createCommonProgressDialog(activity, progressDialog,
				"正在加载...", appOpenHandler);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AppOperationUtil.removeHandle();
				if (appOpenHandler != null) {
					appOpenHandler.cancel(true);
				}
			}
		});
	}

	/**
	 * isOpening is cleared only when a showing dialog is dismissed, so callers that must always
	 * clear it set it themselves first.
	 */
	public static void cancleDialogPress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			isOpening = false;
		}
	}

	@SuppressWarnings("unchecked")
	public void open(final CacheApp app) {
		// Records in persistent preferences that an app open has begun.
		PreferenceUtil.getInstance(activity).savePersistSys("isOpenApp", true);
		ComponentConfigActivity.isStartCompont = false;
		// Native APK opens show the dialog before any check, so every early return below has to
		// dismiss it.
		if (app.getType() == MicroApp.AppType_NativeApk) {
			startDialogProgress();
		}
		// 授权类型为2或5时不需要登录
		if (app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
			// 用户未登录，提示登录
			if (SeuMobileUtil.getCurrentUser() == null) {
				SeuMobileUtil.startLoginActivity(activity);
				cancleDialogPress();
				return;
			}
			// Only when the app list type preference is "3" is the per-app install permission
			// checked, and only for apps that declare permissions.
			if (PreferenceUtil.getInstance(activity).queryPersistSysString("appListType").equals("3")) {
				if (app.getPermissions() != null && !app.getPermissions().equals("")) {
					// Any permission name containing "anonymous" in any case lets everyone
					// through. For example, "Anonymous,teacher" passes without calling
					// hasAppInstallPerm.
					if (!app.getPermNames().toLowerCase().contains("anonymous".toLowerCase())
							&& !SystemConfigUtil.getInstance(activity).hasAppInstallPerm(app.getPermNames())) {
						ToastUtil.show("此应用只有" + app.getPermDisplayNames() + "可以安装！");
						isOpening = false;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							isOpening = false;
						}
						return;
					}
				}
			}
		}
		try {
			// The MicroApp row is looked up by version appId, not origin id.
			appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
			// 判断数据库这个与他对应的versionID是否存在
			MicroApp microApp = appDao.queryBuilder().where().eq("appId", app.getAppId()).queryForFirst();
			if (microApp != null) {
				// An existing record is opened, recorded as a user app, and has its components
				// copied when the SetCommponet setting asks for it.
				openAppMethod(microApp);
				AppOperationUtil.createUserApp(microApp);
				if (Urls.SetCommponet == ConfigConstant.SetCommponet_Need) {
					createCurrentUserCom(microApp.getOrginAppId());
				}
			} else {
				// With no record yet, one is built from the cached app, read back and opened; this
				// path records no user app and copies no components.
				AppOperationUtil.addMirApp(app);
				microApp = appDao.queryBuilder().where().eq("appId", app.getAppId()).queryForFirst();
				openAppMethod(microApp);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-entry guard: a null app, or another open still in progress, ends the call with no effect.
	 */
	public void openAppMethod(final MicroApp app) {
		if (app == null || isOpening) {
			return;
		}
		//!!应用打开的时候锁死
		isOpening = true;

		// Type 5 goes straight to openApp, skipping the install check and the login check.
		if (app.getType() == 5) {
			openApp(app);
		} else if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_PROXY || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
			checkApp(app);
		} else {
			// 需要验证登录
			if (SeuMobileUtil.getCurrentUser() == null) {
				SeuMobileUtil.startLoginActivity(activity);
				isOpening = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					isOpening = false;
				}
			} else {
				if (app.getTransactionCountUrl() != null && app.getTransactionCountUrl().length() > 0) {
					// 将之前的消息数清零
					TransactionCount.getInstance(activity).saveNoticeCount(app, 0);
				}
				// checkAuth answers through a callback, and isOpening stays true until it does; a
				// failed check clears the flag and closes the dialog.
				LoginService.getInstance().checkAuth(isAuthed -> {
					if (isAuthed) {
						checkApp(app);
					} else {
						isOpening = false;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							isOpening = false;
						}
					}
				});
			}
		}

	}

	/**
	 * 
	 * 执行打开的操作
	 *
	 */
	private void openApp(MicroApp app) {
		// Chooses the launch method by app type. Every type first records a visit statistic,
		// except React Native and unknown types.
		if ((app.getType() == MicroApp.AppType_PreApk) && !app.isNull()) { // 进行统计
			AppOperationUtil.saveVisitStatistic(app,activity); // 启动其主Activity
			try {
				// Contact apps, matched by appId 2 or this class name, refresh contacts from the
				// network before the activity named in mainUrl is started by reflection.
				if (((app.getAppId() == 2) || app.getMainUrl().equals("com.minonix.iportal.app.contact.ContactActivity"))) {
					ContactUtilNew.initContactFomeNet(activity, false);
					Class<?> cls = Class.forName(app.getMainUrl());
					Intent intent = new Intent(activity, cls);
					activity.startActivity(intent);
				} else if (app.getMainUrl().equals("iportal://app?id=7")) {
				} else if (app.getMainUrl().equals("iportal://app?id=8")) {
				} else if (app.getMainUrl().equals("iportal://app?id=20")) { // 联系人
					// The id=20 URL also refreshes contacts and then opens ContactActivity
					// directly.
					ContactUtilNew.initContactFomeNet(activity, false);
					Intent intent = new Intent(activity, ContactActivity.class);
					activity.startActivity(intent); 
				} else {
					// Any other PreApk mainUrl must be a full class name inside this app; an
					// unknown name is logged and nothing opens.
					Class<?> cls = Class.forName(app.getMainUrl());
					Intent intent = new Intent(activity, cls);
					activity.startActivity(intent); 
				}

			} catch (ClassNotFoundException e) {
				isOpening = false;
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			isOpening = false;
		} else if ((app.getType() == MicroApp.AppType_URL) || (app.getType() == MicroApp.AppType_LocalHtml)) {
			AppOperationUtil.saveVisitStatistic(app,activity); // 启动WebActivity，打开该应用
			// For this app name on the jluzh client type, the event is posted without updating any
			// WebAppActivity field.
			if (app.getAppName().equals("学生课表") && Urls.TargetType == ConfigConstant.ClientType_jluzh) {
				InitHtmlViewEvent event = new InitHtmlViewEvent("1");
				EventBus.getDefault().post(event);
			} else {
				String url = app.getMainUrl();
				if (app.getAuthType() != IportalApp.AUTHTYPE_PROXY) {
					WebAppActivity.AppUrl = url;
				} else {
					if (url.lastIndexOf("?") == -1) {
						url = url + "?";
					} else {
						url = url + "&";
					}
					// 先获取PARAMS里面缓存的
					String barCacheParams = PreferenceUtil.getInstance(activity).queryCacheSysString("PARAMS_" + app.getPackageName());
					// 后获取app重自定义参数
					ParameterMap params = AppOperationUtil.constructUrlParams(app, app.getMainUrl(),activity);
					if (barCacheParams != null && barCacheParams.length() > 0) {
						if (params.toString().length() == 0)
							WebAppActivity.AppUrl = url + barCacheParams;
						else
							WebAppActivity.AppUrl = url + params.toString() + "&" + barCacheParams;
					} else {
						WebAppActivity.AppUrl = url + params.toString();
					}
				}
				// The cached parameters are cleared after each web open, so they apply to one
				// launch only.
				PreferenceUtil.getInstance(activity).saveCacheSys("PARAMS_" + app.getPackageName(), "");
				WebAppActivity.AppName = app.getAppName();
				// These display flags are handed over as strings.
				WebAppActivity.AppDisplayBar = String.valueOf(app.getHideActionbar());
				WebAppActivity.APP_ID = String.valueOf(app.getAppId());
				WebAppActivity.HideStatusBar = String.valueOf(app.getHideStatusBar());
				WebAppActivity.HideBackButton = String.valueOf(app.getHideBackButton());
				WebAppActivity.HideCloseButton = String.valueOf(app.getHideCloseButton());
				WebAppActivity.Orientation = app.getOrientation();
				WebAppActivity.Title = app.getTitle();
				WebAppActivity.RightButtonType = app.getRightButtonType();
				WebAppActivity.NavBarColor = app.getNavBarColor();

				InitHtmlViewEvent event = new InitHtmlViewEvent("1");
				EventBus.getDefault().post(event);
				isOpening = false;
			}

		} else if (app.getType() == MicroApp.AppType_NativeApk) {
			// Cached parameters are added to mainUrl before the class name is split off. For
			// example, "com.x.Main?m=1" with cache "t=9" becomes "com.x.Main?m=1&t=9".
			AppOperationUtil.saveVisitStatistic(app,activity); // 打开该应用，启动其主Activity，并传入参数
			// 原始地址分割出class和params
			String params = PreferenceUtil.getInstance(activity)
					.queryCacheSysString("PARAMS_" + app.getPackageName());
			String url = app.getMainUrl();
			if (params != null && params.length() > 0) {
				if (url.indexOf("?") != -1) {
					url += "&" + params;
				} else {
					url += "?" + params;
				}
			}
			IntentPath intentPath = AppOperationUtil.getIntentPath(url);
			// The cache is cleared as soon as the URL is built, so the parameters are used once.
			PreferenceUtil.getInstance(activity).saveCacheSys("PARAMS_" + app.getPackageName(), "");
			// installUrl serves as the target package name, and the class name comes from the
			// parsed path.
			ComponentName name = new ComponentName(app.getInstallUrl(), intentPath.getName());
			PackageInfo packageInfo = null;
			try {
				packageInfo = activity.getPackageManager().getPackageInfo(app.getInstallUrl(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				isOpening = false;
				SeuLogUtil.error(e);

			}
			// Missing package info means the package isn't installed, so installation starts and
			// the method returns without launching.
			if (packageInfo == null) {
				AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_OPEN).setInstallListener(new AppInstallListener() {
					@Override
					public void onInstallSuccess() {
					}
				}).installDefaultApp(app);
				return;
			} else {

				try {
					Intent intent;
					// On the lvu client type this one package starts from its launch intent
					// instead of an explicit component with extras.
					if (Urls.TargetType == ConfigConstant.ClientType_lvu && app.getInstallUrl().equals("com.chaoxing.mobile")) {
						intent = new Intent();
						intent = activity.getPackageManager().getLaunchIntentForPackage("com.chaoxing.mobile");
					} else {
						// Each parameter parsed from the URL becomes a string extra on the signed
						// intent.
						intent = SeuMobileUtil.buildSignIntent(activity, app);
						intent.setComponent(name);

						if (intentPath.getParams() != null) {
							for (String key : intentPath.getParams().keySet()) {
								intent.putExtra(key, intentPath.getParams().get(key));
							}
						}
						if (SeuLogUtil.isLogDebug(activity)) {
							String extras = intent.getExtras().toString();
							SeuLogUtil.error("OpenApp_Appid:" + app.getAppId(),
									"Extra:" + extras + 
									"ClassName:" + intentPath.getName()
									+ 
									"PackageName:" + app.getInstallUrl());
						}
					}
					// NEW_TASK is added because the target activity belongs to another package.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					isOpening = false;

					e.printStackTrace();
					SeuLogUtil.error(e);
					ToastUtil.show("打开native应用出错！");
					if (openListener != null) {
						openListener.onOpenFailure();
					}
				}
			}
			// The dialog started in open() is dismissed after the launch attempt, whether it
			// succeeded or not.
			isOpening = false;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				isOpening = false;
			}

		} else if (app.getType() == MicroApp.AppType_ReactNative) {
		} else {
			app.isLast();
		}
		// Every branch ends with the guard cleared, including types that open nothing.
		isOpening = false;
	}

	/**
	 * Shared by open() and checkApp() and read later by install callbacks; each caller reassigns
	 * it before use.
	 */
	private static Dao<MicroApp, Long> appDao;

	/**
	 * Chooses by the app's download flag and any pending UpdateApp rows whose oldAppId is this
	 * app. Downloaded with nothing pending opens normally; not downloaded with nothing pending
	 * installs first; any pending update runs the first pending update, whether or not the app is
	 * downloaded.
	 */
	private void checkApp(final MicroApp app) {
		try {
			updateAppDao = DBHelper.getInstance(activity).getUpdateAppDao();
			appDao = DBHelper.getInstance(activity).getMicroAppDao();
			List<UpdateApp> oldApps = updateAppDao.queryForEq("oldAppId", app.getAppId());
			if (app.isDownload() && (oldApps == null || oldApps.size() == 0)) {
				normalOpenApp(app); 
			} else if (!app.isDownload() && (oldApps == null || oldApps.size() == 0)) {
				// 应用下载 方法
				// 应用下载 不需要更新，或者没有历史包
				AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_OPEN)
						.setInstallListener(new AppInstallListener() {
							@Override
							public void onInstallSuccess() {
								try {
									// The row is reread by id so the saved copy carries the
									// install state. installCount grows from the value in the
									// passed app; for example, 3 becomes 4.
									MicroApp appDown = appDao.queryForId(app.getAppId());
									appDown.setDownload(true);
									appDown.setState(1);
									appDown.setInstallCount(app.getInstallCount() + 1);
									appDown.setUpdateTime(System.currentTimeMillis() + "");

									// The in-memory copy is marked too, so it agrees with the
									// saved row.
									app.setDownload(true);
									appDao.update(appDown);
									// 新建应用后 普通打开应用
									// 原生应用不在此打开
									if (appDown.getType() != MicroApp.AppType_NativeApk) {
										normalOpenApp(appDown);
									} else {
										isOpening = false;
										cancleDialogPress();
									}
								} catch (Exception e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
									isOpening = false;
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										isOpening = false;
									}
								}
							}

							@Override
							public void onInstallFailure() {
								isOpening = false;
								if (openListener != null) {
									openListener.onOpenFailure();
								}
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									isOpening = false;
								}
							}
						}).installDefaultApp(app);
			} else if (!app.isDownload() && oldApps != null && oldApps.size() > 0) {
				// Only the first pending update row is applied.
				final UpdateApp update = oldApps.get(0);
				AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_UPDATE)
						.setInstallListener(new AppInstallListener() {
							@Override
							public void onInstallSuccess() {
								try {
									// The app is looked up again by origin id after the update,
									// which finds the record whatever its version id now is.
									List<MicroApp> microApps = appDao.queryForEq("orginAppId",
											app.getOrginAppId());
									if (microApps != null && microApps.size() > 0) {
										MicroApp newApp = microApps.get(0);
										// 原生应用不在此打开
										if (newApp.getType() != MicroApp.AppType_NativeApk) {
											normalOpenApp(newApp);
										} else {
											isOpening = false;
											cancleDialogPress();
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
									isOpening = false;
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										isOpening = false;
									}
								}
							}

							@Override
							public void onInstallFailure() {
								isOpening = false;
								if (openListener != null) {
									openListener.onOpenFailure();
								}
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									isOpening = false;
								}
							}
						}).doUpdateApp(update);
			} else {
				// Reached when the app is downloaded and an update is pending; the handling
				// matches the branch above.
				final UpdateApp update = oldApps.get(0);
				AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_UPDATE)
						.setInstallListener(new AppInstallListener() {
							@Override
							public void onInstallSuccess() {
								try {
									List<MicroApp> microApps = appDao.queryForEq("orginAppId",
											app.getOrginAppId());
									if (microApps != null && microApps.size() > 0) {
										MicroApp newApp = microApps.get(0);
										// 原生应用不在此打开
										if (newApp.getType() != MicroApp.AppType_NativeApk) {
											normalOpenApp(newApp);
										} else {
											isOpening = false;
											cancleDialogPress();
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
									isOpening = false;
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										isOpening = false;
									}
								}
							}

							@Override
							public void onInstallFailure() {
								isOpening = false;
								if (openListener != null) {
									openListener.onOpenFailure();
								}
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									isOpening = false;
								}
							}
						}).doUpdateApp(update);
			}

		} catch (SQLException e) {
			// A query failure clears the guard, and nothing is opened.
			SeuLogUtil.error(e);
			isOpening = false;
		}
	}

	/**
	 * PreApk apps open directly. Every other type first goes through the server open check.
	 */
	private void normalOpenApp(MicroApp app) {
		if (app.getType() == MicroApp.AppType_PreApk) {
			openApp(app);
		} else {
			boolean isPUBLIC_AUTH = false;
			// A stored valid code with a valid timestamp means no sign-in is needed. Otherwise
			// only proxy-auth apps ask for it.
			if (SettingManager.containsValidCode(activity, app) && DateUtil.isValidTimeStamp(activity, app)) { // 已经登陆过
				isPUBLIC_AUTH = false;
			} else {
				if (app.getAuthType() != IportalApp.AUTHTYPE_PROXY) {
					isPUBLIC_AUTH = false;
				} else {
					isPUBLIC_AUTH = true;
				}
			}
			openAppOnNet(app, isPUBLIC_AUTH);
		}
	}

	/**
	 * 打开app 
	 */
	private void openAppOnNet(final MicroApp app, boolean needValidateAccessCode) {
		RequestParams params = new RequestParams();
		User user = SeuMobileUtil.getCurrentUser();
		// The flag sets the request's setNeedLogin and becomes the isSign parameter, "1" or "0".
		if (needValidateAccessCode) {
			params.setNeedLogin(true);
		} else {
			params.setNeedLogin(false);
		}
		// A blank User lets the id and uxid parameters below be read when nobody is logged in.
		if (user == null) {
			user = new User();
		}
		// While isInTwentyMinutes holds for the last open time, the stored result is reused and no
		// request is sent. "0" offers an uninstall, "1" or "2" opens, no stored result opens, and
		// any other value does nothing.
		if (DateUtil.isInTwentyMinutes(PreferenceUtil.getInstance(activity)
				.queryCacheUserLong("AppLastOpenTime_" + app.getAppId()))) {
			String result = PreferenceUtil.getInstance(activity)
					.queryCacheUserString("AppLastOpenTimeResult_" + app.getAppId());
			if (result != null) {
				if (result.equals("0")) {
					isOpening = false;
					AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
						@Override
						public void onConfirm() {
							AppOperationUtil.uninstallApp(app, activity);
							if (openListener != null) {
								openListener.onDelete();
							}
						}

					}, new String[] { "该应用已被管理员删除，是否卸载？" });
				} else if (result.equals("1") || result.equals("2")) {
					openApp(app);
				}
			} else {
				openApp(app);
			}
			return;
		}
		params.put("id", app.getAppId());
		params.put("userId", user.getId());
		params.put("uxid", user.getUxid());
		params.put("group", SystemConfigUtil.getInstance(SeuMobileUtil.getContext()).getAppOpenType());
		params.put("device", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
		params.put("isSign", needValidateAccessCode ? "1" : "0");
		params.put("ip", SeuUtil.getIp(SeuMobileUtil.getContext()));
		params.setOvertime(15000);
		// The handle is kept so cancelling the progress dialog can abort this request.
		appOpenHandler = SeuHttpClient.getClient().post(Urls.Open_App_Method_Url, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// Network failure clears the guard and tells the listener.
						isOpening = false;
						if (openListener != null) {
							openListener.onOpenFailure();
						}
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

						User user = SeuMobileUtil.getCurrentUser();
						if (user == null) {
							user = new User();
						}
						if (response != null) {
							try {
								// The open time is saved for every response before result is
								// checked. When result isn't "1", no new outcome is stored, so a
								// later open within the window reuses the earlier outcome, or
								// opens directly if none was stored.
								isOpening = false;
								PreferenceUtil.getInstance(activity).saveCacheUser(
										"AppLastOpenTime_" + app.getAppId(), System.currentTimeMillis());
								if (response.getString("result").equals("1")) {
									String data = response.getString("data");
									// A data value longer than one character is read as a JSON
									// object and cached under "<appId>_code_<userId>". For
									// example, appId 12 and user 7 give "12_code_7".
									if (data.length() > 1) {
										PreferenceUtil.getInstance(activity).saveCacheUser(
												"AppLastOpenTimeResult_" + app.getAppId(), "1");
										JSONObject jsonData = response.getJSONObject("data");
										PreferenceUtil.getInstance(activity)
												.saveCacheSys(
														app.getAppId() + "_code_" + user.getId(),
														jsonData instanceof JSONObject ? NBSJSONObjectInstrumentation
																.toString(jsonData)
																: jsonData.toString());
										openApp(app);
									} else if (data.equals("0")) {
										SeuLogUtil.error("应用被刪除或下架", "应用提示下架信息:" + app.getAppName() + "應用ID：" + app.getAppId()
												+ "data=0:" + data.toString());
										PreferenceUtil.getInstance(activity).saveCacheUser(
												"AppLastOpenTimeResult_" + app.getAppId(), "0");
										AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
											@Override
											public void onConfirm() {
												AppOperationUtil.uninstallApp(app, activity);
												if (openListener != null) {
													openListener.onDelete();
												}
											}

										}, new String[] { "该应用已被管理员删除，是否卸载？" });
									} else {
										PreferenceUtil.getInstance(activity).saveCacheUser(
												"AppLastOpenTimeResult_" + app.getAppId(), "2");
										openApp(app);
									}
								} else {
									// A result other than "1" is only logged, and nothing opens.
									SeuLogUtil.error(toString(), response.getString("reason"));
								}
							} catch (JSONException e) {
								// A malformed response clears the guard and reports a failure.
								isOpening = false;
								if (openListener != null) {
									openListener.onOpenFailure();
								}
								SeuLogUtil.error(e);
							}
						}
						// The guard is cleared after every success callback, whatever the response
						// held.
						isOpening = false;
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onCancel() {
						// A cancel, for example from the progress dialog, reports a failure so the
						// caller can reset.
						isOpening = false;
						if (openListener != null) {
							openListener.onOpenFailure();
						}
						super.onCancel();

					}

				});
	}

	private static DBHelper dbHelper;

	/**
	 * The helper is fetched on first use and cached in the static field.
	 */
	private static DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(SeuMobileUtil.getContext());
		}
		return dbHelper;
	}

	/**
	 * Copies each component of the app into the current user's components, unfixed by default.
	 */
	private static void createCurrentUserCom(long appId) {
		for (Component component : queryAllComponent(appId)) {
			UserComponent userComponent = new UserComponent(component);
			// 设置打开应用默认为不固定
			userComponent.setFixed(0);
			AppOperationUtil.createUserCom(userComponent);
		}
	}

	/**
	 * Finds components by app id; on a query error it logs the error and returns null.
	 */
	private static List<Component> queryAllComponent(long appId) {
		try {
			return getHelper().getComponentDao().queryBuilder().where().eq("appId", appId)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return null;
		}
	}
}
