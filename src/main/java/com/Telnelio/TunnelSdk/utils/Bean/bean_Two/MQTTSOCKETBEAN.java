/*
 * Parsed form of the MQTT configuration reply: code and messages at the top, and under data the
 * broker list, topic list and client id, user and secret. Everything in DataBean is read-only and
 * is set only by Gson from keys of the same names.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * Reply of the MQTT configuration request: the brokers, topics and this client's credentials.
 */
public class MQTTSOCKETBEAN {

    private String code;
    private String messages;
    /**
     * Null when the reply has no data key, so callers check it before reading the nested lists and
     * credentials.
     */
    private DataBean data;

    public DataBean getData() {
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

    public static class DataBean {
        /**
         * Both lists are null, not empty, when their keys are missing from the reply.
         */
        private List<String> servers;
        private List<String> topic;
        private String clientId;
        private String clientUser;
        private String clientSecret;

        public List<String> getServers() {
            return servers;
        }

        public List<String> getTopic() {
            return topic;
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientUser() {
            return clientUser;
        }

        public String getClientSecret() {
            return clientSecret;
        }
    }
}
