package com.minonix.iportal.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the content above a bottom navigation bar that can be shown and hidden: whenever the
 * visible frame changes, the content view is resized to the visible height.
 */
public class AndroidBottomVirtualNav {

    private final View content;
    private final ViewGroup.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(View content, Activity activity) {
        if (content != null) {
            new AndroidBottomVirtualNav(content);
        }
    }

    private AndroidBottomVirtualNav(View content) {
        this.content = content;
        this.params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow > 0 && usableHeightNow != usableHeightPrevious && params != null) {
            params.height = usableHeightNow;
            content.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
