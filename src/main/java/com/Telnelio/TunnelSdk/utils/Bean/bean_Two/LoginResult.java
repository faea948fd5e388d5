/*
 * Models a login reply with a code, a messages string and a DataBean carrying token, userId,
 * account, name and sid. The outer class has getters and setters for all three of its fields. The
 * nested DataBean has getters for all five fields but a setter only for sid.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class LoginResult {
    private String code;
    private String messages;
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
        return "LoginResult{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class, so it can be created on its own without an outer LoginResult.
     */
    public static class DataBean {
        private String token;
        private String userId;
        private String account;
        private String name;
        private String sid;

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getSid() {
            return sid;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        @Override
        public String toString() {
            // Prints token, userId, account and name but not sid, so a sid set through setSid does
            // not show in this output.
            return "DataBean{" +
                    "token='" + token + '\'' +
                    ", userId='" + userId + '\'' +
                    ", account='" + account + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
