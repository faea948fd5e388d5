/*
 * Handles drag reordering in a DragSortGenGridView, but drives a ShtvuGridViewAdapter. Each
 * reorder event first moves the entry within that adapter. It then hands the collectData list
 * given at construction to the ReorderUtil singleton.
 */
package com.minonix.iportal.app;

import com.minonix.iportal.app.adapter.ShtvuGridViewAdapter;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.view.DragSortGenGridView;

import java.util.List;

class SpecialOnReorderListener implements DragSortGenGridView.OnReorderingListener {
    private ShtvuGridViewAdapter adapter;
    private List<CacheApp> collectData;

    public SpecialOnReorderListener(ShtvuGridViewAdapter adapter, List<CacheApp> collectData) {
        this.adapter = adapter;
        this.collectData = collectData;
    }

    public void onReordering(int originalPosition, int newPosition) {
        adapter.reorder(originalPosition, newPosition);
        ReorderUtil.getInstance().reorder(collectData);
    }
}
