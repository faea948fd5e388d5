/*
 * The Builder gathers entries and a position, and create() both builds the view and shows it. The
 * view is a full-size overlay added on top of root, holding a rounded bar with one TextView per
 * entry. A tap on an entry removes the overlay and then reports that entry's title and index. A
 * tap anywhere else on the overlay removes it and then calls the listener's dismiss().
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dark pop-up menu bar (copy / forward / delete ...) laid over a container above a pressed view.
 * Tapping an entry or anywhere outside closes it.
 */
public class QQTipView extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(String name, int position);

		void dismiss();
	}

	/**
	 * x and y are in screen coordinates; show() converts them to coordinates within root.
	 */
	public static class Builder {
		private final Context context;
		private final ViewGroup root;
		private final int x;
		private final int y;
		private final List<QQTipItem> items = new ArrayList<QQTipItem>();
		private OnItemClickListener listener;

		/**
		 * @param x screen x the bar is centred on
		 * @param y screen y the bar's bottom rests on
		 */
		public Builder(Context context, ViewGroup root, int x, int y) {
			this.context = context;
			this.root = root;
			this.x = x;
			this.y = y;
		}

		public Builder addItem(QQTipItem item) {
			items.add(item);
			return this;
		}

		public Builder setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * The view is already attached to root when it is returned, so the caller only keeps the
		 * reference in order to call dismiss() later.
		 */
		public QQTipView create() {
			QQTipView view = new QQTipView(context, root, items, listener);
			view.show(x, y);
			return view;
		}
	}

	private final ViewGroup mRoot;
	private final LinearLayout mBar;
	private final OnItemClickListener mListener;

	private QQTipView(Context context, ViewGroup root, List<QQTipItem> items, OnItemClickListener listener) {
		super(context);
		mRoot = root;
		mListener = listener;
		float density = getResources().getDisplayMetrics().density;
		mBar = new LinearLayout(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xee333333);
		bg.setCornerRadius(5 * density);
		mBar.setBackground(bg);
		// Entries appear left to right in the order they were added, and position is that order.
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			final String title = items.get(i).getTitle();
			TextView tv = new TextView(context);
			tv.setText(title);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding((int) (14 * density), (int) (9 * density), (int) (14 * density), (int) (9 * density));
			// The overlay is removed before the listener runs, so a listener that opens another
			// menu will not find this one still on screen. An entry tap does not call the
			// listener's dismiss().
			tv.setOnClickListener(v -> {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(title, position);
				}
			});
			mBar.addView(tv);
		}
		// Taps that miss every entry reach this listener, which closes the overlay and tells the
		// listener.
		setOnClickListener(v -> {
			dismiss();
			if (mListener != null) {
				mListener.dismiss();
			}
		});
	}

	private void show(int screenX, int screenY) {
		int[] rootLocation = new int[2];
		mRoot.getLocationOnScreen(rootLocation);
		// The bar is measured with no limits to get its natural size before layout, which the
		// margins below need.
		mBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int maxLeft = Math.max(0, mRoot.getWidth() - mBar.getMeasuredWidth());
		// The bar is centred on x, then kept inside root. With root at screen x 0 and 1080 px
		// wide, a 300 px bar and x = 1000 gives 1000 - 150 = 850, which is clamped to 780.
		lp.leftMargin = Math.max(0, Math.min(screenX - rootLocation[0] - mBar.getMeasuredWidth() / 2, maxLeft));
		// The bar's bottom rests on y; if it would rise above root's top, it is pinned at 0
		// instead.
		lp.topMargin = Math.max(0, screenY - rootLocation[1] - mBar.getMeasuredHeight());
		addView(mBar, lp);
		// The overlay is made as large as root, so every tap on root lands on it.
		mRoot.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void dismiss() {
		// The parent check lets dismiss() run more than once, and before showing, without touching
		// root.
		if (getParent() == mRoot) {
			mRoot.removeView(this);
		}
	}
}
