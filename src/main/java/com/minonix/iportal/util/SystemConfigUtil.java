/*
 * Answers questions about the logged-in user from the group list of SeuMobileUtil's current user
 * and from rules read lazily from an asset. getInstance must be called first, since it sets the
 * context that types() needs, and each call swaps in the application context. Groups are re-read
 * on every call and so follow login changes, while the parsed rules are read once and kept for the
 * life of the process.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.minonix.iportal.db.user.User;
import com.minonix.iportal.mine.contact.CanUpdateTool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user type of the logged-in user and the profile rules per type.
 * <p>
 * The type is the first entry of the user's groups ("teacher,admin" gives "teacher"). The rules
 * come from the asset system_config.json:
 * {"types":{"teacher":{"properties":{"Gender":{"canUpdateContent":true,"canUpdateShare":true,
 * "cannotUpdateContentTip":""},...}},...,"default":{...}}}; a type not listed uses "default".
 */
public class SystemConfigUtil {

    private static final String CONFIG_FILE = "system_config.json";
    private static final String DEFAULT_TYPE = "default";
    private static SystemConfigUtil instance;
    private Context context;
    private JSONObject types;

    public static synchronized SystemConfigUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SystemConfigUtil();
        }
        // The application context outlives any activity passed in; the given context is kept only
        // when it has none.
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    /**
     * The current user's type, "" when nobody is logged in or the user has no group.
     */
    public String getType() {
        String[] groups = groups();
        // Only the first group decides the type, so a user with groups "admin,teacher" gets the
        // rules of admin.
        return groups.length > 0 ? groups[0] : "";
    }

    /**
     * The user group the server checks when it signs an app launch.
     */
    public String getAppOpenType() {
        return getType();
    }

    /**
     * Whether one of the user's groups is among the app's permitted names ("a,b").
     */
    public boolean hasAppInstallPerm(String permNames) {
        if (permNames == null) {
            return false;
        }
        // Trace: names "admin, teacher" and groups ["teacher"]: "admin" misses, " teacher" trims
        // to "teacher" and matches, so true. An empty group list gives false.
        for (String perm : permNames.split(",")) {
            for (String group : groups()) {
                if (group.equals(perm.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ids of the profile attributes shown for the current user's type.
     */
    public Set<String> getPropertyNamesByType() {
        // LinkedHashSet keeps the order keys() yields; with neither the type nor default listed,
        // the set is empty.
        Set<String> names = new LinkedHashSet<String>();
        JSONObject properties = properties(getType());
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        return names;
    }

    /**
     * The edit rules of each attribute for the type.
     */
    public Map<String, CanUpdateTool> getPropertysCan(String type) {
        Map<String, CanUpdateTool> rules = new HashMap<String, CanUpdateTool>();
        JSONObject properties = properties(type);
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String id = keys.next();
            // A value that is not an object still gets an entry, with its CanUpdateTool left as
            // constructed.
            JSONObject rule = properties.optJSONObject(id);
            CanUpdateTool tool = new CanUpdateTool();
            if (rule != null) {
                // Absent flags read as false and an absent tip as null.
                tool.setCanUpdateContent(rule.optBoolean("canUpdateContent"));
                tool.setCanUpdateShare(rule.optBoolean("canUpdateShare"));
                tool.setCannotUpdateContentTip(rule.optString("cannotUpdateContentTip", null));
            }
            rules.put(id, tool);
        }
        return rules;
    }

    private String[] groups() {
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null || user.getGroups() == null || user.getGroups().trim().length() == 0) {
            return new String[0];
        }
        // " teacher , admin " is trimmed, then split on commas with any spaces around them, giving
        // ["teacher", "admin"].
        return user.getGroups().trim().split("\\s*,\\s*");
    }

    private JSONObject properties(String type) {
        JSONObject all = types();
        JSONObject entry = all.optJSONObject(type);
        if (entry == null) {
            // A type the asset does not list falls back to default; if that is missing too, the
            // result is an empty object, never null.
            entry = all.optJSONObject(DEFAULT_TYPE);
        }
        JSONObject properties = entry == null ? null : entry.optJSONObject("properties");
        return properties != null ? properties : new JSONObject();
    }

    /**
     * Synchronized on the singleton so two first calls cannot both read and assign the asset.
     */
    private synchronized JSONObject types() {
        if (types != null) {
            return types;
        }
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // getJSONObject throws when "types" is missing, which lands in the catch just like
                // an unreadable asset.
                types = new JSONObject(out.toString("UTF-8")).getJSONObject("types");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            // The empty object is cached, so a failed read is not retried while the process lives
            // and every type resolves to no properties.
            types = new JSONObject();
        }
        return types;
    }
}
