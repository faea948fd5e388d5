/*
 * Draws a row of equally wide text tabs inside a 1dp outlined, rounded frame, with the selected
 * tab filled with the skin colour and its text white. setTabData builds the tabs, clicks and
 * setCurrentTab change mCurrentTab, and every change goes through updateTabStyles, which rebuilds
 * all backgrounds from mColor. applySkin re-reads the colour when the skin switches.
 */
package com.minonix.iportal.util.comTabView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * Segmented control: a row of titles in a rounded frame, the selected one filled with the
 * skin's primary colour.
 */
public class SkinSegmentTabLayout extends LinearLayout implements SkinCompatSupportable {

	private String[] mTitles = new String[0];
	private int mCurrentTab;
	private OnTabSelectListener mListener;
	private int mColor;
	private final float mRadius;

	public SkinSegmentTabLayout(Context context) {
		this(context, null);
	}

	public SkinSegmentTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mColor = SkinCompatResources.getColor(context, R.color.primaryColor);
	}

	public void setTabData(String[] titles) {
		mTitles = titles;
		removeAllViews();
		// Each tab's click handler captures its own position.
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, pad / 3, pad, pad / 3);
			tab.setOnClickListener(v -> {
				// A new tab is styled before the listener runs; tapping the selected one only
				// reports a reselect.
				if (mCurrentTab != position) {
					setCurrentTab(position);
					if (mListener != null) {
						mListener.onTabSelect(position);
					}
				} else if (mListener != null) {
					mListener.onTabReselect(position);
				}
			});
			// Width 0 with weight 1 splits the row evenly whatever the title lengths.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Keeps the selection valid when the new titles are fewer than before.
		if (mCurrentTab >= titles.length) {
			mCurrentTab = 0;
		}
		updateTabStyles();
	}

	/**
	 * Does not notify the listener and does not check the range; an out-of-range index leaves
	 * every tab unselected.
	 */
	public void setCurrentTab(int currentTab) {
		mCurrentTab = currentTab;
		updateTabStyles();
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		mListener = listener;
	}

	private void updateTabStyles() {
		// A new frame is made on each update so a skin change also recolours the outline.
		GradientDrawable frame = new GradientDrawable();
		frame.setCornerRadius(mRadius);
		frame.setStroke((int) (getResources().getDisplayMetrics().density), mColor);
		setBackground(frame);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == mCurrentTab;
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(selected ? mColor : Color.TRANSPARENT);
			// Only the first tab gets left corners and only the last gets right ones, so fills
			// follow the frame; a single tab gets all four.
			float l = i == 0 ? mRadius : 0, r = i == getChildCount() - 1 ? mRadius : 0;
			// Pairs run top-left, top-right, bottom-right, bottom-left.
			bg.setCornerRadii(new float[]{l, l, r, r, r, r, l, l});
			tab.setBackground(bg);
			tab.setTextColor(selected ? Color.WHITE : mColor);
			tab.setSelected(selected);
		}
	}

	@Override
	public void applySkin() {
		mColor = SkinCompatResources.getColor(getContext(), R.color.primaryColor);
		updateTabStyles();
	}
}
