/*
 * Is write-only: the setters fill userId and featureCode, and serializing it to JSON gives keys of
 * exactly those names.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Body of the MQTT configuration request: the user and this device.
 */
public class MQTTIDBean {

    private String userId;
    private String featureCode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFeatureCode(String featureCode) {
        this.featureCode = featureCode;
    }
}
