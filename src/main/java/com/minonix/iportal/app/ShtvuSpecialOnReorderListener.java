/*
 * Handles drag reordering in a DragSortShtvuGridView. Each reorder event first moves the entry
 * inside the ShtvuGridViewAdapter. It then passes the collectData list, held since construction,
 * to the ReorderUtil singleton.
 */
package com.minonix.iportal.app;

import com.minonix.iportal.app.adapter.ShtvuGridViewAdapter;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.view.DragSortShtvuGridView;

import java.util.List;

class ShtvuSpecialOnReorderListener implements DragSortShtvuGridView.OnReorderingListener {
    private ShtvuGridViewAdapter adapter;
    private List<CacheApp> collectData;

    public ShtvuSpecialOnReorderListener(ShtvuGridViewAdapter adapter, List<CacheApp> collectData) {
        this.adapter = adapter;
        this.collectData = collectData;

    }

    public void onReordering(int originalPosition, int newPosition) {
        adapter.reorder(originalPosition, newPosition);
        ReorderUtil.getInstance().reorder(collectData);
    }
}
