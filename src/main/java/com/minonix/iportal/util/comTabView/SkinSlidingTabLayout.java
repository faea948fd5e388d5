/*
 * Keeps a horizontally scrolling row of title tabs in step with a ViewPager. setViewPager
 * registers the layout as a page listener and builds tabs from the adapter's titles. During swipes
 * onPageScrolled moves mCurrentTab and the offset so onDraw slides the underline and the strip
 * recentres, while onPageSelected restyles the text when a page is chosen. mSelectedColor feeds
 * both text and indicator and is re-read in applySkin.
 */
package com.minonix.iportal.util.comTabView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minonix.iportal.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * Scrolling tab strip bound to a ViewPager: one tab per page title, an underline that follows
 * the pager, selected tab in the skin's primary colour.
 */
public class SkinSlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener, SkinCompatSupportable {

	private static final int UNSELECTED_COLOR = 0xff666666;

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private OnTabSelectListener mListener;
	private int mCurrentTab;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentTab to the next tab, as reported by the pager.
	 */
	private float mCurrentPositionOffset;
	private int mSelectedColor;
	private float mTextSize = 15;
	/**
	 * When true each tab uses mSelectedTextSize or mUnselectedTextSize; otherwise all use
	 * mTextSize.
	 */
	private boolean mDifferentTextSize;
	private float mSelectedTextSize = 15;
	private float mUnselectedTextSize = 15;

	public SkinSlidingTabLayout(Context context) {
		this(context, null);
	}

	public SkinSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to at least the view's width when the titles are
		// short.
		setFillViewport(true);
		// A scroll view, being a ViewGroup, skips onDraw by default; the underline needs it.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mSelectedColor = SkinCompatResources.getColor(context, R.color.primaryColor);
		mIndicatorPaint.setColor(mSelectedColor);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Removing first keeps repeated calls from registering this layout twice.
		mViewPager.removeOnPageChangeListener(this);
		mViewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Must be called again after the adapter's page count or titles change; with no pager or
	 * adapter the strip ends up empty.
	 */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(v -> {
				// The jump skips smooth scrolling, and the pager's onPageSelected restyles the
				// tabs; the listener only hears about clicks.
				if (mViewPager.getCurrentItem() != position) {
					mViewPager.setCurrentItem(position, false);
					if (mListener != null) {
						mListener.onTabSelect(position);
					}
				} else if (mListener != null) {
					mListener.onTabReselect(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// With no pages mCurrentTab keeps its old value, which onDraw and scrollToCurrentTab skip
		// as out of range.
		if (count > 0) {
			mCurrentTab = Math.min(mViewPager.getCurrentItem(), count - 1);
		}
		updateTabStyles();
	}

	public void setCurrentTab(int currentTab) {
		mCurrentTab = currentTab;
		mCurrentPositionOffset = 0;
		// Moves the pager with smooth scrolling, whose callbacks then update the tab and offset
		// again.
		if (mViewPager != null && mViewPager.getCurrentItem() != currentTab) {
			mViewPager.setCurrentItem(currentTab);
		}
		updateTabStyles();
		scrollToCurrentTab();
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		mListener = listener;
	}

	/**
	 * Applies only while setDifferentTextSize is off.
	 */
	public void setTextsize(float textSizeSp) {
		mTextSize = textSizeSp;
		updateTabStyles();
	}

	public void setDifferentTextSize(boolean different) {
		mDifferentTextSize = different;
		updateTabStyles();
	}

	public void setTextSelectedAndUnSelectSize(int selectedSp, int unselectedSp) {
		mSelectedTextSize = selectedSp;
		mUnselectedTextSize = unselectedSp;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			boolean selected = i == mCurrentTab;
			tab.setTextColor(selected ? mSelectedColor : UNSELECTED_COLOR);
			float size = mDifferentTextSize ? (selected ? mSelectedTextSize : mUnselectedTextSize) : mTextSize;
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			tab.setSelected(selected);
		}
		invalidate();
	}

	private void scrollToCurrentTab() {
		// Also skips a call made before any tabs exist.
		if (mCurrentTab < 0 || mCurrentTab >= mTabsContainer.getChildCount()) {
			return;
		}
		View tab = mTabsContainer.getChildAt(mCurrentTab);
		int offset = (int) (mCurrentPositionOffset * tab.getWidth());
		// Centres the tab, shifted by the swipe offset. Example: left 300, width 100, view 400,
		// offset 0.5 scrolls to 300 + 50 - 150 = 200; HorizontalScrollView clamps the value to its
		// scroll range.
		scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurrentTab < 0 || mCurrentTab >= mTabsContainer.getChildCount()) {
			return;
		}
		View tab = mTabsContainer.getChildAt(mCurrentTab);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Mid-swipe the underline's ends move linearly towards the next tab's ends.
		if (mCurrentPositionOffset > 0 && mCurrentTab < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentTab + 1);
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		float density = getResources().getDisplayMetrics().density;
		// Removing a quarter on each side makes the underline half the current width. Example:
		// left 50, right 160 gives 77.5 to 132.5.
		float inset = (right - left) / 4;
		// The bar is 2dp tall at the bottom edge.
		canvas.drawRect(left + inset, getHeight() - 2 * density, right - inset, getHeight(), mIndicatorPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The pager passes the page left of the visible area, so mCurrentTab follows drags; text
		// styles only change in onPageSelected.
		mCurrentTab = position;
		mCurrentPositionOffset = positionOffset;
		scrollToCurrentTab();
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		updateTabStyles();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void applySkin() {
		mSelectedColor = SkinCompatResources.getColor(getContext(), R.color.primaryColor);
		// The indicator paint holds its own colour and must be updated together with
		// mSelectedColor.
		mIndicatorPaint.setColor(mSelectedColor);
		updateTabStyles();
	}
}
