/*
 * Creates the t_m_user_comment table through ORMLite with only an id primary key; it holds no
 * other data and has no accessors.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户评论(旧版初始化程序建表用)
 */
@DatabaseTable(tableName = "t_m_user_comment")
public class UserComment implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private long id;
}
