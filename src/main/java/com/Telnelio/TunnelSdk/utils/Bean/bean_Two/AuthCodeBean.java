/*
 * Gson fills code, messages and data from reply keys of the same names; data has a getter but no
 * setter, so only parsing sets it.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Reply of the JIT auth-code call; data is the code.
 */
public class AuthCodeBean {

    private String code;
    private String messages;
    private String data;

    public String getData() {
        return data;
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
        // Unlike code and messages, data is printed without quotes, e.g. data=null when the reply
        // had none.
        return "AuthCodeBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }
}
