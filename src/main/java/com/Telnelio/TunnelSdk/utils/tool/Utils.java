/*
 * Singleton around the SharedPreferences file jzz: typed getters and setters for the controller
 * address, session cookie, token, version flags, server type and JSON-serialized beans, which the
 * network and login code read and write between requests. Every write uses apply(), so it shows in
 * memory at once and reaches disk later. The class also holds the global log switch and a Gson
 * parser that fails with IOException. It adds header helpers for cookies and request ids, the
 * TunnelListen event post, and device lookups: id, IPv4 address, hardware address and DNS.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginInformationBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.encryption.Aes;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's stored state (controller address, session cookie and token, server kind, login and
 * gateway data) in the preferences "jzz", plus small helpers for logging, JSON and the device.
 */
public class Utils {
    private static final String TAG = "EnSDK";
    private static final String PREFS = "jzz";
    private static final Utils instance = new Utils();

    /**
     * Log switch of the SDK (EnSDK_DEBUGMODE).
     */
    public static boolean LOGSWITCH = false;
    /**
     * VPN permission state: 0 asked, 1 granted, -1 refused or failed.
     */
    public static int ISAUTHORIZATION = 0;

    /**
     * One Gson instance, shared by toJson and the stored beans; Gson instances can be used from
     * several threads.
     */
    private final Gson gson = new Gson();

    public static Utils getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app; Android returns the same cached instance for a
        // given name on every call.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void LOG_Show(String msg) {
        if (LOGSWITCH) {
            // String.valueOf prints a null message as the text null instead of passing null on to
            // Log.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void LOG_Show(String tag, String msg) {
        if (LOGSWITCH) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public boolean isEmpty(List<?> list) {
        // Null and empty lists are treated alike.
        return list == null || list.isEmpty();
    }

    /**
     * The JSON text as an object of the class; text that is not such JSON is an IOException.
     */
    public <T> T toJson(String json, Class<T> clazz) throws IOException {
        try {
            // Gson returns null for null or empty text, which becomes the empty-reply IOException
            // below.
            T t = gson.fromJson(json, clazz);
            if (t == null) {
                throw new IOException("empty reply");
            }
            return t;
        } catch (JsonParseException | IllegalStateException e) {
            // Parse and shape errors are rethrown as IOException naming the class, so callers need
            // to catch only IOException for a bad reply.
            throw new IOException("not JSON of " + clazz.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * The Set-Cookie values as one Cookie header ("name=value; name2=value2").
     */
    public String encodeCookie(List<String> setCookies) {
        StringBuilder sb = new StringBuilder();
        for (String setCookie : setCookies) {
            // Only the name=value part before the first semicolon is kept, dropping attributes
            // such as Path; e.g. ["a=1; Path=/", "b=2"] gives "a=1; b=2".
            String pair = setCookie.split(";", 2)[0].trim();
            // A blank Set-Cookie adds nothing, not even a separator.
            if (pair.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    /**
     * The values of a response header as one string.
     */
    public String encodeRequestId(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Values are trimmed and joined with commas, e.g. [" x ", "y"] gives "x,y"; an empty
            // list gives the empty string.
            sb.append(value.trim());
        }
        return sb.toString();
    }

    /**
     * Version of this SDK.
     */
    public String getVersionName(Context context) {
        // The context is not used; the value comes from HttpCode.VERSION.
        return HttpCode.VERSION.desc();
    }

    // ---- controller address ----

    /**
     * Saved by EnSDK_INIT from the controller host and port. An empty value means "not
     * initialised".
     */
    public void setSaveBaseUrl(Context context, String baseUrl) {
        // The value is stored, but getSaveBaseUrl uses it only to tell whether init has run.
        prefs(context).edit().putString("BaseUrl", baseUrl).apply();
    }

    /**
     * The address of the controller. Once EnSDK_INIT has run, the controller is reached at the
     * setting that points at this machine: system property iportal.tunnel.server, else the portal
     * server's setting iportal.server (default http://localhost:8080); before that it is "".
     */
    public String getSaveBaseUrl(Context context) {
        String saved = prefs(context).getString("BaseUrl", "");
        // Nothing saved means not initialised, and SendSpa then finds no controller host.
        if (StringUtils.isEmpty(saved)) {
            return "";
        }
        String server = System.getProperty("iportal.tunnel.server",
                System.getProperty("iportal.server", "http://localhost:8080"));
        // Cuts one trailing slash, so paths that start with a slash can be appended; a value
        // ending in two slashes keeps one.
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    // ---- session ----

    public int getSERVERTYPE(Context context) {
        // Defaults to 1 until setSERVERTYPE stores another value.
        return prefs(context).getInt("SERVERTYPE", 1);
    }

    public void setSERVERTYPE(Context context, int type) {
        prefs(context).edit().putInt("SERVERTYPE", type).apply();
    }

    public String getCookie(Context context) {
        return prefs(context).getString("Cookie", "");
    }

    public void setCookie(Context context, String cookie) {
        prefs(context).edit().putString("Cookie", cookie).apply();
    }

    public void clearCookie(Context context) {
        // Removes the key instead of storing an empty value, so getCookie falls back to its
        // default.
        prefs(context).edit().remove("Cookie").apply();
    }

    public String getToken(Context context) {
        return prefs(context).getString("Token", "");
    }

    public void setToken(Context context, String token) {
        prefs(context).edit().putString("Token", token).apply();
    }

    public void clearToken(Context context) {
        // After this, getToken returns its default empty string again.
        prefs(context).edit().remove("Token").apply();
    }

    /**
     * Whether the v1 controller sent Current-Version (1.2.0 or later: gateways carry their own rules).
     */
    public boolean getCurrent_Version(Context context) {
        // False until the v1 controller's header has been seen and stored.
        return prefs(context).getBoolean("Current_Version", false);
    }

    public void setCurrent_Version(Context context, boolean current) {
        prefs(context).edit().putBoolean("Current_Version", current).apply();
    }

    /**
     * Whether the v2 controller sent a Version header.
     */
    public boolean getVersion(Context context) {
        return prefs(context).getBoolean("Version", false);
    }

    public void setVersion(Context context, boolean version) {
        prefs(context).edit().putBoolean("Version", version).apply();
    }

    public void clearVersion(Context context) {
        // Clearing makes getVersion fall back to its default, false.
        prefs(context).edit().remove("Version").apply();
    }

    public void setTokenVersion(Context context, String version) {
        prefs(context).edit().putString("TokenVersion", version).apply();
    }

    public void clearTokenVersion(Context context) {
        prefs(context).edit().remove("TokenVersion").apply();
    }

    public void setFinger(Context context, String finger) {
        prefs(context).edit().putString("Finger", finger).apply();
    }

    public void setRequestId(Context context, String requestId) {
        prefs(context).edit().putString("RequestId", requestId).apply();
    }

    // ---- stored beans ----

    /**
     * The logged-in user; an empty bean before any login.
     */
    public CoreDataBean getCoreData(Context context) {
        // fromPrefs gives null for missing or unparsable data, replaced here by a new empty bean,
        // so callers need no null check.
        CoreDataBean bean = fromPrefs(context, "CoreData", CoreDataBean.class);
        return bean == null ? new CoreDataBean() : bean;
    }

    public void setCoreData(Context context, CoreDataBean coreData) {
        prefs(context).edit().putString("CoreData", gson.toJson(coreData)).apply();
    }

    public CoreDataBean.SpaGatewayData getSpaGatewayData(Context context) {
        // Uses the same fallback as getCoreData: callers always get an object, empty when nothing
        // valid is stored.
        CoreDataBean.SpaGatewayData data = fromPrefs(context, "SpaGatewayData", CoreDataBean.SpaGatewayData.class);
        return data == null ? new CoreDataBean.SpaGatewayData() : data;
    }

    public void setSpaGatewayData(Context context, CoreDataBean.SpaGatewayData data) {
        prefs(context).edit().putString("SpaGatewayData", gson.toJson(data)).apply();
    }

    public void setLoginInformation(Context context, LoginInformationBean information) {
        prefs(context).edit().putString("LoginInformation", gson.toJson(information)).apply();
    }

    /**
     * The login of userName kept from its last password login, for a login without asking
     * again; null when that user has none.
     */
    public LOGINBean getLOGINBean(Context context, String userName) {
        LoginInformationBean information = fromPrefs(context, "LoginInformation", LoginInformationBean.class);
        // Only the account that was stored, and only with a stored key, yields a bean; every other
        // case returns null.
        if (information == null || userName == null || !userName.equals(information.getAccount())
                || StringUtils.isEmpty(information.getOldkey())) {
            return null;
        }
        String key = information.getOldkey();
        LOGINBean bean = new LOGINBean();
        bean.setUsername(information.getAccount());
        // Aes.decrypt gets the stored key and, as its second argument, the same key reversed, e.g.
        // key abcd gives dcba.
        bean.setPassword(Aes.decrypt(information.getEncryptedpassword(), key, new StringBuilder(key).reverse().toString()));
        // tunnelFlag is not stored, so the rebuilt bean keeps false and brings the tunnel up.
        bean.setType(information.getType());
        return bean;
    }

    public void setDetctData(Context context, DetctDataBean detctData) {
        prefs(context).edit().putString("DetctData", gson.toJson(detctData)).apply();
    }

    public void setGateway_Ip(Context context, String gatewayIp) {
        prefs(context).edit().putString("Gateway_Ip", gatewayIp).apply();
    }

    public boolean getNetworkConnectChanged(Context context) {
        return prefs(context).getBoolean("NetworkConnectChanged", false);
    }

    public void setNetworkConnectChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean("NetworkConnectChanged", changed).apply();
    }

    private <T> T fromPrefs(Context context, String key, Class<T> clazz) {
        // A missing key reads as the empty string, which writeJsonToObject turns into null, as it
        // does malformed JSON.
        String json = prefs(context).getString(key, "");
        return StringUtils.writeJsonToObject(json, clazz);
    }

    // ---- events ----

    /**
     * Tells the host about the tunnel (a TunnelListen event).
     */
    public void setTunnelListen(String code, String content) {
        // Posted on EventBus's default bus; each subscriber runs on the thread its subscription
        // mode chooses.
        EventBus.getDefault().post(new ReceiveBean.TunnelListen(code, content));
    }

    // ---- device ----

    /**
     * A stable id of this device for the controller: ANDROID_ID, else an id made once and kept.
     */
    public String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        id = prefs(context).getString("UniqueID", "");
        if (StringUtils.isEmpty(id)) {
            // A random UUID without dashes is 32 hex characters; it is stored so that later calls
            // return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply() updates memory at once, so a second call in the same process finds the id
            // even before the disk write.
            prefs(context).edit().putString("UniqueID", id).apply();
        }
        return id;
    }

    /**
     * The IPv4 address of the first network interface that is up and not loopback, or null.
     */
    public static String getIpAddressString() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down and loopback interfaces are skipped; interfaces are tried in the order the
                // platform lists them.
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // The first IPv4 address wins, and IPv6 addresses are passed over.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LOG_Show("getIpAddressString: " + e);
        }
        // Also null when no interface qualifies or the lookup throws.
        return null;
    }

    /**
     * Hardware address of the first interface that has one, "02:00:00:00:00:00" when none can be read.
     */
    public String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces without a hardware address return null or an empty array here and are
                // skipped.
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // Each byte is masked to 0..255 and printed as two upper-case hex digits,
                    // joined by colons, e.g. 10 and -1 give 0A:FF.
                    sb.append(String.format("%02X", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LOG_Show("getMacAddress: " + e);
        }
        // This fallback is also returned when no interface has an address or the lookup throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Address of the host name, "" when it cannot be resolved.
     */
    public String getInetAddress(Context context, String domain) {
        try {
            // Resolves through the system resolver and returns the address found as text; the
            // context is not used.
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            LOG_Show("getInetAddress " + domain + ": " + e);
            // Any failure, such as an unknown host, gives the empty string, plus a log line while
            // LOGSWITCH is on.
            return "";
        }
    }
}
