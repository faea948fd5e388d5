/*
 * Reuses XListView's pull-down header as the trigger for loading older rows. The superclass
 * refresh callback is forwarded to the caller's onLoadMore, and the footer's load callback is
 * ignored.
 */
package com.minonix.iportal.xlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.minonix.iportal.view.xlistview.XListView;

/**
 * List whose pull-down at the top loads older rows (chat history) instead of refreshing.
 */
public class DownMoreListView extends XListView {

	public interface IDListViewListener {
		void onLoadMore();
	}

	public DownMoreListView(Context context) {
		super(context);
	}

	public DownMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadMoreEnable(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setDListViewListener(final IDListViewListener l) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onLoadMore();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void stopLoadMore() {
		// Closes the header first, because a pull-down load runs as a refresh in the superclass,
		// and then clears any footer load.
		stopRefresh();
		super.stopLoadMore();
	}
}
