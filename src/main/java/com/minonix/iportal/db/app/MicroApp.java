/*
 * Maps installed apps to table t_m_microapp, reusing what IportalApp declares and adding a map of
 * chat parameters.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * 已安装的应用
 */
@DatabaseTable(tableName = "t_m_microapp")
public class MicroApp extends IportalApp {

    private static final long serialVersionUID = 1L;

    /** 由消息打开时附加的参数 */
    private Map<String,String> chatParams;

    /**
     * chatParams carries no DatabaseField annotation, so it is never stored and is null after a
     * load.
     */
    public Map<String,String> getChatParams() {
        return chatParams;
    }

    public void setChatParams(Map<String,String> chatParams) {
        this.chatParams = chatParams;
    }
}
