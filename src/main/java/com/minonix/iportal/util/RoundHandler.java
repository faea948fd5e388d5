/*
 * A handler on the main looper that moves a banner pager to its next page each time it receives
 * message 1. It holds only the indicator and finds the pager again on every message by walking up
 * the view tree, so it also works with a pager that was replaced.
 */
package com.minonix.iportal.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.RoundCirclePageIndicator;

/**
 * Turns the banner beside the indicator to its next page on every message 1 (sent by
 * AutoScrollUtil), wrapping from the last page to the first.
 */
public class RoundHandler extends Handler {

    private final RoundCirclePageIndicator indicator;

    public RoundHandler(RoundCirclePageIndicator indicator) {
        // Bound to the main looper, so the pager is always changed on the UI thread, whichever
        // thread sends the messages.
        super(Looper.getMainLooper());
        this.indicator = indicator;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        ViewPager pager = findPager(indicator);
        // With no adapter or fewer than two pages there is no other page to turn to.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() < 2) {
            return;
        }
        // The modulo wraps around: with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
    }

    /**
     * The banner pager sits next to the indicator in the same card.
     */
    private static ViewPager findPager(View view) {
        // Checks the indicator's siblings first, then the parent's siblings, and so on upwards.
        // The first ViewPager child found on any level wins, and the result is null once the root
        // has been passed.
        for (View v = view; v != null && v.getParent() instanceof ViewGroup; ) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof ViewPager) {
                    return (ViewPager) parent.getChildAt(i);
                }
            }
            v = parent;
        }
        return null;
    }
}
