/*
 * Keeps shortcut-bar entries in a local table. setShOrtDatas replaces the signed-in user's entries
 * from a JSON array, save upserts a single entry, and listShortDatas reads the entries back
 * ordered by sort. getInstance must be called first, because it stores the Activity used when an
 * empty array clears the table.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.index.RightFunction;
import com.minonix.iportal.db.index.ShortFunctionBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷栏工具类
 */
public class ShortFunctionBarUtil {

	private static ShortFunctionBarUtil shortUtil;
	/**
	 * Set on every getInstance call and used only by the table-clearing branch of setShOrtDatas.
	 */
	private static Activity activity;
	private static Dao<ShortFunctionBar, Long> shortFucntionDao;
	private static Dao<RightFunction, Long> rightFunctionDao;

	public static ShortFunctionBarUtil getInstance(Activity activity) {
		if (shortUtil == null) {
			shortUtil = new ShortFunctionBarUtil();
		}
		ShortFunctionBarUtil.activity = activity;
		return shortUtil;
	}


	/**
	 * Reads every row ordered by sort, with no user filter, into a new mutable list.
	 */
	public static List<ShortFunctionBar> listShortDatas() {

		List<ShortFunctionBar> datas = new ArrayList<ShortFunctionBar>();
		List<ShortFunctionBar> results = DBQueryUtil.list("select * from t_m_shortFunction_bar c order by c.sort;", ShortFunctionBar.class);
		datas.addAll(results);
		return datas;
	}

    /**
     * createOrUpdate inserts the entry or replaces the row that has the same id.
     */
    public static void save(ShortFunctionBar shortFunctionBar) {
        try {
            shortFucntionDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getShortFunctionDao();
            shortFucntionDao.createOrUpdate(shortFunctionBar);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    
    /**
     * A non-empty array deletes the current user's rows and inserts one row per element; a null or
     * empty array clears the whole table for all users.
     */
    public static void setShOrtDatas(Context context, JSONArray array){

		try {
			String sortColumns = "sort";
			if (array != null && array.length() > 0) {
				try {
					shortFucntionDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getShortFunctionDao();
					List<ShortFunctionBar> shoortDatas = DBQueryUtil.list("select a.* from t_m_shortFunction_bar a  where a.userId =? " +
							" order by a."+sortColumns+" ;", ShortFunctionBar.class, SeuMobileUtil.getCurrentUserId()+"");
					for (ShortFunctionBar shortFunctionBar : shoortDatas) {
						shortFucntionDao.delete(shortFunctionBar);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}

				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					ShortFunctionBar shortFunctionBar = new ShortFunctionBar();
					// Ids start again at "0" on each call, so createOrUpdate replaces any existing
					// row with the same index id, whichever user owns it.
					shortFunctionBar.setId(i + "");
					// sort, icon and name are required. A missing key throws JSONException, which
					// is caught outside the loop, so later elements are skipped while earlier ones
					// stay saved. icon is stored as Urls.URL_APP_STORE plus the given path.
					shortFunctionBar.setSort(Integer.parseInt(json.getString("sort")));
					shortFunctionBar.setIcon(Urls.URL_APP_STORE + json.getString("icon"));
					shortFunctionBar.setName(json.getString("name"));
					// link and type default to an empty string when the key is absent.
					shortFunctionBar.setLink(json.has("link") ? json.getString("link") : "");
					shortFunctionBar.setType(json.has("type") ? json.getString("type") : "");
					shortFunctionBar.setUserId(SeuMobileUtil.getCurrentUserId());
					try {
						shortFucntionDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getShortFunctionDao();
						shortFucntionDao.createOrUpdate(shortFunctionBar);
					} catch (SQLException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}

			} else {
				// Uses the Activity stored by the last getInstance call.
				TableUtils.clearTable(DBHelper.getInstance(activity).getConnectionSource(), ShortFunctionBar.class);
			}

		} catch (JSONException | SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
    }
    
}
