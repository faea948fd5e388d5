/*
 * Replaces the touch handling of LinkMovementMethod. On finger down over a link it highlights the
 * link and records the time; on finger up it clears the highlight and fires the link only if the
 * press was shorter than the system long-press timeout. One shared instance serves every TextView,
 * and downTime links each down to its up.
 */
package com.minonix.iportal.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Like LinkMovementMethod, but a link fires only on a short tap, so a long press on a link still
 * reaches the view's long-click listener (the chat bubble menu). Touches outside links are not
 * consumed.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod instance;
    private long downTime;

    public static LinkMovementClickMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementClickMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Moves and cancels are not consumed, so the view's own handling, such as scrolling, goes
        // on.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Shifts touch coordinates into layout space by removing padding and adding scroll, so the
        // offset lookup finds the character under the finger.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            Selection.removeSelection(buffer);
            return false;
        }
        // Returning false after a down leaves the event to the view, which lets its long-press
        // detection start.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            return false;
        }
        Selection.removeSelection(buffer);
        // With a 500 ms timeout, an up after 300 ms fires the link and consumes the event; an up
        // after 700 ms returns false and leaves the long press to the view.
        if (System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
            links[0].onClick(widget);
            return true;
        }
        return false;
    }
}
