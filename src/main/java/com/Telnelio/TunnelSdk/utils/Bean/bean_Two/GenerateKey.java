/*
 * Models a reply with a code, a messages string and a DataBean that holds a single enToken string.
 * Neither level implements Serializable.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class GenerateKey {
    private String code;
    private String messages;
    /**
     * Null until setData runs, so getData().getEnToken() needs a null check on data first.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The label in the output is GenerateKeyResult, not the class name, and the nested data
        // prints through DataBean's own toString, or as null.
        return "GenerateKeyResult{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }
    public static class DataBean {

        private String enToken;

        public String getEnToken() {
            return enToken;
        }

        public void setEnToken(String enToken) {
            this.enToken = enToken;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "enToken='" + enToken + '\'' +
                    '}';
        }
    }
}
