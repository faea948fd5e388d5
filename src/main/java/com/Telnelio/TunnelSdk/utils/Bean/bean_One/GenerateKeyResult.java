/*
 * Holds a key-generation result as three strings: a code, a messages text and the data payload,
 * each null until its setter runs.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

/**
 * 生成秘钥的返回结果
 */
public class GenerateKeyResult {
    /**
     * code : 0
     * messages :
     * data :
     */

    private String code;
    private String messages;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    /**
     * Wraps each field in single quotes; a null field prints as 'null', so an unset value and the
     * literal text null look alike.
     */
    @Override
    public String toString() {
        return "GenerateKeyResult{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
