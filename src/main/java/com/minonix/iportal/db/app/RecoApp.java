/*
 * Stores CacheApp's shape in table t_m_recoapp, apart from RankApp rows.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类下的推荐应用
 */
@DatabaseTable(tableName = "t_m_recoapp")
public class RecoApp extends CacheApp {

    private static final long serialVersionUID = 1L;
}
