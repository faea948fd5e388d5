/*
 * Turns server JSON for an app into entity objects, and stores an app's component configuration in
 * the database. The parsers copy keys into setters inside one try block, so a missing required key
 * or a non-numeric string stops parsing at that point, and the partly filled entity is still
 * returned. analysisAppCom builds Component and MessageComponent lists and hands them to
 * insertToDb on a helper instance that holds the Context. insertToDb chooses full storage with
 * per-user arrangement rows or component-only storage, then updates the app row. Static flags on
 * ComponentConfigActivity and Urls are read and reset along the way, so call order matters.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.component.ComponentConfigActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MessageComponent;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.event.RefreshAddCardEvent;
import com.minonix.iportal.index.IndexDefaultFragment;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsers are static and need no instance; the only instance is built inside analysisAppCom so
 * that the private insert methods can reach a Context.
 */
@NBSInstrumented
public class JSONObjectUtil {

	/**
	 * Set by analysisAppCom right after construction and used by every private insert method to
	 * reach DBHelper and PreferenceUtil; an instance made any other way holds null here.
	 */
	private Context ctx;

	/**
	 * Fills a fresh CacheApp through analysisApp and returns it.
	 */
	public static CacheApp analysisCacheApp(JSONObject app) {
		return analysisApp(app, new CacheApp());
	}

	/**
	 * The cast succeeds because analysisApp returns the very object passed in, which here is a
	 * RecoApp.
	 */
	public static RecoApp analysisRecoApp(JSONObject app) {
		return (RecoApp) analysisApp(app, new RecoApp());
	}

	/**
	 * Same pattern as the RecoApp variant: the returned object is the RankApp created here.
	 */
	public static RankApp analysisRankApp(JSONObject app) {
		return (RankApp) analysisApp(app, new RankApp());
	}

	/**
	 * Copies one app's JSON into the given CacheApp and returns that same object. Keys read
	 * without a has() check are required, and a missing one throws JSONException, which the catch
	 * below logs. Keys guarded by has() are optional and leave the field as it was, except
	 * canEnter, closeBar and indexApp, which get explicit defaults.
	 */
	public static CacheApp analysisApp(JSONObject app, CacheApp cacheApp) {
		try {
			// An absent key or an empty string gives 0; otherwise the value's string form is
			// parsed, so both the number 1 and the string "1" give 1, while a non-numeric string
			// throws NumberFormatException and ends parsing.
			cacheApp.setHideActionbar((app.has("hideNavigationBar") && !"".equals(app.get("hideNavigationBar"))) ? Integer.parseInt(app.get("hideNavigationBar").toString()) : 0);
			cacheApp.setAppId(Long.parseLong(app.getString("id")));
			cacheApp.setAppName(app.getString("name"));
			cacheApp.setOrginAppId(Long.parseLong(app.getString("orginAppId")));
			cacheApp.setInstallMode(app.getString("installMode"));
			cacheApp.setType(Integer.parseInt(app.getString("type")));

			// Flags are stored as 1 or 0, and a missing key means 1. org.json's getBoolean accepts
			// a boolean or the strings "true" and "false".
			if(app.has("canEnter")) {
				cacheApp.setCanEnter(app.getBoolean("canEnter")?1:0);
			} else {
				cacheApp.setCanEnter(1);
			}

			if(app.has("closeBar")) {
				cacheApp.setCloseBar(app.getBoolean("closeBar")?1:0);
			} else {
				cacheApp.setCloseBar(1);
			}

			cacheApp.setIconUrl(app.getString("iconUrl"));
			// mainUrl may pack two URLs split at the first "|": "a|b|c" gives installUrl "a" and
			// mainUrl "b|c". Without a "|", the whole value becomes mainUrl and installUrl keeps
			// its earlier value.
			if (app.has("mainUrl")) {
				String url = app.getString("mainUrl");
				if (url != null && url.indexOf("|") != -1) {
					cacheApp.setInstallUrl(url.substring(0, url.indexOf("|")));
					cacheApp.setMainUrl(url.substring(url.indexOf("|") + 1, url.length()));
				} else {
					cacheApp.setMainUrl(url);
				}
			}
			// The JSON key installUrl fills externalUrl, a field separate from the installUrl
			// taken from mainUrl above.
			cacheApp.setExternalUrl(app.getString("installUrl"));
			cacheApp.setPushShowUrl(app.getString("pushShowUrl"));
			cacheApp.setPublishTime(Long.parseLong(app.getString("publishTime")));
			if (app.has("description")) {
				cacheApp.setDescription(app.getString("description").trim());
			}
			// The screenshots array is required. ["s1.png","s2.png"] builds ",s1.png,s2.png", and
			// substring(1) drops the leading comma to give "s1.png,s2.png". An empty array leaves
			// screenshots unset. A non-string element throws ClassCastException, which neither
			// catch clause handles, so it reaches the caller.
			JSONArray ps = app.getJSONArray("screenshots");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ps.length(); i++) {
				String p = (String) ps.get(i);
				sb.append("," + p);
			}
			if (sb.length() > 0)
				cacheApp.setScreenshots(sb.toString().substring(1));
			// The JSON value is a path appended to the Urls.URL_APP_STORE base.
			cacheApp.setDownloadUrl(Urls.URL_APP_STORE + app.getString("downloadUrl"));
			cacheApp.setInstallCount(Integer.parseInt(app.getString("installCount")));
			// The JSON key clickNum maps to clickCount.
			cacheApp.setClickCount(Integer.parseInt(app.getString("clickNum")));
			cacheApp.setAppCategoryId(Long.parseLong(app.getString("categoryId")));
			cacheApp.setAuthor(app.getString("author"));
			cacheApp.setAppSize(app.getString("apkSize"));
			cacheApp.setDeveloper(app.getString("developer"));
			cacheApp.setCompatibility(app.getString("compatibility"));
			cacheApp.setRankAmount(Integer.parseInt(app.getString("rankAmount")));
			cacheApp.setRankCount(Integer.parseInt(app.getString("rankCount")));
			if (app.has("version")) {
				cacheApp.setVersion(app.getString("version"));
			}
			cacheApp.setNewFunction(app.getString("newFunction"));
			// When an "auth" object follows, this value is overwritten by the authType inside it.
			cacheApp.setAuthType(Integer.parseInt(app.getString("authType")));
			if (app.has("indexApp")) {
				cacheApp.setIsIndexApp(Integer.parseInt(app.getString("indexApp")));
			}else{
				cacheApp.setIsIndexApp(0);
			}
			if (app.has("jsPermission")) {
				cacheApp.setJsPermission(app.getString("jsPermission"));
			}
			if(app.has("urlScope")){
				cacheApp.setUrlScope(app.getString("urlScope"));
			}
			// The auth object is optional. When it is present, each proxy field missing from it is
			// set to "", and authType is replaced by the inner value, or by 0 when the inner key
			// is absent.
			if(app.has("auth")){
				JSONObject auth = app.getJSONObject("auth");
				cacheApp.setProxyUrl(auth.has("url")?auth.getString("url"):"");
				cacheApp.setProxyEncoding(auth.has("encoding")?auth.getString("encoding"):"");
				cacheApp.setProxyMothod(auth.has("method")?auth.getString("method"):"");
				cacheApp.setAuthType(Integer.parseInt(auth.has("authType")?auth.getString("authType"):"0"));
				cacheApp.setProxyUserName(auth.has("username")?auth.getString("username"):"");
				cacheApp.setProxyPassword(auth.has("password")?auth.getString("password"):"");
				cacheApp.setPreLoginUrl(auth.has("preLoginUrl")?auth.getString("preLoginUrl"):"");
			}
			if(app.has("isTest")){
				cacheApp.setTest(app.getBoolean("isTest"));
			}
			if(app.has("testVersion")){
				// getJSONObject returns a JSONObject, so the stored value is that nested object
				// written out as JSON text.
				JSONObject testVersion = app.getJSONObject("testVersion");
				String testVersionStr = testVersion!=null?(!(testVersion instanceof JSONObject)?testVersion.toString():NBSJSONObjectInstrumentation.toString(testVersion)):"";
				cacheApp.setTestVersion(testVersionStr);
			}
			// These hide flags must be numeric, either as a number or a numeric string; an empty
			// string throws NumberFormatException.
			if(app.has("hideStatusBar")){
				cacheApp.setHideStatusBar(Integer.parseInt(app.getString("hideStatusBar")));
			}
			if(app.has("hideCloseButton")){
				cacheApp.setHideCloseButton(Integer.parseInt((app.getString("hideCloseButton"))));
			}
			if(app.has("hideBackButton")){
				cacheApp.setHideBackButton(Integer.parseInt((app.getString("hideBackButton"))));
			}
			if(app.has("title")){
				cacheApp.setTitle(app.getString("title"));
			}
			if(app.has("rightButton")){
				cacheApp.setRightButtonType(app.getString("rightButton"));
			}
			if(app.has("injectJs")){
				cacheApp.setInjectJs(app.getString("injectJs"));
			}
			if(app.has("orientation")){
				cacheApp.setOrientation(app.getString("orientation"));
			}
			// The key appName carries the package name; the display name comes from "name" above.
			if(app.has("appName")){
				cacheApp.setPackageName(app.getString("appName"));
			}
			if(app.has("permissions")){
				cacheApp.setPermissions(app.getString("permissions"));
			}
			if(app.has("building")){
				cacheApp.setBuilding(app.getBoolean("building"));
			}
			if(app.has("forenotice")){
				cacheApp.setForenotice(app.getString("forenotice"));
			}
			if (app.has("recommend")) {
				cacheApp.setRecommend(app.getBoolean("recommend"));
			}
			if (app.has("top")) {
				cacheApp.setTop(app.getBoolean("top"));
			}
			if (app.has("navBarColor")) {
				cacheApp.setNavBarColor(app.getString("navBarColor"));
			}
			// getInt accepts either a JSON number or a numeric string, and throws JSONException
			// otherwise.
			if (app.has("sort")) {
				cacheApp.setSort(app.getInt("sort"));
			}
			if (app.has("indexSort")) {
				cacheApp.setIndexSort(app.getInt("indexSort"));
			}
			//有证书的描述指纹证书也处理
			if(app.has("certSHA1")){
				cacheApp.setCertSHA1(app.getString("certSHA1"));
			}
			if(app.has("transactionCountUrl")){
				cacheApp.setTransactionCountUrl(app.getString("transactionCountUrl"));
			}
			// The ids are wrapped in commas so that each id, first and last included, sits between
			// two commas: "3,5" becomes ",3,5,". A value already starting with "," is stored
			// unchanged, even if it does not end with one.
			if (app.has("categoryIds")) {
				String categoryIds = app.getString("categoryIds");
				if (!categoryIds.startsWith(",")) {
					categoryIds = "," + categoryIds + ",";
				}
				cacheApp.setCategoryIds(categoryIds);
			}
			//是否固定在首页
			if(app.has("fixed")){
				cacheApp.setFixed(Integer.parseInt(app.getString("fixed")));
			}

		} catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
			SeuLogUtil.error(numberFormatException);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		// The object is returned even after an exception, holding every field set before the
		// failing key.
		return cacheApp;
	}

	/**
	 * Maps the same keys into a new UpdateApp, using setId and setName, and adds the required
	 * oldAppId. It reads none of indexApp, jsPermission, urlScope, auth, isTest, testVersion,
	 * building, forenotice, recommend, top, sort, indexSort or fixed.
	 */
	public static UpdateApp analysisUpdateApp(JSONObject app) {
		UpdateApp updateApp = new UpdateApp();
		try {
			updateApp.setHideActionbar((app.has("hideNavigationBar") && !"".equals(app.get("hideNavigationBar"))) ? Integer.parseInt(app.get("hideNavigationBar").toString()) : 0);
			updateApp.setId(Long.parseLong(app.getString("id")));
			updateApp.setName(app.getString("name"));
			updateApp.setOrginAppId(Long.parseLong(app.getString("orginAppId")));
			// oldAppId is required; if it is missing or not numeric, every field after it stays
			// unset.
			updateApp.setOldAppId(Long.parseLong(app.getString("oldAppId")));
			updateApp.setInstallMode(app.getString("installMode"));
			if (app.has("mainUrl")) {
				String url = app.getString("mainUrl");
				if (url != null && url.indexOf("|") != -1) {
					updateApp.setInstallUrl(url.substring(0, url.indexOf("|")));
					updateApp.setMainUrl(url.substring(url.indexOf("|") + 1,
							url.length()));
				} else
					updateApp.setMainUrl(url);
			}
			updateApp.setExternalUrl(app.getString("installUrl"));
			updateApp.setType(Integer.parseInt(app.getString("type")));
			updateApp.setIconUrl(app.getString("iconUrl"));
			updateApp.setPushShowUrl(app.getString("pushShowUrl"));
			updateApp.setPublishTime(Long.parseLong(app.getString("publishTime")));
			if (app.has("description")) {
				updateApp.setDescription(app.getString("description").trim());
			}

			if(app.has("canEnter")) {
				updateApp.setCanEnter(app.getBoolean("canEnter")?1:0);
			} else {
				updateApp.setCanEnter(1);
			}

			if(app.has("closeBar")) {
				updateApp.setCloseBar(app.getBoolean("closeBar")?1:0);
			} else {
				updateApp.setCloseBar(1);
			}

			JSONArray ps = app.getJSONArray("screenshots");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ps.length(); i++) {
				String p = (String) ps.get(i);
				sb.append("," + p);
			}
			if (sb.length() > 0)
				updateApp.setScreenshots(sb.toString().substring(1));
			updateApp.setDownloadUrl(Urls.URL_APP_STORE + app.getString("downloadUrl"));
			updateApp.setInstallCount(Integer.parseInt(app.getString("installCount")));
			updateApp.setClickCount(Integer.parseInt(app.getString("clickNum")));
			updateApp.setAppCategoryId(Long.parseLong(app.getString("categoryId")));
			updateApp.setAuthor(app.getString("author"));
			updateApp.setAppSize(app.getString("apkSize"));
			updateApp.setDeveloper(app.getString("developer"));
			updateApp.setCompatibility(app.getString("compatibility"));
			updateApp.setRankAmount(Integer.parseInt(app.getString("rankAmount")));
			updateApp.setRankCount(Integer.parseInt(app.getString("rankCount")));
			if (app.has("version")) {
				updateApp.setVersion(app.getString("version"));
			}
			updateApp.setNewFunction(app.getString("newFunction"));
			updateApp.setAuthType(Integer.parseInt(app.getString("authType")));
			if(app.has("hideStatusBar")){
				updateApp.setHideStatusBar(Integer.parseInt(app.getString("hideStatusBar")));
			}
			if(app.has("hideCloseButton")){
				updateApp.setHideCloseButton(Integer.parseInt((app.getString("hideCloseButton"))));
			}
			if(app.has("hideBackButton")){
				updateApp.setHideBackButton(Integer.parseInt((app.getString("hideBackButton"))));
			}
			if(app.has("title")){
				updateApp.setTitle(app.getString("title"));
			}
			if(app.has("rightButton")){
				updateApp.setRightButtonType(app.getString("rightButton"));
			}
			if(app.has("injectJs")){
				updateApp.setInjectJs(app.getString("injectJs"));
			}
			if(app.has("orientation")){
				updateApp.setOrientation(app.getString("orientation"));
			}
			if(app.has("appName")){
				updateApp.setPackageName(app.getString("appName"));
			}
			if(app.has("permissions")){
				updateApp.setPermissions(app.getString("permissions"));
			}
			if(app.has("certSHA1")){
				updateApp.setCertSHA1(app.getString("certSHA1"));
			}
			if (app.has("navBarColor")) {
				updateApp.setNavBarColor(app.getString("navBarColor"));
			}
			if(app.has("transactionCountUrl")){
				updateApp.setTransactionCountUrl(app.getString("transactionCountUrl"));
			}
			if (app.has("categoryIds")) {
				String categoryIds = app.getString("categoryIds");
				if (!categoryIds.startsWith(",")) {
					categoryIds = "," + categoryIds + ",";
				}
				updateApp.setCategoryIds(categoryIds);
			}
		} catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
			SeuLogUtil.error(numberFormatException);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return updateApp;
	}

	/**
	 * Same mapping as analysisApp into the given CacheApp, except that hideNavigationBar, certSHA1
	 * and transactionCountUrl are not read, so those fields keep whatever the object already held.
	 */
	public static CacheApp setApp(JSONObject app, CacheApp cacheApp) {
		try{
			cacheApp.setAppId(Long.parseLong(app.getString("id")));
			cacheApp.setAppName(app.getString("name"));
			cacheApp.setOrginAppId(Long.parseLong(app.getString("orginAppId")));
			cacheApp.setInstallMode(app.getString("installMode"));
			if (app.has("mainUrl")) {
				String url = app.getString("mainUrl");
				if (url != null && url.indexOf("|") != -1) {
					cacheApp.setInstallUrl(url.substring(0, url.indexOf("|")));
					cacheApp.setMainUrl(url.substring(url.indexOf("|") + 1,
							url.length()));
				} else
					cacheApp.setMainUrl(url);
			}
			cacheApp.setExternalUrl(app.getString("installUrl"));
			cacheApp.setType(Integer.parseInt(app.getString("type")));
			cacheApp.setIconUrl(app.getString("iconUrl"));
			cacheApp.setPushShowUrl(app.getString("pushShowUrl"));
			cacheApp.setPublishTime(Long.parseLong(app.getString("publishTime")));
			if (app.has("description")) {
				cacheApp.setDescription(app.getString("description").trim());
			}

			if(app.has("canEnter")) {
				cacheApp.setCanEnter(app.getBoolean("canEnter")?1:0);
			} else {
				cacheApp.setCanEnter(1);
			}

			if(app.has("closeBar")) {
				cacheApp.setCloseBar(app.getBoolean("closeBar")?1:0);
			} else {
				cacheApp.setCloseBar(1);
			}

			JSONArray ps = app.getJSONArray("screenshots");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ps.length(); i++) {
				String p = (String) ps.get(i);
				sb.append("," + p);
			}
			if (sb.length() > 0)
				cacheApp.setScreenshots(sb.toString().substring(1));
			cacheApp.setDownloadUrl(Urls.URL_APP_STORE + app.getString("downloadUrl"));
			cacheApp.setInstallCount(Integer.parseInt(app.getString("installCount")));
			cacheApp.setClickCount(Integer.parseInt(app.getString("clickNum")));
			cacheApp.setAppCategoryId(Long.parseLong(app.getString("categoryId")));
			cacheApp.setAuthor(app.getString("author"));
			cacheApp.setAppSize(app.getString("apkSize"));
			cacheApp.setDeveloper(app.getString("developer"));
			cacheApp.setCompatibility(app.getString("compatibility"));
			cacheApp.setRankAmount(Integer.parseInt(app.getString("rankAmount")));
			cacheApp.setRankCount(Integer.parseInt(app.getString("rankCount")));
			if (app.has("version")) {
				cacheApp.setVersion(app.getString("version"));
			}
			cacheApp.setNewFunction(app.getString("newFunction"));
			cacheApp.setAuthType(Integer.parseInt(app.getString("authType")));
			if (app.has("indexApp")) {
				cacheApp.setIsIndexApp(Integer.parseInt(app.getString("indexApp")));
			}else{
				cacheApp.setIsIndexApp(0);
			}
			if (app.has("jsPermission")) {
				cacheApp.setJsPermission(app.getString("jsPermission"));
			}
			if(app.has("urlScope")){
				cacheApp.setUrlScope(app.getString("urlScope"));
			}
			if(app.has("auth")){
				JSONObject auth = app.getJSONObject("auth");
				cacheApp.setProxyUrl(auth.has("url")?auth.getString("url"):"");
				cacheApp.setProxyEncoding(auth.has("encoding")?auth.getString("encoding"):"");
				cacheApp.setProxyMothod(auth.has("method")?auth.getString("method"):"");
				cacheApp.setAuthType(Integer.parseInt(auth.has("authType")?auth.getString("authType"):"0"));
				cacheApp.setProxyUserName(auth.has("username")?auth.getString("username"):"");
				cacheApp.setProxyPassword(auth.has("password")?auth.getString("password"):"");
				cacheApp.setPreLoginUrl(auth.has("preLoginUrl")?auth.getString("preLoginUrl"):"");
			}
			if(app.has("isTest")){
				cacheApp.setTest(app.getBoolean("isTest"));
			}
			if(app.has("testVersion")){
				JSONObject testVersion = app.getJSONObject("testVersion");
				String testVersionStr = testVersion!=null?(!(testVersion instanceof JSONObject)?testVersion.toString():NBSJSONObjectInstrumentation.toString(testVersion)):"";
				cacheApp.setTestVersion(testVersionStr);
			}
			if(app.has("hideStatusBar")){
				cacheApp.setHideStatusBar(Integer.parseInt(app.getString("hideStatusBar")));
			}
			if(app.has("hideCloseButton")){
				cacheApp.setHideCloseButton(Integer.parseInt((app.getString("hideCloseButton"))));
			}
			if (app.has("navBarColor")) {
				cacheApp.setNavBarColor(app.getString("navBarColor"));
			}
			if(app.has("hideBackButton")){
				cacheApp.setHideBackButton(Integer.parseInt((app.getString("hideBackButton"))));
			}
			if(app.has("title")){
				cacheApp.setTitle(app.getString("title"));
			}
			if(app.has("rightButton")){
				cacheApp.setRightButtonType(app.getString("rightButton"));
			}
			if(app.has("injectJs")){
				cacheApp.setInjectJs(app.getString("injectJs"));
			}
			if(app.has("orientation")){
				cacheApp.setOrientation(app.getString("orientation"));
			}
			if(app.has("appName")){
				cacheApp.setPackageName(app.getString("appName"));
			}
			if(app.has("permissions")){
				cacheApp.setPermissions(app.getString("permissions"));
			}
			if(app.has("building")){
				cacheApp.setBuilding(app.getBoolean("building"));
			}
			if(app.has("forenotice")){
				cacheApp.setForenotice(app.getString("forenotice"));
			}
			if (app.has("recommend")) {
				cacheApp.setRecommend(app.getBoolean("recommend"));
			}
			if (app.has("top")) {
				cacheApp.setTop(app.getBoolean("top"));
			}
			if (app.has("sort")) {
				cacheApp.setSort(app.getInt("sort"));
			}
			if (app.has("indexSort")) {
				cacheApp.setIndexSort(app.getInt("indexSort"));
			}

			if (app.has("categoryIds")) {
				String categoryIds = app.getString("categoryIds");
				if (!categoryIds.startsWith(",")) {
					categoryIds = "," + categoryIds + ",";
				}
				cacheApp.setCategoryIds(categoryIds);
			}
			//是否固定在首页
			if(app.has("fixed")){
				cacheApp.setFixed(Integer.parseInt(app.getString("fixed")));
			}
		}catch (NumberFormatException numberFormatException) {
			numberFormatException.printStackTrace();
			SeuLogUtil.error(numberFormatException);
		} catch (JSONException e) {
			e.printStackTrace();  
			SeuLogUtil.error(e);
		} 
		return cacheApp;
	}
	
	/**
	 * Parses an app's component configuration and stores it. When data is null, the JSON text
	 * saved on the app is parsed instead, and the method returns without doing anything if that is
	 * null too. App fields are changed in memory first, then the required widget and
	 * messageComponent arrays are parsed. Any exception is caught and logged, and if it happens
	 * before insertToDb runs, nothing is written.
	 */
	public static void analysisAppCom(Context context,IportalApp app,JSONObject data){
		// A throwaway instance carries the Context to the private insert methods.
		JSONObjectUtil util = new JSONObjectUtil();
		util.ctx = context;
		// Looked up before parsing; it is the base folder for the file URLs of local-HTML
		// components.
		String appDirectory = SettingManager.getSettingsManager(util.ctx).getAppDirectory(app.getOrginAppId());
		try {
			if (data == null) {
				if (app.getJson() == null) {
					return;
				} else {
					data = new JSONObject(app.getJson());
				}
			}

			if (data.has("hideStatusBar")) {
				app.setHideStatusBar(Integer.parseInt(data.getString("hideStatusBar")));
			}
			if (data.has("hideCloseButton")) {
				app.setHideCloseButton(Integer.parseInt((data.getString("hideCloseButton"))));
			}
			if (data.has("hideBackButton")) {
				app.setHideBackButton(Integer.parseInt((data.getString("hideBackButton"))));
			}
			if (data.has("title")) {
				app.setTitle(data.getString("title"));
			}
			if (data.has("rightButton")) {
				app.setRightButtonType(data.getString("rightButton"));
			}
			if (data.has("injectJs")) {
				app.setInjectJs(data.getString("injectJs"));
			}
			if (data.has("orientation")) {
				app.setOrientation(data.getString("orientation"));
			}
			if (data.has("transactionCountUrl")) {
				app.setTransactionCountUrl(data.getString("transactionCountUrl"));
			}
			if (data.has("navBarColor")) {
				app.setNavBarColor(data.getString("navBarColor"));
			}

			// widget is required. If it is missing, the method ends here with the app fields above
			// changed in memory but nothing saved.
			JSONArray components = data.getJSONArray("widget");
			//解析导航栏显隐
			if (data.has("hideNavigationBar")) {
				// Unlike analysisApp, an empty string here throws NumberFormatException, which the
				// outer catch handles.
				app.setHideActionbar(Integer.parseInt(data.get("hideNavigationBar").toString()));
			}
			List<Component> appComponents = new ArrayList<Component>();
			for (int i = 0; i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				Component com = new Component();
				com.setComId(Long.parseLong(component.getString("id")));
				com.setName(component.getString("name"));
				com.setType(Integer.parseInt(component.getString("type")));
				if (component.has("fixed"))
					com.setFixed(Integer.parseInt(component.getString("fixed")));
				com.setIconUrl(component.getString("iconUrl"));
				// height is a required key; an empty string gives height 0.
				String height = "0";
				if (component.getString("height") != null && !component.getString("height").equals("")) {
					height = component.getString("height");
				}
				com.setHeight(Integer.parseInt(height));
				if (com.getType() == Component.Component_LocalHtmlType) {
					//如果以"/"开头，则代表绝对路径
					if (component.getString("entrance").startsWith("/")) {
						com.setMainUrl("file:///" + appDirectory + "/www" + component.getString("entrance"));
						Log.e("component", "component.getMainUrl" + com.getMainUrl());
					} else {
						com.setMainUrl("file:///" + appDirectory + "/www/" + component.getString("entrance"));
						Log.e("component", "component.getMainUrl2" + com.getMainUrl());
					}
				} else
					com.setMainUrl(component.getString("entrance"));
				com.setVerticalToutchEvent(Boolean.parseBoolean(component.getString("verticalTouchEvent")));
				// The component takes the app's origin id and name, and its icon is replaced by
				// the app's icon, overwriting the iconUrl read from the component JSON.
				com.setAppId(app.getOrginAppId());
				com.setAppName(app.getAppName());
				com.setIconUrl(app.getIconUrl());
				// While ComponentConfigActivity.isStartCompont is set, only the component named
				// ComponentConfigActivity.ComponetName gets state 1 and the rest get 0. Otherwise
				// the "index" key gives the state, defaulting to 1. The flag is cleared after the
				// loop, so an exception before then leaves it set for the next call.
				if (ComponentConfigActivity.isStartCompont) {
					//如果正在开关变更，将停留在组件页面的组件设置state为1，其他组件设置state为0
					String nameStr = component.getString("name");
					if (ComponentConfigActivity.ComponetName.equals(nameStr)) {
						com.setState(1);
					} else {
						com.setState(0);
					}
				} else if (component.has("index")) {
					com.setState(Integer.parseInt(component.getString("index")));
				} else {
					com.setState(1);
				}

				// A server sort is shifted by 100, so "3" becomes 103. Without one, the sort
				// stored for a same-named component of this app is reused. If stored rows exist
				// but none shares the name, no sort is set here.
				if (component.has("sort")) {
					com.setSort(Integer.parseInt(component.getString("sort")) + 100);
					SeuLogUtil.error("devsort", "analysisAppCom: 有sort");
				} else {
					SeuLogUtil.error("devsort", "analysisAppCom: 没sort");
					SeuLogUtil.error("devsort", "analysisAppCom: orginAppId-->" + app.getOrginAppId());
					List<Component> list = DBQueryUtil.list("select c.* from tbl_Component c where c.appId = ?", Component.class, String.valueOf(app.getOrginAppId()));
					SeuLogUtil.error("devsort", "analysisAppCom: list 是否为空-->" + (list == null));
					if (list != null && list.size() > 0) {
						SeuLogUtil.error("devsort", "analysisAppCom: list size-->" + list.size());
						for (Component oldCom : list) {
							if (component.getString("name").equals(oldCom.getName())) {
								com.setSort(oldCom.getSort());
								SeuLogUtil.error("devsort", "analysisAppCom: 设置了");
								break;
							}
						}
					} else {//都没有取最大
						// With no stored rows for the app, the sort goes after the current
						// maximum. With queryMaxSort() at 20, the component at i = 2 gets 27.
						com.setSort(AppOperationUtil.queryMaxSort() + i + 5);
						SeuLogUtil.error("devsort", "analysisAppCom: 无sort且无数据");
					}
				}
				SeuLogUtil.error("devsort", "analysisAppCom: sort-->" + com.getSort());
				//首页固定值
				if (com.getComId() == 1) {
					com.setSort(-20);
				}
				if (Urls.TargetType == ConfigConstant.ClientType_usts && com.getAppName().equals("我的流程")) {
					com.setSort(-15);
				}
				appComponents.add(com);
			}
			//还原组件开关值
			ComponentConfigActivity.isStartCompont = false;


			// messageComponent is also required. If it is missing, the outer catch ends the method
			// before anything, components included, is written.
			JSONArray msgComponent = data.getJSONArray("messageComponent");
			List<MessageComponent> msgComponents = new ArrayList<MessageComponent>();
			for (int i = 0; i < msgComponent.length(); i++) {
				JSONObject component = msgComponent.getJSONObject(i);
				MessageComponent com = new MessageComponent();
				// Each parse gives new random ids. In the paths that store message components,
				// insertToDb first deletes the app's old message rows, so earlier ids do not
				// linger.
				com.setId(RandomUtils.nextLong());//设置随机id
				com.setBizType(component.getString("bizType"));
				com.setType(Integer.parseInt(component.getString("type")));
				com.setAppId(app.getOrginAppId());
				com.setAppPackageName(app.getPackageName());
				// orientation defaults to "portrait" when the component omits it.
				com.setOrientation(component.has("orientation") ? component.getString("orientation") : "portrait");
				if (com.getType() == MessageComponent.MessageComponent_LocalHtmlType) {
					//如果以"/"开头，则代表绝对路径
					if (component.getString("entrance").startsWith("/")) {
						com.setEntrance("file:///" + appDirectory + "/www" + component.getString("entrance"));
					} else {
						com.setEntrance("file:///" + appDirectory + "/www/" + component.getString("entrance"));
					}
				} else
					com.setEntrance(component.getString("entrance"));
				// An absent hideNavigationBar gives 0, as in analysisApp.
				com.setHideActionbar(data.has("hideNavigationBar") ? Integer.parseInt(data.get("hideNavigationBar").toString()) : 0);
				msgComponents.add(com);
			}


			// These app fields are changed only in memory here; insertToDb persists them through
			// the app's DAO update at its end.
			if (data.has("jsPermission")) {
				app.setJsPermission(data.getString("jsPermission"));
			}
			if (data.has("urlScope")) {
				app.setUrlScope(data.getString("urlScope"));
			}
			if (data.has("auth")) {
				JSONObject auth = data.getJSONObject("auth");
				app.setProxyUrl(auth.has("url") ? auth.getString("url") : "");
				app.setProxyEncoding(auth.has("encoding") ? auth.getString("encoding") : "");
				app.setProxyMothod(auth.has("method") ? auth.getString("method") : "");
				app.setAuthType(Integer.parseInt(auth.has("authType") ? auth.getString("authType") : "0"));
				app.setProxyUserName(auth.has("username") ? auth.getString("username") : "");
				app.setProxyPassword(auth.has("password") ? auth.getString("password") : "");
				app.setPreLoginUrl(auth.has("preLoginUrl") ? auth.getString("preLoginUrl") : "");
			}
			if (data.has("certSHA1")) {
				app.setCertSHA1(data.getString("certSHA1"));
			}
			if (data.has("categoryIds")) {
				String categoryIds = data.getString("categoryIds");
				if (!categoryIds.startsWith(",")) {
					categoryIds = "," + categoryIds + ",";
				}
				app.setCategoryIds(categoryIds);
			}

			util.insertToDb(appComponents, msgComponents, app);

		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * When logged in, only components are stored (insertOnlyComponentDB) if Urls.SetCommponet is
	 * not SetCommponet_Need, the isUsedDefaultApp preference is true and
	 * IndexDefaultFragment.isNotFirst is false. Otherwise the full path runs: insertComponentDB,
	 * then the app's message rows are replaced. When anonymous, the same flags apply, but the test
	 * is whether the anonyHasDefaultApp preference equals "1". In every branch the app row is then
	 * updated.
	 */
	private void insertToDb(List<Component> appComponents, List<MessageComponent> msgComponents, IportalApp app) {
		try {
			Dao<MessageComponent, Long> dao = DBHelper.getInstance(ctx).getMsgComponentDao();
			Dao<CacheApp, Long> cacheAppDao = DBHelper.getInstance(ctx).getCacheAppDao();
			Dao<MicroApp, Long> microAppDao = DBHelper.getInstance(ctx).getMicroAppDao();
			Log.e("dev test", "compontes 开关值：" + Urls.SetCommponet + "AppSetCom:" + Urls.AppSetCom);
			if (SeuMobileUtil.getCurrentUser() != null) {
				boolean hasDefaultApp = PreferenceUtil.getInstance(ctx).queryPersistSysBooleanHasUser("isUsedDefaultApp");
				if (Urls.SetCommponet != ConfigConstant.SetCommponet_Need && hasDefaultApp && !IndexDefaultFragment.isNotFirst) {
					//只存储组件信息，不处理组件编排和消息组件
					Log.e("devcard", "卡片塞值成功2：" + app.getAppName());
					insertOnlyComponentDB(appComponents, app);
				} else {
					Log.e("devcard", "卡片塞值成功1：" + app.getAppName());
					insertComponentDB(appComponents, app);
					// Old message rows for the app are removed before the new ones are inserted,
					// so components dropped from the server config disappear.
					dao.executeRaw("delete from t_m_msgcomponent where appId=?", app.getOrginAppId() + "");
					insertMsgComponentDB(msgComponents, dao);
				}
			} else {//未登录状态
				String anonyHasDefaultApp = PreferenceUtil.getInstance(ctx).queryPersistSysString("anonyHasDefaultApp");
				if (Urls.SetCommponet != ConfigConstant.SetCommponet_Need && !IndexDefaultFragment.isNotFirst) {
					// A null preference, or any value other than "1", takes the full-storage
					// branch.
					if (anonyHasDefaultApp != null && anonyHasDefaultApp.equals("1")) {
						//只存储组件信息，不处理组件编排和消息组件
						insertOnlyComponentDB(appComponents, app);
					} else {
						insertComponentDB(appComponents, app);
						dao.executeRaw("delete from t_m_msgcomponent where appId=?", app.getOrginAppId() + "");
						insertMsgComponentDB(msgComponents, dao);
					}
				} else {
					insertComponentDB(appComponents, app);
					dao.executeRaw("delete from t_m_msgcomponent where appId=?", app.getOrginAppId() + "");
					insertMsgComponentDB(msgComponents, dao);
				}
			}
			// The app is treated as a CacheApp or a MicroApp by its runtime type; any other
			// IportalApp raises ClassCastException, which the catch below logs.
			if (app instanceof CacheApp) {
				cacheAppDao.update((CacheApp) app);
			} else {
				microAppDao.update((MicroApp) app);
			}

		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 存储组件信息及组件编排信息
	 *
	 * @param appComponents
	 * @param app
	 * @throws Exception
	 */
	private void insertComponentDB(List<Component> appComponents, IportalApp app) throws Exception {
		// Compares the app's stored components with the new list through isChange. When they
		// differ, the app's component rows are deleted, arrangement rows of components that
		// vanished by name are removed, and each new component is written and its per-user
		// arrangement moved or created. When nothing changed, each component is rewritten and
		// createUserCom is called for it. In both cases RefreshAddCardEvent(1) is posted.
		Dao<Component, Long> componentDao = DBHelper.getInstance(ctx).getComponentDao();
		Dao<UserComponent, String> userComponentDao = DBHelper.getInstance(ctx).getUserComDao();
		// Read before the delete below; it is the only source of the old ids and names used for
		// matching.
		List<Component> oldComponents = componentDao.queryForEq("appId", app.getOrginAppId() + "");
		if (isChange(oldComponents, appComponents)) {
			//组件有变化，删除所有组件，重新添加
			componentDao.executeRaw("delete from tbl_Component where appId=?", app.getOrginAppId() + "");
			LongSparseArray<Long> userIds = AppOperationUtil.queryUser(app.getOrginAppId());
			// Keys are user ids, and the values are not read here. The current user is added so
			// that it is always covered, even with no existing arrangement rows.
			userIds.put(SeuMobileUtil.getCurrentUserId(), 0L);
			// Matching is by name, not id, so a component renamed on the server counts as removed
			// and its arrangement rows are deleted.
			for (Component oldCom : oldComponents) {
				boolean isExistCom = false;
				for (Component newCom : appComponents) {
					if (oldCom.getName().equals(newCom.getName())) {
						isExistCom = true;
					}
				}
				//不存在 修改组件编排(删除已有组件)
				if (!isExistCom) {
					componentDao.executeRaw("delete from tbl_ComponentUser where componentId=?", oldCom.getComId() + "");
				}
			}
			for (Component appCom : appComponents) {
				Component oldComponent = null;//获取旧的组件，方便之后获取旧组件id
				// If names repeat among the stored components, the last match wins.
				for (Component oldCom : oldComponents) {
					if (oldCom.getName().equals(appCom.getName())) {
						oldComponent = oldCom;
					}
				}

				//更新旧组件表数据
				componentDao.createOrUpdate(appCom);
				// For each user, the arrangement is looked up by "userId_oldComId", for example
				// "42_7". If none exists, one is built from the new component. If one exists, it
				// is deleted and re-created with the new component id and the server's sort.
				if (oldComponent != null) {
					for (int i = 0; i < userIds.size(); i++) {
						//存在 修改组件编排
						UserComponent userCom = userComponentDao.queryForId(userIds.keyAt(i) + "_" + oldComponent.getComId());
						if (userCom == null) {
							//旧组件无编排,按新组件添加组件编排
							UserComponent userComponent = new UserComponent(appCom);
							AppOperationUtil.createUserCom(userComponent);
						} else {
							userComponentDao.delete(userCom);
							userCom.setComponentId(appCom.getComId());//设置新组件id
							//顺序采用后台的设置
							userCom.setSort(appCom.getSort());
							//删除旧的组件编排，生成新的组件编排
							AppOperationUtil.createUserCom(userCom);

						}
					}
				} else {
					//不存在 插入
					for (int i = 0; i < userIds.size(); i++) {
						Long userId = userIds.keyAt(i);
						UserComponent userCom = userComponentDao.queryForId(userId + "_" + appCom.getComId());
						// Only users without a row keyed "userId_newComId" get one. For users
						// other than the current one, fixed is 0 and sort is the current maximum
						// plus 1, so a maximum of 30 gives 31.
						if (userCom == null) {
							//组件不存在,添加组件编排
							userCom = new UserComponent(appCom, userId);
							//如果不是当前用户,设置顺序为目前最大顺序+1
							if (userId != SeuMobileUtil.getCurrentUserId()) {
								int max = AppOperationUtil.queryMaxSort();
								userCom.setFixed(0);
								userCom.setSort(max + 1);
							}
							AppOperationUtil.createUserCom(userCom);
						}
					}
				}
			}
		} else {
			//没有变化，则组件信息更新
			for (Component com : appComponents) {
				componentDao.createOrUpdate(com);
				UserComponent userCom = new UserComponent(com);
				AppOperationUtil.createUserCom(userCom);
			}
		}
		//发送事件更新数据
		RefreshAddCardEvent e = new RefreshAddCardEvent(1);
		EventBus.getDefault().post(e);
		// Leaving the config screen's request flag on would send later calls down the full-storage
		// path again; this sets it to SetCommponet_NotNeed once a save has run from that screen.
		if (ComponentConfigActivity.isComConfigActivity) {
			Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
		}
	}

	/**
	 * 组件有变化时只存储组件信息，不处理组件编排
	 *
	 * @param appComponents
	 * @param app
	 * @throws Exception
	 */
	private void insertOnlyComponentDB(List<Component> appComponents, IportalApp app) throws Exception {
		// Uses the same change detection and deletions as insertComponentDB but writes only
		// Component rows. When the set is unchanged, nothing is written, and no refresh event is
		// posted on either branch.
		Dao<Component, Long> componentDao = DBHelper.getInstance(ctx).getComponentDao();
		List<Component> oldComponents = componentDao.queryForEq("appId", app.getOrginAppId() + "");
		if (isChange(oldComponents, appComponents)) {
			//组件有变化，删除所有组件，重新添加
			componentDao.executeRaw("delete from tbl_Component where appId=?", app.getOrginAppId() + "");
			LongSparseArray<Long> userIds = AppOperationUtil.queryUser(app.getOrginAppId());
			userIds.put(SeuMobileUtil.getCurrentUserId(), 0L);
			for (Component oldCom : oldComponents) {
				boolean isExistCom = false;
				for (Component newCom : appComponents) {
					if (oldCom.getName().equals(newCom.getName())) {
						isExistCom = true;
					}
				}
				//不存在 修改组件编排(删除已有组件)
				if (!isExistCom) {
					componentDao.executeRaw("delete from tbl_ComponentUser where componentId=?", oldCom.getComId() + "");
				}
			}
			for (Component appCom : appComponents) {
				Component oldComponent = null;
				for (Component oldCom : oldComponents) {
					if (oldCom.getName().equals(appCom.getName())) {
						oldComponent = oldCom;
					}
				}
				componentDao.createOrUpdate(appCom);

			}
		}
	}

	/**
	 * Each message component is written with createOrUpdate, keyed by its random id.
	 */
	private void insertMsgComponentDB(List<MessageComponent> msgComponents, Dao<MessageComponent, Long> dao) throws Exception {
		for (MessageComponent com : msgComponents) {
			dao.createOrUpdate(com);
		}
	}

	/**
	 * Reports a change when the sizes differ, or when any old component is not found in the new
	 * list by Component.equals. Only old-in-new is checked, so with equal sizes, [A, A] against
	 * [A, B] reports no change.
	 */
	private static boolean isChange(List<Component> oldCom, List<Component> newCom) {
		if (oldCom.size() != newCom.size()) {
			return true;
		}

		for (Component os : oldCom) {
			if (!newCom.contains(os)) {
				return true;
			}
		}

		return false;
	}
}
