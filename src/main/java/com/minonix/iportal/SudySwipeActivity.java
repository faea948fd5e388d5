/*
 * Closes the screen on a rightward fling that starts near its left edge. Every touch first passes
 * through a lazily built GestureDetector, and only then goes to normal dispatch; a matching fling
 * calls finish() and consumes that event.
 */
package com.minonix.iportal;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.minonix.iportal.presenters.NetBasePresenter;

/**
 * A screen that closes when the user swipes right from its left edge.
 */
public class SudySwipeActivity<V, T extends NetBasePresenter<V>> extends SudyActivity<V, T> {

    private GestureDetector swipeDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeDetector == null) {
            // Both limits are dp values converted to pixels. At density 2 the start strip is 48px
            // wide, and the finger must travel at least 200px to the right.
            final float edge = 24 * getResources().getDisplayMetrics().density;
            final float distance = 100 * getResources().getDisplayMetrics().density;
            swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                    // The fling must start inside the edge strip, move right by at least the
                    // distance, and be more horizontal than vertical. down is null-checked before
                    // its coordinates are read.
                    if (down != null && down.getX() <= edge && up.getX() - down.getX() >= distance
                            && Math.abs(velocityX) > Math.abs(velocityY)) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Only the event on which a closing fling is recognised is swallowed here. All earlier
        // events of the gesture have already reached the views.
        if (swipeDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
