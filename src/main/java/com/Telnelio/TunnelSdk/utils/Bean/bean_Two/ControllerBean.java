/*
 * Models a reply with a code, a messages string and a list of DataBean entries, each giving a
 * host, three public ports, a choice flag and a poolId. Both levels implement Serializable. The
 * list and its entries are stored as given, with no copying or checks.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.io.Serializable;
import java.util.List;

public class ControllerBean implements Serializable {
    private String code;
    private String messages;
    /**
     * Null, not empty, until setData runs, so iterating getData() needs a null check first.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{
        private String host;
        private String publicClientPort;
        /**
         * Ports are kept as String, so nothing here parses them or checks that they fall in the 0
         * to 65535 port range.
         */
        private String publicSpaPort;
        private String publicAdminPort;
        /**
         * Primitive boolean read through isUserCurrentChoose; an entry never set reads false.
         */
        private boolean userCurrentChoose;
        private String poolId;

        public String getHost() {
            return host;
        }

        public String getPublicClientPort() {
            return publicClientPort;
        }

        public String getPublicSpaPort() {
            return publicSpaPort;
        }

        public String getPublicAdminPort() {
            return publicAdminPort;
        }

        public boolean isUserCurrentChoose() {
            return userCurrentChoose;
        }

        public String getPoolId() {
            return poolId;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPublicClientPort(String publicClientPort) {
            this.publicClientPort = publicClientPort;
        }

        public void setPublicSpaPort(String publicSpaPort) {
            this.publicSpaPort = publicSpaPort;
        }

        public void setPublicAdminPort(String publicAdminPort) {
            this.publicAdminPort = publicAdminPort;
        }

        public void setUserCurrentChoose(boolean userCurrentChoose) {
            this.userCurrentChoose = userCurrentChoose;
        }

        public void setPoolId(String poolId) {
            this.poolId = poolId;
        }
    }
}
