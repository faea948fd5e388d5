/*
 * Holds only the code and messages of the retry configuration reply; Gson drops any other reply
 * keys, as no field matches them.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Reply of the client retry configuration request.
 */
public class Tunnel_ConnectBean {

    private String code;
    private String messages;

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
}
