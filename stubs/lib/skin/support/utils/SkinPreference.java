// Stand-in for skin-support's SkinPreference: the name of the skin in use ("" for the default skin) and the user
// theme's colours, kept in the preferences file "meta-data" as the library keeps them, so they hold after a restart
// (init(context) at the app's start, as the library's init does).
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {
    private static volatile SkinPreference sInstance;
    private final SharedPreferences mPref;

    private SkinPreference(Context context) {
        mPref = context.getSharedPreferences("meta-data", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SkinPreference(context.getApplicationContext());
    }

    public static SkinPreference getInstance() {
        return sInstance;
    }

    public String getSkinName() {
        return mPref.getString("skin-name", "");
    }

    public SkinPreference setSkinName(String skinName) {
        // Each setter here writes at once, unlike skin-support, whose setters only save on
        // commitEditor().
        mPref.edit().putString("skin-name", skinName == null ? "" : skinName).apply();
        return this;
    }

    public String getUserTheme() {
        return mPref.getString("skin-user-theme-json", "{}");
    }

    public SkinPreference setUserTheme(String themeJson) {
        mPref.edit().putString("skin-user-theme-json", themeJson).apply();
        return this;
    }
}
