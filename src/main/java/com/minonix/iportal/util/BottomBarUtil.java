/*
 * Stores bottom-bar and action-bar configuration in the local database and in preferences.
 * listBottomBar and save read and write bottom-bar rows through DBQueryUtil and an ORMLite DAO.
 * setActionBar takes a JSON object: it replaces the current user's right-side function rows with
 * the entries of rightFunctionData, and writes the title, left item and type to persistent
 * preferences. getInstance keeps one shared instance and records the latest Activity in a static
 * field.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.index.BottomBar;
import com.minonix.iportal.db.index.RightFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BottomBarUtil {

    private static Dao<BottomBar, Long> bottomBarDao;
    private static Dao<RightFunction, Long> rightFunctionDao;
    private static Activity activity;

    private static BottomBarUtil botUtil;

    public static BottomBarUtil getInstance(Activity act) {
        if (null == botUtil) {
            botUtil = new BottomBarUtil();
        }
        // The stored activity is replaced on every call, even when the instance already exists.
        BottomBarUtil.activity = act;
        return botUtil;
    }

    public static List<BottomBar> listBottomBar() {
        List<BottomBar> rs = new ArrayList<>();
        List<BottomBar> list = DBQueryUtil.list("select * from t_m_bottom_bar c order by c.sort;", BottomBar.class);
        // Rows come ordered by sort, and a null query result becomes an empty list. The caller
        // always gets a new list it may modify.
        if (list == null) {
            list = new ArrayList<>();
        }
        rs.addAll(list);
        return rs;
    }

    public static void save(BottomBar bottom) {
        try {
            bottomBarDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getBottomBarDao();
            bottomBarDao.createOrUpdate(bottom);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 解析actionbar
     */
    public static void setActionBar(Context context, JSONObject jObj) {
        try {

            // Each block runs only when its key is present, so a partial object updates only those
            // settings.
            if (jObj.has("rightFunctionData")) {
                JSONArray rightFunctionData = jObj.getJSONArray("rightFunctionData");

                if (null != rightFunctionData) {
                    // 删除
                    try {
                        rightFunctionDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getRightFunctionDao();

                        // The user's existing rows are deleted first, so the new array replaces
                        // the old set rather than merging with it. If deletion fails, the failure
                        // is logged and the insert loop still runs.
                        String sql = ("select a.* from t_m_right_function a  where a.userId =?  order by a.sort ;");
                        List<RightFunction> list = DBQueryUtil.list(sql, RightFunction.class, new String[]{"" + SeuMobileUtil.getCurrentUserId()});
                        for (RightFunction rightFunction : list) {
                            rightFunctionDao.delete(rightFunction);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }

                    for (int i = 0; i < rightFunctionData.length(); i++) {
                        JSONObject rightFunction = rightFunctionData.getJSONObject(i);
                        RightFunction function = new RightFunction();
                        // Id and sort both come from the array position; for example, the third
                        // entry gets id "2" and sort 2.
                        function.setId(i + "");
                        function.setSort(i);
                        String rightIcon = rightFunction.getString("rightIcon");
                        // rightIcon is a path appended to the app-store base URL. A missing
                        // rightIcon or right throws JSONException, which skips the remaining
                        // entries and keys.
                        function.setRightIcon(Urls.URL_APP_STORE + rightIcon);
                        function.setRight(rightFunction.getString("right"));
                        // url is optional and defaults to an empty string.
                        String rightUrl = rightFunction.has("url") ? rightFunction.getString("url") : "";
                        function.setHtmlUrl(rightUrl);
                        function.setUserId(SeuMobileUtil.getCurrentUserId());
                        try {
                            rightFunctionDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getRightFunctionDao();
                            rightFunctionDao.createOrUpdate(function);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                }
            }

            if (jObj.has("title")) {
                String title = jObj.getString("title");
                PreferenceUtil.getInstance(context).savePersistSysHasDef(InitUtil.BAR_TITLE, title);
            }

            if (jObj.has("leftFunctionData")) {
                JSONArray leftlist = jObj.getJSONArray("leftFunctionData");
                // Each entry writes the same two preference keys, so only the last element of
                // leftFunctionData remains.
                for (int i = 0; i < leftlist.length(); i++) {
                    JSONObject left = leftlist.getJSONObject(i);
                    String leftText = left.getString("left");
                    String leftIcon = Urls.URL_APP_STORE + left.getString("leftIcon");
                    PreferenceUtil.getInstance(context).savePersistSysHasDef(InitUtil.BAR_LEFT, leftText);
                    PreferenceUtil.getInstance(context).savePersistSysHasDef(InitUtil.BAR_LEFT_ICON, leftIcon);
                }
            }
            if (jObj.has("type")) {
                String type = jObj.getString("type");
                PreferenceUtil.getInstance(context).savePersistSysHasDef(InitUtil.BAR_TYPE, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
}
