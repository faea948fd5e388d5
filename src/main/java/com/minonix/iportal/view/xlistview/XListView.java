/*
 * Adds a pull-down refresh header and a load-more footer to a ListView; the footer starts a load
 * on a tap or on a long enough upward drag at the bottom. During a gesture, onTouchEvent resizes
 * the header's visible height. On release it either starts a refresh or collapses the header, and
 * checks the summed upward drag for a load. startRefresh and startLoadMore set the busy flags and
 * call the listener. The owner must call stopRefresh or stopLoadMore when its work ends, or no
 * further refresh or load can start.
 */
package com.minonix.iportal.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The refresh header is the list's first header view, so item positions given to listeners
 * start at 1; the load-more footer is added with the adapter.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Divisor that damps the drag: a 90 px finger move grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Upward drag, in raw pixels and not dp, that must be summed at the list's end before a
	 * release starts a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;

	private final LinearLayout mHeaderView;
	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final ProgressBar mHeaderProgress;
	/**
	 * Full height of the header content (60 dp); dragging the visible height past it arms a
	 * refresh.
	 */
	private final int mHeaderHeight;
	/**
	 * Current visible header height in pixels, never negative; 0 means the header is hidden.
	 */
	private int mHeaderVisible;

	private final LinearLayout mFooterView;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/**
	 * Raw Y of the last touch event, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance dragged in the current gesture while the last row is visible; reset on down
	 * and on release.
	 */
	private float mPulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeaderHeight = dp(60);

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(dp(8), 0, 0, 0);
		mHeaderHint = newText(context, 14);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = newText(context, 12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);

		// The content keeps its fixed height and is pinned to the bottom of mHeaderView, so a
		// shorter mHeaderView shows only the content's lower part.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		LinearLayout headerRow = new LinearLayout(context);
		// The wrapper row lets mHeaderView start at height 0 and be resized later through its
		// LinearLayout params.
		headerRow.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerRow, null, false);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, dp(12), 0, dp(12));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = newText(context, 14);
		mFooterHint.setText("查看更多");
		mFooterView.addView(mFooterProgress);
		mFooterView.addView(mFooterHint);
		// startLoadMore ignores the tap while loading is disabled or already running.
		mFooterView.setOnClickListener(v -> startLoadMore());
		mFooterView.setVisibility(View.GONE);
	}

	private TextView newText(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(0xff999999);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: 60 dp at density 2.75 gives 165 + 0.5, which the cast turns
		// into 165.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is put in place before the list receives the adapter, and the flag keeps
		// repeated setAdapter calls from adding a second copy.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs, the header stays open until stopRefresh collapses it.
		if (!enable && !mPullRefreshing) {
			setHeaderVisible(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Disabling clears a running load, so a later stopLoadMore does nothing.
			mPullLoading = false;
			mFooterView.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			showFooterState();
			mFooterView.setOnClickListener(v -> startLoadMore());
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so a call cannot collapse a header that the
		// user is still dragging.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			setHeaderVisible(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showFooterState();
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderVisible(int height) {
		mHeaderVisible = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mHeaderVisible;
		mHeaderView.setLayoutParams(lp);
	}

	private void showFooterState() {
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在刷新...");
		setHeaderVisible(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		showFooterState();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event has been seen since the last release, the first event starts tracking
		// so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move only at the top of the list, when it is already partly
			// open (so an upward move shrinks it) or when the finger moves down.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisible > 0 || deltaY > 0)) {
				// Example: the header is at 40 px and the finger moves 36 px down, so the header
				// becomes 40 + 20 = 60 px.
				setHeaderVisible((int) (mHeaderVisible + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(mHeaderVisible > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list on its first row and consumes the event, so the list does not
				// scroll while the header stretches.
				setSelection(0);
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPulledUp -= deltaY;
			}
			break;
		default:
			// Any action other than down or move ends the gesture, cancel included.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderVisible > 0) {
				if (mHeaderVisible > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisible(0);
				}
			}
			// Example: upward moves of 30 px and 25 px sum to 55, which is over 50, so a load
			// starts if the end is still visible.
			if (mPulledUp > PULL_LOAD_MORE_DELTA && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mPulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
