/*
 * Upgrades the local database and carries stored settings forward in one pass through doUpdate. It
 * adds columns to the chat, conversation, department-user and app tables with raw ALTER
 * statements, deletes all chat and conversation rows, and creates the group album, file and
 * cluster tables when they are missing. Between the schema steps, queryAndSave reads values from
 * the PREFERENCE_SETTINGMANAGER and PREFERENCE_SUDY shared-preference files through small typed
 * getters. It writes them back through PreferenceUtil's persist and cache stores. Per-user keys
 * are read with the current user's id, and the user-scoped saves run after the current user is
 * replaced by the stored login user.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

/**
 * The four Dao fields are assigned and used only inside doUpdate, each fetched from DBHelper just
 * before its ALTER statements.
 */
public class Upgrade21 extends AbstractUpgrade implements IUpgrader {
	// 消息库chat表
	private Dao<Chat, String> chatDao = null;
	// 消息库Conversation表
	private Dao<Conversation, Long> convDao = null;
	// 部门人员表
	private Dao<DepartmentUser, Long> deptUserDao = null;
	// 应用表
	private Dao<UpdateApp, Long> updateAppDao = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void doUpdate(Context context) {
		// Any exception that addColumn does not catch jumps to the catch below and skips every
		// later step. This covers clearTable, createTableIfNotExists, a DBHelper getter or
		// queryAndSave, and the steps already run are not undone here.
		try {
			/** Chat表添加字段 */
			chatDao = DBHelper.getInstance(context).getChatDao();
			// These ALTERs run before the clear and create steps. If a column already exists,
			// the error is logged and the later steps still run.
			addColumn(chatDao, "alter table t_m_chat add COLUMN attributes VARCHAR");
			addColumn(chatDao, "alter table t_m_chat add COLUMN uploadState smallint");

			/** 清空消息库表 */
			TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Chat.class);
			// clearTable deletes every row of Chat and Conversation but keeps both tables, so the
			// Conversation ALTERs that follow add columns to an empty table.
			TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Conversation.class);

			/** Conversation表添加字段 */
			convDao = DBHelper.getInstance(context).getConversationDao();
			// executeRaw only reaches the database through the DAO, so the table named in the SQL,
			// not the Dao's entity type, decides what is altered.
			addColumn(convDao, "alter table t_m_conversation add COLUMN isGroupBox smallint");
			addColumn(convDao, "alter table t_m_conversation add COLUMN atMessageId VARCHAR");
			addColumn(convDao, "alter table t_m_conversation add COLUMN atMessageTime VARCHAR");
			addColumn(convDao, "alter table t_m_conversation add COLUMN isTroubleFree smallint");

			/** 创建群相册表 */
			TableUtils.createTableIfNotExists(DBHelper.getInstance(context).getConnectionSource(), GroupAlbum.class);
			// createTableIfNotExists leaves an existing table and its rows alone. So this call and
			// the other create calls, unlike the ALTERs, raise no error on a database that already
			// has the table.
			TableUtils.createTableIfNotExists(DBHelper.getInstance(context).getConnectionSource(), AlbumPicture.class);

			/** 创建文件表、云盘集合表 */
			TableUtils.createTableIfNotExists(DBHelper.getInstance(context).getConnectionSource(), FileItem.class);
			TableUtils.createTableIfNotExists(DBHelper.getInstance(context).getConnectionSource(), Cluster.class);
			TableUtils.createTableIfNotExists(DBHelper.getInstance(context).getConnectionSource(), ClusterMember.class);
			TableUtils.createTableIfNotExists(DBHelper.getInstance(context).getConnectionSource(), FileState.class);

			/** DepartmentUser表添加字段 */
			deptUserDao = DBHelper.getInstance(context).getDepartmentUserDao();
			// Each column is added in its own addColumn call, so if the first already exists the
			// second is still attempted.
			addColumn(deptUserDao, "alter table t_m_dept_user add COLUMN mtc VARCHAR");
			addColumn(deptUserDao, "alter table t_m_dept_user add COLUMN mtn VARCHAR");

			// queryAndSave runs between the DepartmentUser and UpdateApp ALTERs, so a failure in
			// the preference copy stops the rest of the method.
			queryAndSave(context);

			/** UpdateApp表添加字段 */
			updateAppDao = DBHelper.getInstance(context).getUpdateAppDao();
			// These two columns are added only when queryAndSave returned normally, since an
			// exception from it skips straight to the catch.
			addColumn(updateAppDao, "alter table t_m_updateapp add COLUMN certSHA1 VARCHAR");
			addColumn(updateAppDao, "alter table t_m_updateapp add COLUMN transactionCountUrl VARCHAR");

			// This runs only when no step above threw, so the tag marks a pass that reached the
			// end of the upgrade.
			Log.e("Upgrade21", "Upgrade21");
		} catch (Exception e) {
			// SeuLogUtil.error receives the whole exception, while Log.e writes only its message
			// appended to the tag text.
			SeuLogUtil.error(e);
			Log.e("Upgrade21", "Upgrade21" + e.getMessage());
		}
	}

	/**
	 * Works in three phases: it reads the settings-file values and saves them, reads the sudy-file
	 * values into locals, then saves those, switches the current user and saves the user-scoped
	 * ones. Each getter substitutes a default for a missing key (empty string, 0 or false), so a
	 * missing key is still written to the new store with that default.
	 */
	private void queryAndSave(Context context) {
		String host = getSetString(context, "host");
		String im_host = getSetString(context, "im_host");
		String im_server = getSetString(context, "im_server");
		String mi_host = getSetString(context, "mi_host");
		String redirectUrl = getSetString(context, "loginUrlPrefix");
		String mi_sll = getSetString(context, "mi_sll");

		//获取应用服务地址
		String appUrl = getSetString(context, "app_url");;
		//获取用户中心地址
		String ucp_host = getSetString(context, "ucp_url");
		//上传文件地址
		String publishServerUrl = getSetString(context, "publishServerUrl");
		
		
		
		//联系人信息
		//最后更新时间
		long lastContactTime = getSetLong(context, SettingManager.Contact_UpdateTime);
		//更新版本号
		String version = getSetString(context, SettingManager.Contact_Version);
		//联系人权限
		String permissions = getSetString(context, SettingManager.Contact_Permissions);
		//最新版本号
		String newVersion = getSetString(context, SettingManager.Contact_NewVersion);
		//联系人顶级组织加速,分隔
		String  contact_toporgs = getSetString(context, "contact_toporgs");
		// 第几次通讯录请求
		long contactopCount = getSetInt(context, SettingManager.Contact_OpCount);
		// 已下载第几页
		long contactReadPage = getSetInt(context, SettingManager.Contact_HadReadPage);
		
		
		
		
		
		
		
		// Settings-file values keep their original key names in savePersistSys, so a later read
		// of, for example, "host" uses the same key as before.
		PreferenceUtil.getInstance(context).savePersistSys("host", host);
		PreferenceUtil.getInstance(context).savePersistSys("im_host", im_host);
		PreferenceUtil.getInstance(context).savePersistSys("im_server", im_server);
		PreferenceUtil.getInstance(context).savePersistSys("mi_host", mi_host);
		PreferenceUtil.getInstance(context).savePersistSys("loginUrlPrefix", redirectUrl);
		PreferenceUtil.getInstance(context).savePersistSys("mi_sll", mi_sll);
		PreferenceUtil.getInstance(context).savePersistSys("app_url", appUrl);
		PreferenceUtil.getInstance(context).savePersistSys("ucp_url", ucp_host);
		PreferenceUtil.getInstance(context).savePersistSys("publishServerUrl", publishServerUrl);
		
		
		//保存联系人相关信息
		PreferenceUtil.getInstance(context).savePersistUser(SettingManager.Contact_OpCount, contactopCount);
		// contactopCount and contactReadPage came from getSetInt but are declared long, so a
		// stored int 3 is passed here as 3L.
		PreferenceUtil.getInstance(context).savePersistUser(SettingManager.Contact_HadReadPage, contactReadPage);
		PreferenceUtil.getInstance(context).savePersistUser(SettingManager.Contact_UpdateTime, lastContactTime);
		PreferenceUtil.getInstance(context).savePersistUser(SettingManager.Contact_Version, version);
		PreferenceUtil.getInstance(context).savePersistUser(SettingManager.Contact_NewVersion, newVersion);
		PreferenceUtil.getInstance(context).savePersistUser(SettingManager.Contact_Permissions, permissions);
		// contact_toporgs is copied as the same comma-separated string that was read; nothing
		// splits or checks it here.
		PreferenceUtil.getInstance(context).savePersistUser("contact_toporgs", contact_toporgs);
		
		
		
		
		

		//get sudy存储内容 suduSharedPreferences
		String loginType = getSudyString(context, "loginType");
		// All reads from PREFERENCE_SUDY happen before clearCurrentUser further down, because
		// getUserId, which several keys are built from, reads the current user at each call.
		String mobileId = getSudyString(context, "USER_SERIAL_NUMBER_MD5");
		String login_user = getSudyString(context, "login_user");
		String login_pass = getSudyString(context, SeuMobileUtil.USER_PASSWORD);
		String indexAppRows = getSudyString(context, "indexAppRows");
		
		// With no current user getUserId gives 0, so this key becomes "wifi_self_login_0".
		boolean wifi_self_login = getSudyBoolean(context, "wifi_self_login_"+getUserId()); //通过自动登录,还是手动登录
		boolean wifi_login_state = getSudyBoolean(context, "wifi_login_state_"+getUserId()); //开关状态
		
		// getSudyLong returns a Long boxed from SharedPreferences' primitive getLong, so unboxing
		// it here cannot meet null.
		long wifi_login_time = getSudyLong(context, "wifi_login_time_"+getUserId());
		String scrollTime = getSudyString(context, "scrollTime");
		String sudy_version = getSudyString(context, "sudy_version");
		// HomePage_Time is the only value saved through saveCacheSys rather than a persist store.
		long homePageTime = getSudyLong(context, SeuMobileUtil.HomePage_Time);
		//缓存地址
		String Get_Default_App_Anony_URL = getSudyString(context, "Get_Default_App_Anony_URL");
		
		String network_type_nju = getSudyString(context, "network_type_nju");
		String network_name_nju = getSudyString(context, "network_name_nju");
		
		long lastUserId = getSudyLong(context, "Last_Login_User_Id");
		String Get_Default_App_URL = getSudyString(context, "Get_Default_App_URL");
		
		String Base_Line = getSudyString(context, "Base_Line");
		boolean checkMiui = getSudyBoolean(context, "MIUI_TIP");
		
		
		//动态数据
		long NEW_APPS_TIME = getSudyLong(context, "NEW_APPS_TIME");
		String NEW_APPS_NAMES = getSudyString(context, "NEW_APPS_NAMES");
		String NEW_APPS_IDS = getSudyString(context, "NEW_APPS_IDS");
		
		//获取弹窗信息
		String POPUP_WINDOW_ID = getSudyString(context, "POPUP_WINDOW_ID");
		// POPUP_WINDOW_ID is read first because it suffixes the six keys read here. The same
		// suffix is reused when they are written, so an ID of 7 copies "POPUP_WINDOW_URL_7" to
		// "POPUP_WINDOW_URL_7".
		String POPUP_WINDOW_URL = getSudyString(context, "POPUP_WINDOW_URL_" + POPUP_WINDOW_ID);
		String POPUP_WINDOW_TYPE = getSudyString(context, "POPUP_WINDOW_TYPE_" + POPUP_WINDOW_ID);
		String POPUP_WINDOW_TIME = getSudyString(context, "POPUP_WINDOW_TIME_" + POPUP_WINDOW_ID);
		String POPUP_WINDOW_COUNT= getSudyString(context, "POPUP_WINDOW_COUNT_" + POPUP_WINDOW_ID);
		String POPUP_WINDOW_TITLE= getSudyString(context, "POPUP_WINDOW_TITLE_" + POPUP_WINDOW_ID);
		String POPUP_WINDOW_ALREADY_COUNT= getSudyString(context, "POPUP_WINDOW_ALREADY_COUNT_" + POPUP_WINDOW_ID);
		
		//手势密码保存
		String gestureLock = getSudyString(context, "gestureLock_" + getUserId());
		
		//No Need Guide
		String noNeedGuide = getSudyString(context, "noNeedGuide1.4.8");
		
		//通讯录广播
		String general_contact = getSudyString(context, "general_contact"+getUserId());
		//朋友列表版本号
		String friend_list_version = getSudyString(context, getUserId()+"friend_list_version");
		
		//属性组织加速
		String types_other_attributes = getSudyString(context, "types_other_attributes_" + getUserId());
		// Both attribute values are read under a "_" plus user id suffix, and are saved later
		// through savePersistUser under the bare names.
		String shares_other_attributes = getSudyString(context, "shares_other_attributes_" + getUserId());
		
		//应用首页顶部显示类型
		String appTopDisplayType = getSudyString(context, "appTopDisplayType");
		//应用列表类型
		String appListType = getSudyString(context, 	"appListType");
		
		//获取通讯录属性的最大个数maxAttrNumber
		String InitConfig_Max_Attr_Number = getSudyString(context, "maxAttrNumber");
		// 获得动态圈的范围
		String InitConfig_Sns_Scope = getSudyString(context, "snsConfig");
		//个人是否接收消息的配置
		String InitConfig_Msg_Rec_Type = getSudyString(context, "receScope");
		//保存个人是否接收邮箱消息的配置
		String receiveEmailConfig = getSudyString(context, "receiveEmailConfig" + getUserId());
		//退出后是否接收消息
		String exitIsReceiveMsg = getSudyString(context, "exitIsReceiveMsg_" + getUserId());
		//voice of message
		String msgVoiceConfig = getSudyString(context, "msgVoiceConfig_"
				+ getUserId());
		
		//WIFI登录错误提示次数
		String WIFI_LOGIN_TIP_COUNT = getSudyString(context, "WIFI_LOGIN_TIP_COUNT");
		//Client调试模式
		boolean CLIENT_IN_DEBUG_MODEL = getSudyBoolean(context, "CLIENT_IN_DEBUG_MODEL");
		//加载systemConfig
		String systemConfig = getSudyString(context, "systemConfig");
		
		//App帮助
		boolean app_helper_page = getSudyBoolean(context, "app_helper_page");

		
		
		// The sudy values saved through savePersistSys keep their read key, except gestureLock and
		// the three message settings, whose user id part changes or is dropped.
		PreferenceUtil.getInstance(context).savePersistSys("USER_SERIAL_NUMBER_MD5", mobileId);
		PreferenceUtil.getInstance(context).savePersistSys("loginType", loginType);
		PreferenceUtil.getInstance(context).savePersistSys("scrollTime", scrollTime);
		PreferenceUtil.getInstance(context).savePersistSys("indexAppRows", indexAppRows);
		PreferenceUtil.getInstance(context).savePersistSys("sudy_version", sudy_version);
		PreferenceUtil.getInstance(context).savePersistSys("Get_Default_App_Anony_URL", Get_Default_App_Anony_URL);
		
		PreferenceUtil.getInstance(context).savePersistSys("network_type_nju", network_type_nju);
		PreferenceUtil.getInstance(context).savePersistSys("network_name_nju", network_name_nju);
		
		// lastUserId and checkMiui are passed as a long and a boolean, so the savePersistSys
		// overload is picked by the argument type.
		PreferenceUtil.getInstance(context).savePersistSys("Last_Login_User_Id", lastUserId);
		PreferenceUtil.getInstance(context).savePersistSys("Get_Default_App_URL", Get_Default_App_URL);
		
		PreferenceUtil.getInstance(context).savePersistSys("Base_Line", Base_Line);
		PreferenceUtil.getInstance(context).savePersistSys("MIUI_TIP", checkMiui);
		
		//保存动态数据
		PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_NAMES", NEW_APPS_NAMES);
		PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_TIME", NEW_APPS_TIME);
		PreferenceUtil.getInstance(context).savePersistSys("NEW_APPS_IDS", NEW_APPS_IDS);
		
		//保存弹窗信息
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ID", POPUP_WINDOW_ID);
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_URL_" + POPUP_WINDOW_ID, POPUP_WINDOW_URL);
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TYPE_" + POPUP_WINDOW_ID, POPUP_WINDOW_TYPE);
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TIME_" + POPUP_WINDOW_ID, POPUP_WINDOW_TIME);
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + POPUP_WINDOW_ID, POPUP_WINDOW_COUNT);
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TITLE_" + POPUP_WINDOW_ID, POPUP_WINDOW_TITLE);
		PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ALREADY_COUNT_" + POPUP_WINDOW_ID, POPUP_WINDOW_ALREADY_COUNT);
		
		//保存引导页状态和手势
		PreferenceUtil.getInstance(context).savePersistSys("noNeedGuide1.4.8",noNeedGuide);
		// The value read from "gestureLock_" plus the user id is written under "gestureLock"
		// followed directly by the id: for id 5, "gestureLock_5" is read and "gestureLock5" is
		// written.
		PreferenceUtil.getInstance(context).savePersistSys("gestureLock"+getUserId(), gestureLock);
		
		PreferenceUtil.getInstance(context).savePersistSys("appTopDisplayType", appTopDisplayType);
		PreferenceUtil.getInstance(context).savePersistSys("appListType",appListType);
		
		PreferenceUtil.getInstance(context).savePersistSys("maxAttrNumber", InitConfig_Max_Attr_Number);
		
		//WIFI登录错误提示次数
		PreferenceUtil.getInstance(context).savePersistSys("WIFI_LOGIN_TIP_COUNT", WIFI_LOGIN_TIP_COUNT);
		//Client调试模式
		PreferenceUtil.getInstance(context).savePersistSys("CLIENT_IN_DEBUG_MODEL", CLIENT_IN_DEBUG_MODEL);
		//操作systemConfig
		PreferenceUtil.getInstance(context).savePersistSys("systemConfig", systemConfig);
		
		//保存App帮助
		PreferenceUtil.getInstance(context).savePersistSys("app_helper_page", app_helper_page);
		// snsConfig and receScope keep their keys. The next three saves take values read under
		// "receiveEmailConfig" + id, "exitIsReceiveMsg_" + id and "msgVoiceConfig_" + id, and
		// store each under its bare name.
		PreferenceUtil.getInstance(context).savePersistSys("snsConfig", InitConfig_Sns_Scope);
		// 保存个人接收消息的配置
		PreferenceUtil.getInstance(context).savePersistSys("receScope", InitConfig_Msg_Rec_Type);
		// 保存个人接收邮箱消息的配置
		PreferenceUtil.getInstance(context).savePersistSys("receiveEmailConfig", receiveEmailConfig);
		// 保存退出后是否接收消息
		PreferenceUtil.getInstance(context).savePersistSys("exitIsReceiveMsg", exitIsReceiveMsg);
		//save voice of message
		PreferenceUtil.getInstance(context).savePersistSys(
				"msgVoiceConfig", msgVoiceConfig);
		
		
		
		// The current user is replaced with the stored login_user only after every user-id key has
		// been read. The savePersistUser calls below therefore run after the switch.
		SeuMobileUtil.clearCurrentUser();
		SeuMobileUtil.updateUser(login_user);
		// The password read under USER_PASSWORD from the sudy file goes to the persist store under
		// the same key.
		PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.USER_PASSWORD, login_pass);

		
		//自动登录wifi
		PreferenceUtil.getInstance(context).savePersistUser("wifi_self_login", wifi_self_login);
		// These three wifi values were read under keys ending in "_" plus the user id and are
		// saved under the bare names through savePersistUser.
		PreferenceUtil.getInstance(context).savePersistUser("wifi_login_state", wifi_login_state);
		PreferenceUtil.getInstance(context).savePersistUser("wifi_login_time", wifi_login_time);
		
		//通讯录的广播
		PreferenceUtil.getInstance(context).savePersistUser("general_contact", general_contact);
		//保存朋友列表版本号
		PreferenceUtil.getInstance(context).savePersistUser("friend_list_version", friend_list_version);
		
		//保存属性组织加速
		PreferenceUtil.getInstance(context).savePersistUser("types_other_attributes", types_other_attributes);
		// types_other_attributes and shares_other_attributes also lose their user id suffix here.
		PreferenceUtil.getInstance(context).savePersistUser("shares_other_attributes", shares_other_attributes);
		
		
		//保存首页时间
		PreferenceUtil.getInstance(context).saveCacheSys(SeuMobileUtil.HomePage_Time, homePageTime);
	}

	/**
	 * If the key holds a non-string value, SharedPreferences throws ClassCastException. That
	 * propagates through queryAndSave and ends doUpdate in its catch.
	 */
	private String getSetString(Context ct, String key) {
		return PreferenceUtil.getSharedPreferences(ct, PreferenceUtil.PREFERENCE_SETTINGMANAGER).getString(key, "").toString();
	}

	/**
	 * Returns 0 for a missing key. A key stored as another type throws ClassCastException, the
	 * same as in getSetString.
	 */
	private Long getSetLong(Context ct, String key) {
		return PreferenceUtil.getSharedPreferences(ct, PreferenceUtil.PREFERENCE_SETTINGMANAGER).getLong(key, 0L);
	}
	/**
	 * Catches per statement: a failing ALTER, such as one for a column that already exists, is
	 * logged and the caller goes on to its next step.
	 */
	private void addColumn(Dao<?, ?> dao, String sql) {
		try {
			dao.executeRaw(sql);
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade21", "Upgrade21" + e.getMessage());
		}
	}

	/**
	 * Returns 0 for a missing key. The contact counters read this way are widened to long by the
	 * caller.
	 */
	private int getSetInt(Context ct, String key) {
		return PreferenceUtil.getSharedPreferences(ct, PreferenceUtil.PREFERENCE_SETTINGMANAGER).getInt(key, 0);
	}

	/**
	 * Same as getSetString but reads the PREFERENCE_SUDY file, which holds most of the values
	 * queryAndSave copies.
	 */
	private String getSudyString(Context ct, String key) {
		return PreferenceUtil.getSharedPreferences(ct, PreferenceUtil.PREFERENCE_SUDY).getString(key, "").toString();
	}
	/**
	 * Returns 0 for a missing key, boxed as Long.
	 */
	private Long getSudyLong(Context ct, String key) {
		return PreferenceUtil.getSharedPreferences(ct, PreferenceUtil.PREFERENCE_SUDY).getLong(key, 0L);
	}
	
	/**
	 * Returns false for a missing key, so unset flags are copied as false.
	 */
	private boolean getSudyBoolean(Context ct, String key) {
		return PreferenceUtil.getSharedPreferences(ct, PreferenceUtil.PREFERENCE_SUDY).getBoolean(key, false);
	}	
	/**
	 * Reads SeuMobileUtil's current user at each call and gives 0 when there is none. The result
	 * therefore depends on whether it runs before or after the user switch in queryAndSave.
	 */
	private long getUserId() {
		User user = SeuMobileUtil.getCurrentUser();
		return user == null ? 0 : user.getId();
	}
}
