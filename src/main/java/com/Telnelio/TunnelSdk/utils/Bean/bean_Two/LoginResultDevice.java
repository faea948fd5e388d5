/*
 * Holds a reply's code and messages; Gson sets the private fields from keys of the same names, and
 * the setters let code build one directly.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Reply of a v2 login refused because the account is bound to another device.
 */
public class LoginResultDevice {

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
