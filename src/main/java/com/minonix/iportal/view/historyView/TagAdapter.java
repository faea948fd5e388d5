/*
 * Holds the tag data and builds a view for each item. notifyDataChanged runs the callback that
 * TagFlowLayout registers in setAdapter; called before that, it does nothing.
 */
package com.minonix.iportal.view.historyView;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout. The list is kept by reference: change it and call
 * notifyDataChanged().
 */
public abstract class TagAdapter<T> {

	private final List<T> mTagDatas;
	private Runnable mOnDataChanged;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public int getCount() {
		// A null list counts as empty.
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public void notifyDataChanged() {
		if (mOnDataChanged != null) {
			mOnDataChanged.run();
		}
	}

	/**
	 * Package-private, so only classes in this package, such as TagFlowLayout, can hook in.
	 */
	void setOnDataChanged(Runnable onDataChanged) {
		mOnDataChanged = onDataChanged;
	}
}
