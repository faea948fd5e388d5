/*
 * Holds a gateway result: a code and a messages string plus a GatewayListBean with a gateway
 * address, a domain list and an IP list. The constructor creates gateway_list, so getGateway_list
 * is non-null on a new instance, while the lists and address inside stay null until set. Unlike
 * ResultBean, it is not Serializable.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

import java.util.List;

public class ResultTunnelBean {
    private String code;
    private String messages;
    private GatewayListBean gateway_list;

    public ResultTunnelBean() {
        this.gateway_list = new GatewayListBean();
    }

    public String getCode() {
        return code;
    }

    public GatewayListBean getGateway_list() {
        return gateway_list;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGateway_list(GatewayListBean gateway_list) {
        this.gateway_list = gateway_list;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "ResultTunnelBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", gateway_list=" + gateway_list +
                '}';
    }

    public static class GatewayListBean {
        private List<String> inDomain;
        private List<String> inIpList;
        /**
         * Because the field name starts with a capital letter, the setter assigns it without this.
         */
        private String GatewayAddress;

        public String getGatewayAddress() {
            return GatewayAddress;
        }

        public List<String> getInDomain() {
            return inDomain;
        }

        public List<String> getInIpList() {
            return inIpList;
        }

        public void setGatewayAddress(String gatewayAddress) {
            GatewayAddress = gatewayAddress;
        }

        /**
         * Stores the caller's list reference rather than a copy, so edits to that list remain
         * visible here.
         */
        public void setInDomain(List<String> inDomain) {
            this.inDomain = inDomain;
        }

        public void setInIpList(List<String> inIpList) {
            this.inIpList = inIpList;
        }

        /**
         * Prints each list through the list's own toString, or null when unset, and quotes only
         * the address.
         */
        @Override
        public String toString() {
            return "GatewayListBean{" +
                    "inDomain=" + inDomain +
                    ", inIpList=" + inIpList +
                    ", GatewayAddress='" + GatewayAddress + '\'' +
                    '}';
        }
    }
}
