/*
 * setAdapter hooks the adapter's change callback to a rebuild and runs that rebuild at once. Each
 * rebuild removes every child and asks the adapter for new views, attaching tap and long-press
 * handlers that carry each tag's position. The listeners are looked up when an event happens, so
 * they can be set before or after the adapter.
 */
package com.minonix.iportal.view.historyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a TagAdapter, reporting taps and long presses on its tags.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		void onTagClick(View view, int position, FlowLayout parent);
	}

	public interface OnLongClickListener {
		void onLongClick(View view, int position);
	}

	private TagAdapter<?> mAdapter;
	private OnTagClickListener mOnTagClickListener;
	private OnLongClickListener mOnLongClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter<?> adapter) {
		mAdapter = adapter;
		// After this, every notifyDataChanged call on the adapter rebuilds the tags.
		mAdapter.setOnDataChanged(this::changeAdapter);
		changeAdapter();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setOnLongClickListener(OnLongClickListener listener) {
		mOnLongClickListener = listener;
	}

	private void changeAdapter() {
		// Old views are thrown away rather than reused, so getView must return a fresh view each
		// time.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View tag = bindView(i);
			tag.setOnClickListener(v -> {
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onTagClick(v, position, this);
				}
			});
			tag.setOnLongClickListener(v -> {
				if (mOnLongClickListener != null) {
					mOnLongClickListener.onLongClick(v, position);
					return true;
				}
				// With no listener, the long press is not consumed and goes on to normal handling.
				return false;
			});
			addView(tag);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> View bindView(int position) {
		// The wildcard adapter is cast to a named type so that the item it returns can be passed
		// back to its own getView.
		TagAdapter<T> adapter = (TagAdapter<T>) mAdapter;
		return adapter.getView(this, position, adapter.getItem(position));
	}
}
