/*
 * Wraps SharedPreferences files behind typed save and query methods, with one singleton that holds
 * the application context. The file used depends on the method group. For the user groups it also
 * depends on SeuMobileUtil.getCurrentUserId at call time, so the same key reaches a different file
 * once the current user changes. Every write goes through apply. The mode flag set by
 * setMainProccess is read on every file lookup, and until it is set files open in multi-process
 * mode.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's key/value stores, each a SharedPreferences file:
 * <ul>
 * <li>PersistSys: kept until the app clears it on purpose (upgrade, reset);</li>
 * <li>PersistUser: like PersistSys, one file per user id (the current user, 0 for none);</li>
 * <li>CacheSys / CacheUser: refresh times and flags, cleared on logout and by "clear cache";</li>
 * <li>NotCleanUserSys: counters no clear-call touches (the launcher badge count).</li>
 * </ul>
 * A missing String reads as "", a missing boolean as false, a missing number as 0.
 */
public class PreferenceUtil {

    /** Preference files of older versions, read by the upgrade steps. */
    public static final String PREFERENCE_SUDY = "sudy";
    public static final String PREFERENCE_SETTINGMANAGER = "SettingManager";

    private static final String PERSIST_SYS = "iportal_persist_sys";
    /**
     * These per-user file prefixes get the current user id appended, giving
     * "iportal_persist_user_42" for user 42.
     */
    private static final String PERSIST_USER = "iportal_persist_user_";
    private static final String CACHE_SYS = "iportal_cache_sys";
    private static final String CACHE_USER = "iportal_cache_user_";
    private static final String NOT_CLEAN_SYS = "iportal_not_clean_sys";
    /**
     * This is the key of the stored update offer inside the persist-system file, and
     * clearPersistUpdate removes it.
     */
    private static final String UPDATE_KEY = "upgrade_json45";

    /** True until a component has said which process it runs in. */
    public static boolean isDefault = true;
    /**
     * Defaults to false, so a process that never calls setMainProccess opens every file in
     * multi-process mode.
     */
    private static boolean mainProccess = false;
    private static PreferenceUtil instance;

    private final Context context;

    private PreferenceUtil(Context context) {
        this.context = context;
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity; the given
            // context is used only when it has none.
            Context app = context.getApplicationContext();
            instance = new PreferenceUtil(app != null ? app : context);
        }
        return instance;
    }

    /**
     * The main process owns the stores; other processes (push, XMPP) open them in multi-process
     * mode so they see what the main process wrote.
     */
    public static void setMainProccess(boolean main) {
        mainProccess = main;
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // MODE_MULTI_PROCESS makes later lookups check the file for changes written by another
        // process.
        return context.getSharedPreferences(name, mainProccess ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences sys() {
        return getSharedPreferences(context, PERSIST_SYS);
    }

    private SharedPreferences user() {
        // The file is resolved on each call and never cached, so after a login or logout the next
        // read or write goes to the new user's file.
        return getSharedPreferences(context, PERSIST_USER + SeuMobileUtil.getCurrentUserId());
    }

    private SharedPreferences cacheSys() {
        return getSharedPreferences(context, CACHE_SYS);
    }

    private SharedPreferences cacheUser() {
        return getSharedPreferences(context, CACHE_USER + SeuMobileUtil.getCurrentUserId());
    }

    private static void put(SharedPreferences sp, String key, String value) {
        // apply updates the in-memory map at once and writes to disk later, so a read right after
        // the save already sees the value.
        sp.edit().putString(key, value).apply();
    }

    private static void put(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private static void put(SharedPreferences sp, String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    private static String string(SharedPreferences sp, String key) {
        // The extra check keeps the result non-null, whatever getString returns.
        String value = sp.getString(key, "");
        return value == null ? "" : value;
    }

    // ---- persist, system ----
    public void savePersistSys(String key, String value) {
        put(sys(), key, value);
    }

    public void savePersistSys(String key, boolean value) {
        put(sys(), key, value);
    }

    public void savePersistSys(String key, long value) {
        put(sys(), key, value);
    }

    public void savePersistSysSet(String key, Set<String> value) {
        sys().edit().putStringSet(key, value).apply();
    }

    /** Saves the title-bar settings that come with the bottom bar. */
    public void savePersistSysHasDef(String key, String value) {
        put(sys(), key, value);
    }

    /** A system value kept per user: it survives the user's logout. */
    public void savePersistSysHasUser(String key, boolean value) {
        // The key gets "_" and the user id appended, so key "guide" for user 42 is stored as
        // "guide_42" in the shared system file. clearPersistUser leaves it in place, and
        // clearPersistSys removes it.
        put(sys(), key + "_" + SeuMobileUtil.getCurrentUserId(), value);
    }

    public String queryPersistSysString(String key) {
        return string(sys(), key);
    }

    public boolean queryPersistSysBoolean(String key) {
        return sys().getBoolean(key, false);
    }

    public long queryPersistSysLong(String key) {
        return sys().getLong(key, 0L);
    }

    /** A copy: the set may be changed and saved back. */
    public HashSet<String> queryPersistSysStringSet(String key) {
        // The copy is needed because the set returned by getStringSet must not be modified by
        // callers. The empty default gives an empty set for a missing key.
        return new HashSet<String>(sys().getStringSet(key, new HashSet<String>()));
    }

    public boolean queryPersistSysBooleanHasUser(String key) {
        return sys().getBoolean(key + "_" + SeuMobileUtil.getCurrentUserId(), false);
    }

    public void clearPersistSys() {
        // Clears the whole system file, including the per-user keys from savePersistSysHasUser and
        // the suda_ keys.
        sys().edit().clear().apply();
    }

    /** Drops the stored update offer, once its package is handed to the installer. */
    public void clearPersistUpdate() {
        sys().edit().remove(UPDATE_KEY).apply();
    }

    // ---- persist, current user ----
    public void savePersistUser(String key, String value) {
        put(user(), key, value);
    }

    public void savePersistUser(String key, boolean value) {
        put(user(), key, value);
    }

    public void savePersistUser(String key, long value) {
        put(user(), key, value);
    }

    public String queryPersistUserString(String key) {
        return string(user(), key);
    }

    public boolean queryPersistUserBoolean(String key) {
        return user().getBoolean(key, false);
    }

    public long queryPersistUserLong(String key) {
        return user().getLong(key, 0L);
    }

    public void clearPersistUser() {
        // Clears only the current user's file; other users' files stay as they are.
        user().edit().clear().apply();
    }

    /** The Suda variant's per-user values, kept under the login name so they outlive the user id. */
    public void sudaSavePersistUser(String key, String value) {
        // The key is built as "suda_" + login name + "_" + key, so login s1 and key theme give
        // "suda_s1_theme". It lives in the system file, so only clearPersistSys removes it.
        put(sys(), "suda_" + SeuMobileUtil.getCurrentLoginName() + "_" + key, value);
    }

    public String sudaQueryPersistUserString(String key) {
        return string(sys(), "suda_" + SeuMobileUtil.getCurrentLoginName() + "_" + key);
    }

    // ---- cache, system ----
    public void saveCacheSys(String key, String value) {
        put(cacheSys(), key, value);
    }

    public void saveCacheSys(String key, boolean value) {
        put(cacheSys(), key, value);
    }

    public void saveCacheSys(String key, long value) {
        put(cacheSys(), key, value);
    }

    public String queryCacheSysString(String key) {
        return string(cacheSys(), key);
    }

    public boolean queryCacheSysBoolean(String key) {
        return cacheSys().getBoolean(key, false);
    }

    public long queryCacheSysLong(String key) {
        return cacheSys().getLong(key, 0L);
    }

    public void clearCacheSys() {
        cacheSys().edit().clear().apply();
    }

    // ---- cache, current user ----
    public void saveCacheUser(String key, String value) {
        put(cacheUser(), key, value);
    }

    public void saveCacheUser(String key, boolean value) {
        put(cacheUser(), key, value);
    }

    public void saveCacheUser(String key, long value) {
        put(cacheUser(), key, value);
    }

    public String queryCacheUserString(String key) {
        return string(cacheUser(), key);
    }

    public long queryCacheUserLong(String key) {
        return cacheUser().getLong(key, 0L);
    }

    public void clearCacheUser() {
        // Clears only the current user's cache file.
        cacheUser().edit().clear().apply();
    }

    // ---- never cleared ----
    public void saveNotCleanUserSys(String key, int value) {
        // Ints live in a file of their own that no clear method of this class touches; a missing
        // key reads 0.
        getSharedPreferences(context, NOT_CLEAN_SYS).edit().putInt(key, value).apply();
    }

    public int queryNotCleanUserInt(String key) {
        return getSharedPreferences(context, NOT_CLEAN_SYS).getInt(key, 0);
    }
}
