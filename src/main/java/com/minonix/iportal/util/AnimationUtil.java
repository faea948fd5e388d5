package com.minonix.iportal.util;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * Shakes the view left and right (5 cycles in 500 ms), e.g. to point at an invalid input.
     */
    public static void shakeForLeftRight(View view) {
        if (view == null) {
            return;
        }
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }
}
