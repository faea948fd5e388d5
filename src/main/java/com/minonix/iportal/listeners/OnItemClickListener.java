/*
 * Callback for a tap inside a list row, given that row's item and position.
 */
package com.minonix.iportal.listeners;

/**
 * 列表项中某个控件被点击: 该项数据及其位置
 */
public interface OnItemClickListener<T> {

    void onClick(T item, int position);
}
