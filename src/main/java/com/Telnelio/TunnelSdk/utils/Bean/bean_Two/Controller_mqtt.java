/*
 * Models a message with a messageType string and a list of MessageValueBean entries whose six
 * fields match ControllerBean.DataBean name for name and type for type. The two nested classes
 * share no parent, so turning one into the other means copying each field. Both levels implement
 * Serializable and keep the list reference they are given.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.io.Serializable;
import java.util.List;

public class Controller_mqtt implements Serializable {
    private String messageType;
    /**
     * Null until setMessageValue runs; an empty list and a missing list are different states a
     * reader must handle separately.
     */
    private List<MessageValueBean> messageValue;

    public String getMessageType() {
        return messageType;
    }

    public List<MessageValueBean> getMessageValue() {
        return messageValue;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageValue(List<MessageValueBean> messageValue) {
        this.messageValue = messageValue;
    }

    public static class MessageValueBean implements Serializable{
        private String host;
        private String publicClientPort;
        private String publicSpaPort;
        private String publicAdminPort;
        /**
         * An unset flag reads false, the same default as in ControllerBean.DataBean.
         */
        private boolean userCurrentChoose;
        /**
         * poolId is a String and may be null; nothing here ties it to the host or ports in the
         * same entry.
         */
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
