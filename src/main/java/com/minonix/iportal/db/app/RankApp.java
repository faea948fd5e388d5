/*
 * Stores CacheApp's shape in its own table, t_m_rankapp, adding no fields.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类下的排行应用
 */
@DatabaseTable(tableName = "t_m_rankapp")
public class RankApp extends CacheApp {

    private static final long serialVersionUID = 1L;
}
