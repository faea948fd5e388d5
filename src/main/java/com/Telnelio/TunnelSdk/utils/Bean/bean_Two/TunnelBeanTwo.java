/*
 * Parsed network-control reply: code, messages and a list of scopes. Each entry is a DataBean that
 * inherits every field of NetWork_PolicyBean.MessageValueBean, so rules fetched here and rules
 * pushed over MQTT share one type and can go through one handling path.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import com.Telnelio.TunnelSdk.utils.Bean.NetWork_PolicyBean;

import java.util.List;

/**
 * v2 network control rules: per scope, the policy actions (tunnel a domain or an IP net).
 */
public class TunnelBeanTwo {

    private String code;
    private String messages;
    /**
     * Null when the key is absent; an empty JSON array gives an empty list instead.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "TunnelBeanTwo{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * One scope with its actions; the same form as the policy pushed over MQTT.
     */
    public static class DataBean extends NetWork_PolicyBean.MessageValueBean {
    }
}
