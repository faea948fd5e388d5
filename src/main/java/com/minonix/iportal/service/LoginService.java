/*
 * Signs the user in to the unified authentication server and keeps that session fresh by sharing
 * its cookies between the async HTTP client and the WebView cookie manager. doLogin posts the
 * credentials asynchronously, parses the JSON cookie list in the ssoCookie response header with
 * parseCookie, installs the cookies through setCookies, then calls enableAuth. checkAuth answers
 * from the in-memory auth flag until its validity window ends. After that it re-logs in on a
 * background thread through tryLoginWithSerial, which replays the stored name, password and device
 * serial over a blocking client that shares the async client's cookie store.
 */
package com.minonix.iportal.service;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {
	/**
	 * Created eagerly and reached through getInstance; the auth flag, expiry and in-progress flag
	 * live on the instance, so a second instance would keep a separate session state.
	 */
	private static final LoginService instance = new LoginService();
	/**
	 * Blocking client used only by tryLoginWithSerial; the thread-safe connection manager allows
	 * calls from the background executor.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * 登录错误码
	 */
	public static final String NETWORK_ERROR = "-1";
	/**
	 * Server codes are compared with the loginErrCode header of a 401 response; NETWORK_ERROR is
	 * produced locally when the request throws.
	 */
	public static final String NO_USER = "20000";
	public static final String ACCOUNT_OR_PASSWORD_ERROR = "20001";
	public static final String ACCOUNT_DISABLED = "20002";
	public static final String FIRST_LOGIN_AUTH = "20003";
	public static final String ACCOUNT_STOP_USING = "20004";
	public static final String ACCOUNT_FORBIDDEN = "20005";
	public static final String ACCOUNT_LOCKED = "20010";
	public static final String ACCOUNT_SUCCESS_CODE = "200";
	private static final String SSO_COOKIE = "ssoCookie";
	/**
	 * True only between enableAuth and either clearAuth or the moment checkAuth finds VALID_TIME
	 * passed.
	 */
	private boolean AUTH_STATUS = false;
	/**
	 * Epoch milliseconds; enabling at time T with an AUTH_VALID_TIME of 600000 makes checkAuth
	 * re-login once the clock passes T + 600000.
	 */
	private long VALID_TIME;
	/**
	 * Set while a background serial login runs so overlapping checkAuth calls do not start a
	 * second one.
	 */
	private boolean isAuthing;

	private String ua;
	public static final int PUSH_REGISTER_ERROR = -10;
	public static final int MIPUSH_REGISTER_ERROR  = -11;

	/** 用户登录的返回的字段key值*/
	public static final String LOGIN_ERR_CODE = "loginErrCode";
	public static final String LOGIN_ACTION_URL = "actionUrl";
	public static final String LOGIN_ERR_TEXT = "loginErrorText";
	/**web端UA**/
	public static final String USER_AGENT =  "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

	public static LoginService getInstance () {
		return instance;
	}
	
	public LoginService() {
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		HttpProtocolParams.setContentCharset(httpClient.getParams(), HTTP.UTF_8);
	}

	/**
	 * Drops only the auth state, so the next checkAuth performs a serial login; cookies are left
	 * in place.
	 */
	public void clearAuth(){
		AUTH_STATUS = false;
		VALID_TIME = 0l;
	}
	/**
	 * Every successful login path calls this, starting a fresh validity window from now.
	 */
	public void enableAuth() {
		AUTH_STATUS = true;
		VALID_TIME = System.currentTimeMillis() + SettingManager.AUTH_VALID_TIME;
	}
	/**
	 * With no current user it toasts and answers false at once, with a fresh flag it answers true
	 * synchronously, and otherwise the answer arrives later on the main thread after a background
	 * re-login.
	 */
	public void checkAuth(final LoginHandler handler) {
		// A null handler becomes a no-op so the paths below can call it unconditionally.
		final LoginHandler callback = handler == null?new LoginHandler() {
			public void loginBack(boolean ok) {
			}
		}:handler;
		if(SeuMobileUtil.getCurrentUser() == null) {
			ToastUtil.show("未登录或登录身份失效，请重新登录。");
			callback.loginBack(false);
			return;
		}
		// Expiry is checked lazily here, not by a timer, so the flag stays true in memory until
		// the first call after VALID_TIME.
		if(AUTH_STATUS && System.currentTimeMillis() > VALID_TIME) {
			AUTH_STATUS = false;
		}
		if(AUTH_STATUS) {
			callback.loginBack(true);
		} else {
			// A login already in flight yields false rather than queuing, and this caller is not
			// told when that login finishes.
			if(isAuthing) {
				callback.loginBack(false);
			} else {
				isAuthing = true;
				// The network call blocks, so it runs on AsyncUtil's background thread and only
				// the result handling returns to the main thread.
				AsyncUtil.execute(new Runnable() {
					public void run() {
						try {
							final String result = tryLoginWithSerial(true);
							AsyncUtil.runOnMainThread(new Runnable() {
								public void run() {
									// The flag decides success, since tryLoginWithSerial calls
									// enableAuth on a 200.
									if(AUTH_STATUS) {
										callback.loginBack(true);
										return;
									}
									// Credential or account problems get the re-login message, a
									// thrown request gets the connection message, and anything
									// else, such as 400 or an unlisted 401 code, gets the generic
									// message.
									if(ACCOUNT_OR_PASSWORD_ERROR.equals(result)
											|| ACCOUNT_DISABLED.equals(result)
											|| NO_USER.equals(result)) {
										ToastUtil.show("登录身份失效，请重新登录。");
									} else if(NETWORK_ERROR.equals(result)) {
										ToastUtil.show("无法连接到服务器");
									} else {
										ToastUtil.show("无法登录到统一身份认证，请稍后再试。");
									}
									callback.loginBack(false);
								}
							});
						} finally {
							// Cleared in finally so an exception cannot block later logins; it
							// runs once the main-thread task is posted, not after that task runs.
							isAuthing = false;
						}
					}
				});
			}
		}
	}

	public interface LoginHandler {
		void loginBack(boolean result);
	}


	/**
	 * 登录接口
	 * @param loginName 用户名
	 * @param password 密码
	 */
	public void doLogin(final String loginName, String password,
	                    final AsyncHttpResponseHandler handler) {
		// Old cookies are removed first so the new ssoCookie set is the only session state.
		SeuHttpClient.getClient().cookieStore().clear();
		final Context ctx = SeuMobileUtil.getContext();
		RequestParams params = new RequestParams();
		String appName = "teacher";
		// The same serial is sent again by tryLoginWithSerial.
		String serial = getSerial();
		params.put("serialNo", serial);
		params.put("username", loginName);
		params.put("password", password);
		final String pushId = SeuMobileUtil.getPushRegistrationID(ctx);
		Log.e("Push", "doLogin: 推送id" + pushId);
		params.put("apnsKey", pushId);
		params.put("type", SeuMobileUtil.getPushType());
		Log.e("Push", "doLogin: 推送type" + SeuMobileUtil.getPushType());
		params.put("deviceName", SeuMobileUtil.getPhoneModel());
		params.put("name", SeuMobileUtil.getPhoneModel());
		params.put("code", SeuMobileUtil.loginCode);
		params.put("appName", appName);
		Log.e("jyang ", "apnsKey:" + pushId);
		Log.e("jyang ", "pushType:" + SeuMobileUtil.getPushType());
		SeuHttpClient.getClient().post(Urls.MI_Login_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				// Only a 200 with an ssoCookie header counts as a login; a 200 without it is
				// passed to the caller as a failure.
				if (statusCode == 200) {
					// The push registration flag is saved only when a non-empty push id was sent.
					if(null != pushId && pushId.length() > 0) {
						PreferenceUtil.getInstance(ctx).saveCacheSys(SeuMobileUtil.REG_STATE_JPUSH, true);
					}
					String header = getHeader(headers, SSO_COOKIE);
					String pwd = getHeader(headers,"userPwd");
					if (header == null) {
						Log.w("doLogin", "statusCode:" + statusCode + "headers:" + Arrays.toString(headers) + "\nbody:"
								+ new String(responseBody, Charset.forName("UTF-8")));
						handler.sendFailureMessage(statusCode, headers, responseBody, null);
					} else {
						// The userPwd header value is stored as USER_PASSWORD, and
						// tryLoginWithSerial later sends that stored value as the password.
						PreferenceUtil.getInstance(ctx).savePersistSys(SeuMobileUtil.USER_PASSWORD,pwd);
						// parseCookie ignores the host passed here; cookies with a blank domain
						// take the first URL_IDS_LOGIN host instead.
						List<Cookie> cookies = parseCookie(header, getUrlHost(Urls.MI_Login_URL));
						setCookies(cookies);
						enableAuth();
						handler.sendSuccessMessage(statusCode, headers, responseBody);
					}
				} else {
					handler.sendFailureMessage(statusCode, headers, responseBody, null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				//若401代表需要进行首次登录二次认证。
				if(statusCode == 401 && FIRST_LOGIN_AUTH.equals(getHeader(headers,LOGIN_ERR_CODE))){
					// A 401 carrying FIRST_LOGIN_AUTH still installs the server's cookies, so the
					// follow-up authentication step runs in the same session, but auth is not
					// enabled.
					String header = getHeader(headers, SSO_COOKIE);
					if (header != null) {
						List<Cookie> cookies = parseCookie(header, null);
						setCookies(cookies);
					}
				}
				handler.sendFailureMessage(statusCode, headers, responseBody, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				handler.sendFinishMessage();
			}
		});
	}
	
	/**
	 * Expects a JSON array of objects with cookieName, cookieValue, cookieDomain and cookiePath.
	 * The defaultHost argument is unused. If the JSON is malformed or a key is missing, the
	 * cookies parsed before the error are kept, and a null header gives an empty list.
	 */
	public List<Cookie> parseCookie(String ssoCookieString, String defaultHost) {
		String[] urlIdsLogin = Urls.URL_IDS_LOGIN.split("\\|"); 
		String defaultDomain = getUrlHost(urlIdsLogin[0]);
		List<Cookie> cookies = new ArrayList<Cookie>();
		if (ssoCookieString != null) {
			try {
				JSONArray jsonCookies = new JSONArray(ssoCookieString);
				for (int i = 0; i < jsonCookies.length(); i++) {
					JSONObject jsonCookie = jsonCookies.getJSONObject(i);
					BasicClientCookie cookie = new BasicClientCookie(
							jsonCookie.getString("cookieName"),
							jsonCookie.getString("cookieValue"));
					String domain = jsonCookie.getString("cookieDomain");
					if (domain == null || domain.trim().length() == 0) {
						domain = defaultDomain;
					}
					cookie.setDomain(domain);
					cookie.setPath(jsonCookie.getString("cookiePath"));

					cookies.add(cookie);
				}
			} catch (JSONException e) {
				Log.w("doLogin", "bad sso cookie: " + ssoCookieString);
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		} else {
			Log.w("doLogin", "login header is null, no ssoCookie header");
		}
		return cookies;
	}
	
	/**
	 * A cookie is kept when its domain is a suffix of the URL's host; host x.y.z matches domain
	 * y.z. A malformed URL gives an empty list.
	 */
	private List<Cookie> findCookie(String url, List<Cookie> cookies) {
		List<Cookie> newCookies = new ArrayList<Cookie>();
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		if(u == null) {
			return newCookies;
		}
		for (Cookie c : cookies) {
			if(u.getHost().endsWith(c.getDomain())) {
				newCookies.add(c);
			}
		}
		return newCookies;
	}
	
	/**
	 * Returns the first header whose name matches case-insensitively, or null when there is no
	 * match or the array is null.
	 */
	private String getHeader(Header[] headers, String key) {
		if (headers == null) {
			return null;
		}
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(key)) {
				return h.getValue();
			}
		}
		return null;
	}

	/**
	 * Blocking, so it must run off the main thread. Returns "200" on success, NO_USER without a
	 * current user, and NETWORK_ERROR on any exception. A 401 returns its loginErrCode header,
	 * which may be null, and any other status returns "400".
	 */
	public String tryLoginWithSerial(boolean showError) {
		String code = NETWORK_ERROR;
		Context ctx = SeuMobileUtil.getContext();
		if(SeuMobileUtil.getCurrentUser() == null) {
			return NO_USER;
		}
		try {
			ua = PreferenceUtil.getInstance(SeuMobileUtil.getContext()).queryPersistSysString("user-agent");
			// With a shared store, cookies from doLogin go out with this request and cookies it
			// receives reach the async client.
			httpClient.setCookieStore(SeuHttpClient.getClient().cookieStore());
			HttpPost httpPost = new HttpPost(Urls.Serial_Login);
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			Log.e("jyang串号：","开始："+format.format(new Date(System.currentTimeMillis())));
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("serialNo", getSerial()));
			nvps.add(new BasicNameValuePair("username", SeuMobileUtil.getCurrentUser().getLoginName()));
			nvps.add(new BasicNameValuePair("password", PreferenceUtil.getInstance(ctx).queryPersistSysString(SeuMobileUtil.USER_PASSWORD)));
			Log.e("tryLoginWithSerial", Urls.Serial_Login);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			httpPost.addHeader("User-Agent", ua);

			HttpResponse response = httpClient.execute(httpPost);
			// Reading the body consumes the entity, which lets the connection manager reuse the
			// connection.
			Log.i("tryLoginWithSerial", EntityUtils.toString(response.getEntity()));
			int statusCode = response.getStatusLine().getStatusCode();
			Log.e("response","串号登录时间testresponse"+response);
			Log.e("串号登录时间test：","ceode:"+statusCode+"结束："+System.currentTimeMillis());
			// A missing ssoCookie header on a 200 yields no cookies, but auth is still enabled.
			if (statusCode == 200) {
				code = statusCode + "";
				List<Cookie> cookies = parseCookie(getHeader(response.getAllHeaders(), SSO_COOKIE), getUrlHost(Urls
						.Serial_Login));
				setCookies(cookies);
				enableAuth();
				Log.e("jyang串号成功：", "结束："+format.format(new Date(System.currentTimeMillis())));
			} else {
				Log.e("cookie",httpClient.getCookieStore().getCookies().toString());
				Log.e("jyangtryLoginWithSerial", "login failure!");
				SeuLogUtil.error("tryLoginWithSerial", response.getStatusLine() + Arrays.toString(response
						.getAllHeaders()));
				code = "400";
			}
			if(statusCode == 401){
				code = getHeader(response.getAllHeaders(), LOGIN_ERR_CODE);
				//账号或密码错误
				if(ACCOUNT_OR_PASSWORD_ERROR.equals(code)) {
					// Both account-or-password and disabled-account codes wipe the stored user, so
					// later checkAuth calls find no current user; the toast appears only when
					// showError is false.
					clearUser();
					if(!showError) {
						toast(null);
					}
				}
				//账号禁用
				if(ACCOUNT_DISABLED.equals(code)) {
					clearUser();
					if(!showError) {
						toast(null);
					}
				}
				Log.e("jyang LoginWithSerial", "login failure 401!");
			}
		} catch (final Exception e) {
			// Any failure in building, sending or reading the request maps to NETWORK_ERROR.
			if(!showError) {
				toast("无法连接到服务器");
			}
			SeuLogUtil.error(e);
			code = NETWORK_ERROR;
		}
		return code;
	}

	/**
	 * Posts to the main thread because callers run on the background login thread; a null message
	 * selects the default re-login text.
	 */
	private void toast(final String msg) {
		AsyncUtil.runOnMainThread(new Runnable() {		
			@Override
			public void run() {
				ToastUtil.show(msg == null?"登录状态失效，请重新登录":msg);
			}
		});
	}

	/**
	 * Clears persisted and cached user data and cached system preferences, including the push flag
	 * doLogin saved, then disconnects XMPP and marks MainActivity as kicked.
	 */
	private void clearUser() {
		Context ctx = SeuMobileUtil.getContext();
		PreferenceUtil.getInstance(ctx).clearPersistUser();
		PreferenceUtil.getInstance(ctx).clearCacheUser();
		PreferenceUtil.getInstance(ctx).clearCacheSys();
		SeuMobileUtil.updateUser("");
		SeuMobileUtil.clearCurrentUser();
		XMPPManager.getInstance().disconnect();
		MainActivity.isKick = true;
	}
	private String getUrlHost(String url) {
		if(url == null) {
			return "";
		}
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			return "";
		}
	}

	/**
	 * Each cookie goes into the async client's store and into the WebView CookieManager under
	 * every URL_IDS_LOGIN entry; the final sync lets WebView pages see the session.
	 */
	public void setCookies(List<Cookie> cookies) {
		CookieStore cookieStore = SeuHttpClient.getClient().cookieStore();
		copyCookies(cookieStore);

		List<Cookie> newCookies = new ArrayList<Cookie>(cookies.size());
		newCookies.addAll(cookies);

		CookieManager cookieManager = SeuMobileUtil.getCookieManager();

		String[] urlList = Urls.URL_IDS_LOGIN.split("\\|");
		for (String url : urlList) {
			try {
				new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			List<Cookie> finds = newCookies;
			for (Cookie cookie : finds) {
				cookieStore.addCookie(cookie);
				cookieManager.setCookie(url, buildCookie(cookie));
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Clears the secure flag in place on cookies already stored; every stored cookie must be a
	 * BasicClientCookie or the cast throws.
	 */
	private void copyCookies(CookieStore cookieStore) {
		List<Cookie> cookies = cookieStore.getCookies();
		if(null == cookies) {
			return;
		}

		for (Cookie c : cookies) {
			Log.e("jyang","cookie:" + c);
			BasicClientCookie cc = (BasicClientCookie) c;
			cc.setSecure(false);
		}
	}

	/**
	 * For name a, value b, domain d, path / and version 0 the result is a=b; Domain=d; Path=/;
	 * Version=0; version 1 values are quoted.
	 */
	private String buildCookie(Cookie cookie) {
		StringBuilder cSb = new StringBuilder();
		cSb.append(cookie.getName()).append("=");
		if(cookie.getVersion() == 1) {
			cSb.append("\"").append(cookie.getValue()).append("\"");
		} else {
			cSb.append(cookie.getValue());
		}
		cSb.append("; Domain=").append(cookie.getDomain())
				.append("; Path=").append(cookie.getPath())
				.append("; Version=").append(cookie.getVersion());
		return cSb.toString();
	}

	/**
	 * Matches an entry of URL_IDS_LOGIN exactly or followed by a query string; a longer path after
	 * the entry does not match.
	 */
	public boolean isLoginUrl(String url) {
		if(url == null) {
			return false;
		}
		String[] urlList = Urls.URL_IDS_LOGIN.split("\\|");
		for (String l : urlList) {
			if(l.equals(url) || url.startsWith(l + "?")) {
				return true;
			}
		}
		return false;
	}
	
	public String getSerial() {
		return SeuMobileUtil.getUserSerialNo(SeuMobileUtil.getContext());
	}
	
	/**
	 * Empties both cookie stores but leaves the auth flag, so calling clearAuth as well forces a
	 * fresh login.
	 */
	public void clearCookie() {
		SeuHttpClient.getClient().cookieStore().clear();
		SeuMobileUtil.getCookieManager().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
}
