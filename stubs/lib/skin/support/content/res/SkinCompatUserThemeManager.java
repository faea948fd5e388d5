// Stand-in for skin-support's SkinCompatUserThemeManager: colour overrides ("#RRGGBB" per colour resource) are
// collected with addColorState() and take effect with apply().
package skin.support.content.res;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class SkinCompatUserThemeManager {
    private static final SkinCompatUserThemeManager INSTANCE = new SkinCompatUserThemeManager();
    private final Map<Integer, Integer> pending = new HashMap<Integer, Integer>();
    private volatile Map<Integer, Integer> applied = new HashMap<Integer, Integer>();

    public static SkinCompatUserThemeManager get() {
        return INSTANCE;
    }

    public synchronized void addColorState(int colorRes, String colorDefault) {
        pending.put(colorRes, Color.parseColor(colorDefault));
    }

    public synchronized void apply() {
        Map<Integer, Integer> next = new HashMap<Integer, Integer>(applied);
        next.putAll(pending);
        pending.clear();
        applied = next;
    }

    Integer appliedColor(int colorRes) {
        return applied.get(colorRes);
    }
}
