/*
 * Plain holder for one online-session record, with a getter and a setter for each field. All three
 * values are kept as strings, and nothing here checks or converts them, so formatting is left to
 * the code that fills and shows the record.
 */
package com.minonix.iportal.wifi;

/**
 * 一次上网记录: 地点, 开始时间, 时长
 */
public class DetailOnline {

    private String wifiAddress;
    private String wifiDate;
    private String wifiTime;

    public String getWifiAddress() {
        return wifiAddress;
    }

    public void setWifiAddress(String wifiAddress) {
        this.wifiAddress = wifiAddress;
    }

    public String getWifiDate() {
        return wifiDate;
    }

    public void setWifiDate(String wifiDate) {
        this.wifiDate = wifiDate;
    }

    public String getWifiTime() {
        return wifiTime;
    }

    public void setWifiTime(String wifiTime) {
        this.wifiTime = wifiTime;
    }
}
