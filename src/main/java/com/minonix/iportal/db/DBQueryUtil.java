package com.minonix.iportal.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.RecommendApp;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SettingManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBQueryUtil {

    /**
     * Runs raw SQL, binding params to its '?' placeholders in order, and maps each row onto clazz
     * by column name. Returns null, not an empty list, on SQLException. No matching rows gives an
     * empty list.
     */
    public static <T> List<T> list(final String sql, final Class<T> clazz, final String... params) {
        try {
            // Raw queries never use the id type, so String-keyed entities work here too.
            final Dao<T, Long> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getDao(clazz);
            GenericRawResults<T> results = dao.queryRaw(sql, new RawRowMapper<T>() {
                @Override
                public T mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return DBQueryUtil.parse(columnNames, resultColumns, clazz);
                }
            }, params);
            return results.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
            return null;
        }
    }

    /**
     * The top (carousel) apps of a category: links of type 2 in t_m_appcategory_app.
     */
    public static List<RecommendApp> queryReApps(Context ctx, long appCategoryId) {
        return queryCategoryApps(ctx, RecommendApp.class, "select a.* from t_m_recommendapp a, t_m_appcategory_app c"
                + " where c.appId=a.id and c.type=2 and c.appCategoryId=? order by c.sort", String.valueOf(appCategoryId));
    }

    /**
     * All recommended apps of a category (links of type 0), in the server's order. With topFirst
     * the apps marked top come first, as the "list" top display shows them in the list itself.
     */
    public static List<RecoApp> queryRecoApps(Context ctx, long appCategoryId, boolean topFirst) {
        return queryCategoryApps(ctx, RecoApp.class, "select a.* from t_m_recoapp a, t_m_appcategory_app c"
                + " where c.appId=a.appId and c.type=0 and c.appCategoryId=? order by "
                + (topFirst ? "a.isTop desc, " : "") + "c.sort", String.valueOf(appCategoryId));
    }

    /**
     * One page (SettingManager.PageSize rows from beginIndex) of the recommended apps of a category.
     */
    public static List<RecoApp> queryRecoApps(Context ctx, long appCategoryId, long beginIndex) {
        return queryCategoryApps(ctx, RecoApp.class, "select a.* from t_m_recoapp a, t_m_appcategory_app c"
                + " where c.appId=a.appId and c.type=0 and c.appCategoryId=? order by c.sort limit ? offset ?",
                String.valueOf(appCategoryId), String.valueOf(SettingManager.PageSize), String.valueOf(beginIndex));
    }

    /**
     * All ranked apps of a category (links of type 1), in the server's order; topFirst as for
     * queryRecoApps.
     */
    public static List<RankApp> queryRankApps(Context ctx, long appCategoryId, boolean topFirst) {
        return queryCategoryApps(ctx, RankApp.class, "select a.* from t_m_rankapp a, t_m_appcategory_app c"
                + " where c.appId=a.appId and c.type=1 and c.appCategoryId=? order by "
                + (topFirst ? "a.isTop desc, " : "") + "c.sort", String.valueOf(appCategoryId));
    }

    /**
     * One page (SettingManager.PageSize rows from beginIndex) of the ranked apps of a category.
     */
    public static List<RankApp> queryRankApps(Context ctx, long appCategoryId, long beginIndex) {
        return queryCategoryApps(ctx, RankApp.class, "select a.* from t_m_rankapp a, t_m_appcategory_app c"
                + " where c.appId=a.appId and c.type=1 and c.appCategoryId=? order by c.sort limit ? offset ?",
                String.valueOf(appCategoryId), String.valueOf(SettingManager.PageSize), String.valueOf(beginIndex));
    }

    // Maps the rows of one table (selected as a.*) through the table's own DAO. Returns an empty
    // list on SQLException.
    private static <T> List<T> queryCategoryApps(Context ctx, Class<T> clazz, String sql, String... params) {
        DBHelper helper = DBHelper.getInstance(ctx);
        try {
            Dao<T, ?> dao = helper.getDao(clazz);
            return dao.queryRaw(sql, dao.getRawRowMapper(), params).getResults();
        } catch (SQLException e) {
            SeuLogUtil.error(e);
            return new ArrayList<T>();
        } finally {
            helper.close();
        }
    }


    // maps one raw row (column name -> value) onto an instance of c via JSON
    private static <T> T parse(final String[] columnNames, final String[] resultColumns, final Class<T> c) {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            // Raw values arrive as strings that fastjson converts to c's field types. A repeated
            // column name keeps its last value.
            jo.put(columnName, resultColumns[i]);
        }
        return JSON.toJavaObject(jo, c);
    }

}
