/*
 * Holds a response with a string code, a messages string and a nested data object, each stored and
 * returned unchanged through plain accessors.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class VirtualipBean
{

    private String code;
    private DataBean data;
    private String messages;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "VirtualipBean{" +
                "code='" + code + '\'' +
                ", data=" + data +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * Declares no fields, so whatever a response carries under data keeps no values in this
     * object.
     */
    public static class DataBean {
    }
}
