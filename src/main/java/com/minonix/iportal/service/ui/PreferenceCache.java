/*
 * Stores string values with an expiry in preferences through PreferenceUtil, scoped either to the
 * logged-in user's id or to the system id -1. Saving encodes the key as "pcache_<userId>_<key>"
 * and the value as "<expireMillis>_<value>". Reading rebuilds the same key, splits the stored
 * value at the first underscore, and returns null when the value is missing, empty or past its
 * expiry. User-scoped calls throw RuntimeException when no user is logged in.
 */
package com.minonix.iportal.service.ui;

import android.content.Context;

import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

public class PreferenceCache {

    private static final String PEFER_CACHE = "pcache_";

    /**
     * User id written into the keys of system-wide entries, giving keys such as "pcache_-1_<key>".
     */
    private static final int SYS_USERID = -1;

    private Context context;

    private PreferenceCache(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance on each call; all lasting state lives in the preferences themselves.
     */
    public static PreferenceCache getInstance(Context context) {
        return new PreferenceCache(context);
    }

    public void saveSysCache(String key, String value, int cacheTime) {
        saveCache(SYS_USERID, key, value, cacheTime);
    }

    public String getSysCache(String key) {
        return getCache(key, SYS_USERID);
    }

    private User getUser() {
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null)
            throw new RuntimeException("用户未登陆");
        return user;
    }

    public String getUserCache(String key) {
        return getCache(key, getUser().getId());
    }

    public void saveUserCache(String key, String value, int cacheTime) {
        saveCache(getUser().getId(), key, value, cacheTime);
    }


    /**
     * cacheTime is in milliseconds and is added to the current time. For example, saving "v" with
     * 3000 at time 1000 stores "4000_v"; a cacheTime of 0 expires as soon as the clock passes the
     * save time.
     */
    private void saveCache(long userId, String key, String value, int cacheTime) {
        MCache cache = new MCache();
        cache.expireTime = System.currentTimeMillis() + cacheTime;
        cache.userId = userId;
        cache.value = value;
        cache.key = key;
        buildKey(cache);
        buildValue(cache);
        PreferenceUtil.getInstance(context).saveCacheUser(cache.key, cache.value);
    }

    /**
     * Reverses buildKey: it skips the 7-character "pcache_" prefix, reads up to the next
     * underscore as the user id, and keeps the rest as the key. For example, "pcache_12_a_b" gives
     * userId 12 and key "a_b".
     */
    private void parseKey(MCache cache) {
        String s = cache.key.substring(7);
        int i = s.indexOf("_");
        long userId = Long.valueOf(s.substring(0, i));
        cache.key = s.substring(i + 1);
        cache.userId = userId;
    }

    /**
     * Splits at the first underscore only, so values that contain underscores survive intact;
     * "4000_a_b" gives expiry 4000 and value "a_b".
     */
    private void parseValue(MCache cache) {
        String s = cache.value;
        int i = s.indexOf("_");
        cache.expireTime = Long.valueOf(s.substring(0, i));
        cache.value = s.substring(i + 1);
    }

    private void buildValue(MCache cache) {
        cache.value = cache.expireTime + "_" + cache.value;
    }

    private void buildKey(MCache cache) {
        cache.key = PEFER_CACHE + cache.userId + "_" + cache.key;
    }

    private String getCache(String key, long userId) {
        MCache cache = new MCache();
        cache.key = key;
        cache.userId = userId;
        buildKey(cache);
        String s = PreferenceUtil.getInstance(context).queryCacheUserString(cache.key);
        if (s == null || s.length() == 0) {
            return null;
        }
        cache.value = s;
        parseValue(cache);
        // Expired entries stay in preferences and are only reported as absent.
        if (System.currentTimeMillis() > cache.expireTime) {
            return null;
        }
        return cache.value;
    }


    public static class MCache {
        private String key;
        private long userId;
        private String value;
        private long expireTime;
    }
}
