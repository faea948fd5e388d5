/*
 * Puts an unread count on a MsgView badge. The static helper hides the badge for counts of zero or
 * less. Otherwise it sets the text, a fixed 18dp height, and a width and side padding chosen by
 * how many digits the count has.
 */
package com.minonix.iportal.util.comTabView;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows unread counts on a MsgView.
 */
public class UnreadMsgUtils {

	/**
	 * Hides the badge for 0 or less, else shows the count ("99+" above 99) in a circle sized to
	 * the text.
	 */
	public static void showShiep(MsgView msgView, long num) {
		// A null view is ignored, so callers can pass a badge that is not bound yet.
		if (msgView == null) {
			return;
		}
		if (num <= 0) {
			msgView.setVisibility(View.GONE);
			return;
		}
		// density converts dp to px: at density 2 the height becomes 36px and the side padding
		// 10px.
		float density = msgView.getResources().getDisplayMetrics().density;
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(num > 99 ? "99+" : String.valueOf(num));
		ViewGroup.LayoutParams lp = msgView.getLayoutParams();
		if (lp != null) {
			lp.height = (int) (18 * density);
			// One digit gets width equal to height, a circle: count 7 at density 2 is 36x36 with
			// no padding. Counts of 10 and up wrap their text with 5dp side padding, so "99+" for
			// 150 forms a pill.
			lp.width = num < 10 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			msgView.setLayoutParams(lp);
		}
		int pad = num < 10 ? 0 : (int) (5 * density);
		msgView.setPadding(pad, 0, pad, 0);
	}
}
