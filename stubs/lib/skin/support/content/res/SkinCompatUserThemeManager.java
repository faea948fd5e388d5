// Stand-in for skin-support's SkinCompatUserThemeManager: colour overrides ("#RRGGBB" per colour resource) are
// collected with addColorState() and take effect with apply(), which keeps them in SkinPreference as the library
// does, so they hold after a restart.
package skin.support.content.res;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import skin.support.utils.SkinPreference;

public class SkinCompatUserThemeManager {
    private static final SkinCompatUserThemeManager INSTANCE = new SkinCompatUserThemeManager();
    private final Map<Integer, String> pending = new HashMap<Integer, String>();

    public static SkinCompatUserThemeManager get() {
        return INSTANCE;
    }

    public synchronized void addColorState(int colorRes, String colorDefault) {
        pending.put(colorRes, colorDefault);
    }

    public synchronized void apply() {
        JSONObject theme = theme();
        try {
            for (Map.Entry<Integer, String> e : pending.entrySet()) {
                theme.put(String.valueOf(e.getKey()), e.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        pending.clear();
        // The colours are saved but no view is told to re-skin, unlike skin-support's apply(),
        // which also calls notifyUpdateSkin().
        SkinPreference.getInstance().setUserTheme(theme.toString());
    }

    Integer appliedColor(int colorRes) {
        String color = theme().optString(String.valueOf(colorRes), "");
        return color.isEmpty() ? null : Color.parseColor(color);
    }

    private static JSONObject theme() {
        try {
            return new JSONObject(SkinPreference.getInstance().getUserTheme());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
