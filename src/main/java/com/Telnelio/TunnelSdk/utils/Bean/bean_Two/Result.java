/*
 * Built by the login code and handed to the host: code and messages at the top, and in data the
 * account, user id, token and a running flag. allJson keeps the raw reply text alongside, while
 * toString prints neither allJson nor the token.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Result of a v2 login handed to the host: the user, whether the tunnel runs, and the whole reply
 * in allJson.
 */
public class Result {

    private String code;
    private String messages;
    private String allJson;
    /**
     * Starts filled, as does tunnelsBeans inside it, so
     * getData().getTunnelsBeans().setRunning(...) works on a fresh Result with no null check;
     * setData(null) would undo that.
     */
    private DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setAllJson(String allJson) {
        this.allJson = allJson;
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
        return "Result{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        private String account;
        private String userid;
        /**
         * Left out of DataBean.toString, so logging a Result never prints the token.
         */
        private String toKen;
        private TunnelsBeans tunnelsBeans = new TunnelsBeans();

        public TunnelsBeans getTunnelsBeans() {
            return tunnelsBeans;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setToKen(String toKen) {
            this.toKen = toKen;
        }

        @Override
        public String toString() {
            return "DataBean{account='" + account + "', userid='" + userid + "', tunnelsBeans=" + tunnelsBeans + '}';
        }
    }

    public static class TunnelsBeans {
        /**
         * Gson maps this field to the JSON key isRunning, while the setter is named setRunning.
         */
        private boolean isRunning;

        public void setRunning(boolean running) {
            isRunning = running;
        }

        @Override
        public String toString() {
            return "TunnelsBeans{isRunning=" + isRunning + '}';
        }
    }
}
