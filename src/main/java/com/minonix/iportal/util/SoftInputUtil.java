/*
 * Wraps InputMethodManager to show or hide the keyboard for a view, and watches the activity's
 * decor view on every global layout to infer keyboard changes from how much of the window the
 * visible frame covers. The observer keeps its last measured height and calls the listener only
 * when that height changes.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token lets any view of the window close the keyboard, whether it has
            // focus or not.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openSoftInput(View view) {
        // Focus comes first, so the input method attaches to this view before the show request.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reports keyboard show/hide and its height, measured as the part of the window the visible
     * frame leaves out (more than a quarter of the window counts as a keyboard).
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // Starting at -1 makes the first layout pass report its state.
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                int keyboardHeight = height - rect.bottom;
                if (previousKeyboardHeight != keyboardHeight) {
                    // E.g. window 1920 tall, frame from 0 to 1200: the ratio 0.625 counts as
                    // visible and 720 is reported; once the frame reaches 1920 again, 0 and false
                    // are reported.
                    boolean visible = height > 0 && (double) displayHeight / height < 0.75;
                    listener.onSoftKeyBoardChange(visible ? keyboardHeight : 0, visible);
                }
                previousKeyboardHeight = keyboardHeight;
            }
        });
    }
}
