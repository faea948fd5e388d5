/*
 * Models a reply with a code, a messages string and one data object, where data holds an id, an ip
 * and a nested set of gateway rule values. The classes nest three deep: CheckGwBean holds a
 * DataBean, which holds a GatewayRulesVoBean. All three implement Serializable, so the whole tree
 * can pass through Java serialization together. Every field is null, or 0 for sort, until its
 * setter runs, and no setter checks or copies its argument.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.io.Serializable;
import java.util.List;

public class CheckGwBean implements Serializable {
    private String code;
    private String messages;
    /**
     * Null until setData runs, so a reader walking getData().getGatewayRulesVo() must check each
     * step for null before touching the rule values.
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
        // Builds the text from the nested DataBean's own toString, so a null data prints as
        // data=null rather than failing.
        return "CheckGwBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class, so it can be created on its own without an outer CheckGwBean instance.
     */
    public static class DataBean implements Serializable{
        private String id;
        /**
         * This ip is separate from the ip inside GatewayRulesVoBean; setting one leaves the other
         * unchanged.
         */
        private String ip;
        private GatewayRulesVoBean gatewayRulesVo;

        public String getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public GatewayRulesVoBean getGatewayRulesVo() {
            return gatewayRulesVo;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setGatewayRulesVo(GatewayRulesVoBean gatewayRulesVo) {
            this.gatewayRulesVo = gatewayRulesVo;
        }

        @Override
        public String toString() {
            // GatewayRulesVoBean defines no toString, so a non-null rule object prints as its
            // class name and hash code, not its field values.
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", ip='" + ip + '\'' +
                    ", gatewayRulesVo=" + gatewayRulesVo +
                    '}';
        }

        /**
         * Carries the same field names as GateWay_mqtt.MessageValueBean except type, yet the two
         * are unrelated classes, so values move between them by copying field by field.
         */
        public static class GatewayRulesVoBean implements Serializable{
            private String uniqueNo;
            private String internalDnsResolveStatus;
            private String spaPort;
            private String dns;
            private String status;
            private String name;
            /**
             * Primitive int, so an unset sort reads 0 rather than null and cannot be told apart
             * from an actual 0.
             */
            private int sort;
            private String gatewayUnique;
            private String ip;
            /**
             * The three list fields keep whatever list reference the setter gets, so a caller that
             * later edits its list changes what these getters return.
             */
            private List<String> inDomain;
            private List<String> inDomainFilter;
            private List<String> inIpList;

            public String getUniqueNo() {
                return uniqueNo;
            }

            public String getInternalDnsResolveStatus() {
                return internalDnsResolveStatus;
            }

            public String getSpaPort() {
                return spaPort;
            }

            public String getDns() {
                return dns;
            }

            public String getStatus() {
                return status;
            }

            public String getName() {
                return name;
            }

            public int getSort() {
                return sort;
            }

            public String getGatewayUnique() {
                return gatewayUnique;
            }

            public String getIp() {
                return ip;
            }

            public List<String> getInDomain() {
                return inDomain;
            }

            public List<String> getInDomainFilter() {
                return inDomainFilter;
            }

            public List<String> getInIpList() {
                return inIpList;
            }

            public void setUniqueNo(String uniqueNo) {
                this.uniqueNo = uniqueNo;
            }

            public void setInternalDnsResolveStatus(String internalDnsResolveStatus) {
                this.internalDnsResolveStatus = internalDnsResolveStatus;
            }

            public void setSpaPort(String spaPort) {
                this.spaPort = spaPort;
            }

            public void setDns(String dns) {
                this.dns = dns;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public void setGatewayUnique(String gatewayUnique) {
                this.gatewayUnique = gatewayUnique;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public void setInDomain(List<String> inDomain) {
                this.inDomain = inDomain;
            }

            public void setInDomainFilter(List<String> inDomainFilter) {
                this.inDomainFilter = inDomainFilter;
            }

            public void setInIpList(List<String> inIpList) {
                this.inIpList = inIpList;
            }
        }
    }
}
