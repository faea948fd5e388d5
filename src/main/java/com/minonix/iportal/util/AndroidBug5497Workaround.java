/*
 * Keeps the activity's root content view sized to the part of the window the soft keyboard leaves
 * visible. A global-layout listener on the first child of the content frame reads the visible
 * display frame on each layout pass. When the visible bottom edge has moved, it sets the child's
 * layout height to either that visible part or the full root height, then asks for a new layout.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen / translucent-status windows do not resize for the soft keyboard (Android issue
 * 5497). This shrinks the activity's content view to the part the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a positive visible bottom always adjusts the
     * height; after that, passes with an unchanged bottom are skipped.
     */
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // If called before the content view is set, the frame has no child and no listener is
        // attached.
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        mChildOfContent = child;
        // This same params object is changed later; requestLayout applies the new height.
        frameLayoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow > 0 && usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A change counts as the keyboard only if more than a quarter of the root is covered.
            // With a root of 2000 and a bottom of 1200, the gap of 800 exceeds 500, so the height
            // becomes 1200; with a bottom of 1900 the gap of 100 does not, so the height becomes
            // 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
