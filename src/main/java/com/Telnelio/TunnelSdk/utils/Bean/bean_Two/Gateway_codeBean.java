/*
 * Holds a reply's code and messages strings, both null until their setters run, with no nested
 * data and no checks.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class Gateway_codeBean {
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
