/*
 * Describes an installable app as a row of table t_m_cacheapp, adding an install-state code and a
 * separate JSON string to the inherited app fields, and treating two instances with the same appId
 * as equal.
 */
package com.minonix.iportal.db.app;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="t_m_cacheapp")
public class CacheApp extends IportalApp implements Serializable {
    private static final long serialVersionUID = 1L;

    /**等待安装*/
    public static final int INSTALL_STATE_WAITING = 0;
    
    /**正在安装*/
    public static final int INSTALL_STATE_INSTALLING = 1;
    
    /**已经安装*/
    public static final int INSTALL_STATE_INSTALLED = 2;
    
    public static final int INSTALL_STATE_Failed = 3;
    
    /**
     * Separate from the parent's private json, so getJson and setJson here read and write only
     * this copy.
     */
    private String json;
    
    /**
     * New instances start at INSTALL_STATE_WAITING (0).
     */
    private int installState = INSTALL_STATE_WAITING;

    /**
     * @return the json
     */
    public String getJson() {
        return json;
    }

    /**
     * @param json the json to set
     */
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * @return the installState
     */
    public int getInstallState() {
        return installState;
    }

    /**
     * @param installState the installState to set
     */
    public void setInstallState(int installState) {
        this.installState = installState;
    }

    /* (non-Javadoc)
     * @see com.minonix.iportal.db.app.IportalApp#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if(o == null )
            return false;
        if( o instanceof CacheApp){
            CacheApp ca= (CacheApp)o;
            // A matching appId alone decides: two instances with appId 7 but states 0 and 2 are
            // equal; otherwise the inherited equals decides.
            if( ca.getAppId() == getAppId()){
                return true;
            }
        }
        return super.equals(o);
    }
    
    
}
