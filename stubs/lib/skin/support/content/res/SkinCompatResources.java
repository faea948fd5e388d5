// Stand-in for skin-support's SkinCompatResources: a colour is the user theme's override when one was applied
// (SkinCompatUserThemeManager), else the app's own colour resource.
package skin.support.content.res;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class SkinCompatResources {
    public static int getColor(Context context, int resId) {
        Integer override = SkinCompatUserThemeManager.get().appliedColor(resId);
        // Never reads a loaded skin package, unlike skin-support, which looks there before the
        // app's own colours.
        return override != null ? override : ContextCompat.getColor(context, resId);
    }
}
