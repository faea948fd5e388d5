/*
 * A static weak-keyed set tracks the swipe rows, so rows referenced nowhere else drop out by
 * themselves. recoverViews is the entry point on touch; hasOpen and removeView read and trim the
 * same set. A row counts as open when its status is BACK, and coverClick is what closes it.
 */
package com.minonix.iportal.util;

import com.minonix.iportal.view.MsgHorizontalScrollView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps at most one swipe row of the message list open. A row joins the registry the first time
 * it is touched.
 */
public class MsgUtil {

    private static final Set<MsgHorizontalScrollView> views =
            Collections.newSetFromMap(new WeakHashMap<MsgHorizontalScrollView, Boolean>());

    /**
     * Registers self and closes every other open row.
     */
    public static void recoverViews(MsgHorizontalScrollView self) {
        // With a null self, the call only closes every open row.
        if (self != null) {
            views.add(self);
        }
        for (MsgHorizontalScrollView s : views) {
            if (s != self && s.getStatus() == MsgHorizontalScrollView.MsgSwipState.BACK) {
                s.coverClick();
            }
        }
    }

    /**
     * True when any registered row, self included, is open.
     */
    public static boolean hasOpen(MsgHorizontalScrollView self) {
        for (MsgHorizontalScrollView s : views) {
            if (s.getStatus() == MsgHorizontalScrollView.MsgSwipState.BACK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the row and drops it from the registry.
     */
    public static void removeView(MsgHorizontalScrollView view) {
        if (view != null) {
            // Closed before removal, so a discarded row is not left open.
            view.coverClick();
            views.remove(view);
        }
    }
}
