/*
 * Turns a list's order after a drag into sort values, with one loop per list type. The app list
 * sends each item by its kind to a different storage helper. The news-column lists only set the
 * sort field on the objects in memory.
 */
package com.minonix.iportal.util;

import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.ScienceNavigationRss;

import java.util.List;

/**
 * Saves the order of a list after a drag: an item's sort becomes its position (from 1).
 */
public class ReorderUtil {

    private static ReorderUtil instance;

    public static synchronized ReorderUtil getInstance() {
        if (instance == null) {
            instance = new ReorderUtil();
        }
        return instance;
    }

    /**
     * Collected apps (CacheApp) are stored in tbl_CollectAppUser, the user's installed apps in
     * t_m_user_microapp. A trailing marker tile (isLast, the "add" cell) is no stored app.
     */
    public void reorder(List<? extends IportalApp> apps) {
        for (int i = 0; i < apps.size(); i++) {
            IportalApp app = apps.get(i);
            // The marker still takes an index, so items placed after it get sorts that skip its
            // position.
            if (app.isLast()) {
                continue;
            } else if (app instanceof CacheApp) {
                // Sort is the position plus 1, so the first tile gets 1 and the third gets 3.
                AppCollectUtil.setSort(app, i + 1);
            } else {
                // User apps are saved by app id, not by passing the object.
                AppOperationUtil.setUserAppSort(app.getAppId(), i + 1);
            }
        }
    }

    /**
     * Renumbers the news columns; they are written back when the edit is saved.
     */
    public void reorderNew(List<NavigationRss> columns) {
        for (int i = 0; i < columns.size(); i++) {
            // Only the objects change here; nothing is stored until the caller saves them.
            columns.get(i).setSort(i + 1);
        }
    }

    public void reorderSudaScience(List<ScienceNavigationRss> columns) {
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).setSort(i + 1);
        }
    }
}
