/*
 * Holds a response with a string code, a string messages and a nested DataBean that declares no
 * fields, each with plain getters, setters and a toString.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

public class VirtualipBean {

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
     * Declares no fields, so an instance keeps no payload values; printing it gives Object's
     * default class name and hash form.
     */
    public static class DataBean {
    }
}
