/*
 * Writes diagnostic messages to logcat and to a local error-log table, and can export that table
 * as a zipped JSON file. Every error call is stored. Debug calls are stored only while the
 * persisted debug-mode preference is on; that flag is cached in a static field after the first
 * read. Each stored row is prefixed with device and network details, and the table is trimmed
 * before each insert so it keeps about the newest 200 rows. saveErrorLog2File, checkHasErrorLog
 * and deleteErrorLog export, test or clear what saveErrorLog2DB writes.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.error.ErrorLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SeuLogUtil {
	/**
	 * Three-state cache for the debug preference: def_value means not yet read, true_value means
	 * on, and 0 means off.
	 */
	private final static int true_value = 1;
	private final static int def_value = -1;
	private static int debug = def_value;
	/**
	 * Row budget used by the trim query before each insert.
	 */
	private static final long MAX_LOG_LIMIT = 200;

	public static boolean isLogDebug(Context context) {
		// The preference is read only while the cache is unset; a null context falls back to the
		// application context.
		if (debug == def_value) {
			if (context == null) {
				context = SeuMobileUtil.getContext();
			}
			debug = PreferenceUtil.getInstance(context).queryPersistSysBoolean("CLIENT_IN_DEBUG_MODEL") ? true_value : 0;
		}
		return debug == true_value;
	}

	public static void setLogDebug(Context context, boolean isDebugger) {
		PreferenceUtil.getInstance(context).savePersistSys("CLIENT_IN_DEBUG_MODEL", isDebugger);
		// Resetting the cache, rather than setting it, makes the next isLogDebug call read the
		// saved value again.
		debug = def_value;
	}

	public static void debug(String tag, String message) {
		// Always written to logcat at error level. A null message becomes an empty string, and
		// saveErrorLog2DB then ignores it, so no database row is written.
		Log.e(tag, message != null ? message.toString() : "");
		if (isLogDebug(null)) {
			saveErrorLog2DB(SeuMobileUtil.getCurrentActivityClassPath() + " -- " + tag, message != null ? message.toString() : "", "0", "0");
		}
	}

	public static void debug(String tag, JSONObject jsonObject) {
		if (jsonObject == null) {
			// A null object is logged as an empty JSON object, "{}".
			jsonObject = new JSONObject();
		}
		debug(tag, jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString());
	}

	public static void debug(String tag, String messagePre, Throwable throwable) {
		if (throwable == null) {
			// A null throwable gives a message of messagePre followed by "null", because a bare
			// Throwable has no message.
			throwable = new Throwable();
		}
		String message = messagePre + throwable.getMessage();
		debug(tag, message);
	}

	public static void error(String tag, String msg) {
		// The stored module is the current activity class path joined to the tag, so an empty tag
		// leaves the path followed by a trailing dash.
		tag = SeuMobileUtil.getCurrentActivityClassPath() + "-" + tag;
		Log.e(tag, msg);
		saveErrorLog2DB(tag, msg, "0", "0");
	}

	public static void error(Throwable e) {
		// Turns the full stack trace into a string and stores it with an empty tag.
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		e.printStackTrace(pw);
		error("", writer.getBuffer().toString());
	}

	public static void error(String tag, String msg, Throwable e) {
		tag = SeuMobileUtil.getCurrentActivityClassPath() + "-" + tag;
		Log.e(tag, msg, e);
		saveErrorLog2DB(tag, msg, "0", "0");
	}

	public static void error(String tag, JSONObject jsonObject, Throwable error, Header[] headers, int statusCode) {
		// Headers are joined as name:value with no separator between them; for example, two
		// headers give "headers:A:1B:2".
		StringBuilder buffer = new StringBuilder();
		if (headers != null) {
			buffer.append("headers:");
			for (Header header : headers) {
				buffer.append(headerToString(header));
			}
		} else {
			buffer.append("header is null");
		}
		// Message layout: the JSON text or nothing, then the headers line, then stateCode and
		// errorMsg lines; a null error leaves errorMsg empty.
		String message = (jsonObject != null ?
				(jsonObject instanceof JSONObject ?
						NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString())
				: "") + "\n" + buffer.toString() + "\nstateCode:" + statusCode + "\nerrorMsg:" + (error != null ? error.getMessage() : "");
		SeuLogUtil.error("", message);
	}

	/**
	 * Stores one row per message with the current user id, phone model, SDK, CPU, network type, a
	 * millisecond timestamp and the fixed baseline "45"; appId and appVersionId are stored as
	 * given.
	 */
	public static void saveErrorLog2DB(String tag, String msg, String appId, String appVersionId) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		ErrorLog errorLog = new ErrorLog();
		errorLog.setUserId(SeuMobileUtil.getCurrentUserId());
		ConnectivityManager connectivityManager = (ConnectivityManager) SeuMobileUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, the network field reads "null" in the message.
		String network = networkInfo != null ? networkInfo.getTypeName() : null;
		msg = "||手机型号：" + SeuMobileUtil.getPhoneModel()
				+ "||手机SDK:" + SeuMobileUtil.getPhoneRelease()
				+ "||手机CPU架构:" + SeuMobileUtil.getPhoneCpu()
				+ "||网络状态：" + network
				+ "||异常内容：" + msg;
		errorLog.setMsg(msg);
		errorLog.setTimestamp(System.currentTimeMillis() + "");
		errorLog.setBaselineVersion("45");
		errorLog.setModule(tag);

		errorLog.setAppId(appId);
		errorLog.setAppVersionId(appVersionId);
		try {
			// Trims before inserting: with a current max id of 500, this deletes ids up to 300 and
			// keeps 301 to 500, so the table holds at most 201 rows after the insert.
			errorDao.executeRaw("delete from  t_m_errorlog where id <=(select max(id)-? from t_m_errorlog )", MAX_LOG_LIMIT + "");
			errorDao.create(errorLog);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every stored row, oldest id first, as one JSON array to errorLog.log under external
	 * storage, then zips that file into errorLog.zip beside it; nothing is written when the table
	 * is empty.
	 */
	public static void saveErrorLog2File(String appId) {
		JSONArray logs = new JSONArray();
		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		List<ErrorLog> errorLogs = null;
		try {
			errorLogs = errorDao.queryBuilder().orderBy("id", true).query();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		if (errorLogs != null && errorLogs.size() > 0) {
			for (ErrorLog errorLog : errorLogs) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userId", errorLog.getUserId() + "");
					jsonObject.put("baselineVersion", errorLog.getBaselineVersion());
					// Timestamps are stored as text and are written back out as a number.
					jsonObject.put("timestamp", Long.parseLong(errorLog.getTimestamp()));
					jsonObject.put("module", errorLog.getModule());
					jsonObject.put("msg", errorLog.getMsg());
					jsonObject.put("appId", errorLog.getAppId());
					jsonObject.put("appVersionId", errorLog.getAppVersionId());
				} catch (JSONException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				logs.put(jsonObject);
			}
			try {
				String path = FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.log";
				File file = new File(path);
				// The folder is created only when external storage is mounted; otherwise the write
				// below throws, and the catch logs the error.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File dir = file.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}
				String json = (logs instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(logs) : logs.toString());
				// Overwrites any earlier export instead of appending to it.
				FileOutputStream fout = new FileOutputStream(file);
				fout.write(json.getBytes());
				fout.close();

				ZipUtil.zip(path, FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.zip");
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
		}
	}

	/**
	 * True only when at least one row exists; a failed query is logged and reported as false.
	 */
	public static boolean checkHasErrorLog() {
		Context context = SeuMobileUtil.getContext();
		Dao<ErrorLog, Long> errorDao = null;
		try {
			errorDao = DBHelper.getInstance(context).getErrorDao();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		List<ErrorLog> list;
		try {
			list = errorDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return false;
		}
		return list != null && list.size() > 0;
	}

	/**
	 * Deletes both export files and every row, so checkHasErrorLog returns false afterwards until
	 * new entries are logged.
	 */
	public static void deleteErrorLog() {
		File logZiped = new File(FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.zip");
		File logUnziped = new File(FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.log");
		if (logZiped.exists()) {
			logZiped.delete();
		}
		if (logUnziped.exists()) {
			logUnziped.delete();
		}
		Context context = SeuMobileUtil.getContext();
		try {
			Dao<ErrorLog, Long> errorDao = DBHelper.getInstance(context).getErrorDao();
			errorDao.executeRaw("delete from t_m_errorlog ");
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}


	static String headerToString(Header header) {
		return header.getName() + ":" + header.getValue();
	}

}
