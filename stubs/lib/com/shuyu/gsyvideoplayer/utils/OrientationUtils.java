// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity to landscape for a fullscreen video and back.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private Activity activity;
    private boolean enable = true;
    private int isLand;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** 1 when the screen is in landscape, 0 in portrait. */
    public void setIsLand(int isLand) {
        this.isLand = isLand;
    }

    /** Toggles between landscape and portrait, as the fullscreen button asks. */
    public void resolveByClick() {
        if (activity == null || !enable) {
            return;
        }
        isLand = isLand == 0 ? 1 : 0;
        activity.setRequestedOrientation(isLand == 1
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait when leaving fullscreen. */
    public void backToProtVideo() {
        if (activity != null && isLand > 0) {
            isLand = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
        activity = null;
    }
}
