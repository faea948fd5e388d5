package com.minonix.iportal.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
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

    // maps one raw row (column name -> value) onto an instance of c via JSON
    private static <T> T parse(final String[] columnNames, final String[] resultColumns, final Class<T> c) {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            // Raw values arrive as strings that fastjson converts to c's field types. A repeated
            // column name keeps its last value.
            jo.put(columnName, resultColumns[i]);
        }
        T t = JSON.toJavaObject(jo, c);
        return t;
    }

}
