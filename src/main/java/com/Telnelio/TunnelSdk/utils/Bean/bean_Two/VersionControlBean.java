/*
 * Holds the code and messages of the package reply; other reply keys have no field and are dropped
 * on parsing.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Reply of the latest client package request.
 */
public class VersionControlBean {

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

    @Override
    public String toString() {
        // Prints both fields quoted, e.g. code A and messages B give VersionControlBean{code='A',
        // messages='B'}.
        return "VersionControlBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }
}
