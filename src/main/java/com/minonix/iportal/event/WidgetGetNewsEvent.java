/*
 * Bundles a site id, column id and column name; the constructor takes siteId first, then columnId,
 * then columnName.
 */
package com.minonix.iportal.event;

public class WidgetGetNewsEvent {
    public String columnId;
    public String columnName;
    public String siteId;
    public WidgetGetNewsEvent(String siteId,String columnId,String columnName){
        this.siteId = siteId;
        this.columnId = columnId;
        this.columnName = columnName;
    }
}
