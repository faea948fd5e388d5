/*
 * Reuses NavigationRss, including its user-suffixed key, but ORMLite stores its rows in
 * t_m_science_navigationrss.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 文理资讯导航栏栏目, 与 NavigationRss 同结构, 存于自己的表
 */
@DatabaseTable(tableName = "t_m_science_navigationrss")
public class ScienceNavigationRss extends NavigationRss {
    private static final long serialVersionUID = 1L;
}
