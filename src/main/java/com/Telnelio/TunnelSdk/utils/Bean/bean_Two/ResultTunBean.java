/*
 * Result of a tunnel reopen: code and messages plus a gateway record with virtual IP, address and
 * running flag. The caller fills that record through getTunnelsBeans(), since it exists from
 * construction.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * Result of reopening the tunnel: the gateway it runs through.
 */
public class ResultTunBean {

    private String code;
    private String messages;
    private GatewayBean tunnelsBeans = new GatewayBean();

    public GatewayBean getTunnelsBeans() {
        return tunnelsBeans;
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

    public static class GatewayBean {
        private String virtualIp;
        private String address;
        /**
         * False until setIsRunning(true) is called; there is no getter, so it is only read through
         * serialization.
         */
        private boolean isRunning;

        public void setVirtualIp(String virtualIp) {
            this.virtualIp = virtualIp;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }
}
