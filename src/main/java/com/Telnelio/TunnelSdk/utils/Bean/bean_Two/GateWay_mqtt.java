/*
 * Models a message with a messageType string and a list of MessageValueBean entries, each
 * describing one gateway by uniqueNo, gatewayUnique, ip, name, status, type, sort, spaPort, dns,
 * internalDnsResolveStatus and three string lists. The entry fields repeat CheckGwBean's
 * GatewayRulesVoBean plus an extra type field, but the classes are unrelated, so data moves
 * between them by copying each field. Both levels implement Serializable, and each list is stored
 * by reference.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.io.Serializable;
import java.util.List;

public class GateWay_mqtt implements Serializable {
    private String messageType;
    /**
     * Null until setMessageValue runs; the setter stores the caller's list itself, so later edits
     * to that list show through getMessageValue.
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
        private String uniqueNo;
        private String gatewayUnique;
        private String ip;
        private String name;
        private String status;
        /**
         * This is the one field this entry has that CheckGwBean.GatewayRulesVoBean lacks.
         */
        private String type;
        /**
         * Primitive int, so an entry sent without sort reads 0; no code here sorts the list by it.
         */
        private int sort;
        private String spaPort;
        private String dns;
        private String internalDnsResolveStatus;
        /**
         * The three lists are null until set and are kept as the same objects passed in, so two
         * entries built from one shared list see each other's changes.
         */
        private List<String> inDomain;
        private List<String> inDomainFilter;
        private List<String> inIpList;

        public String getDns() {
            return dns;
        }

        public String getGatewayUnique() {
            return gatewayUnique;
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

        public String getInternalDnsResolveStatus() {
            return internalDnsResolveStatus;
        }

        public String getIp() {
            return ip;
        }

        public String getName() {
            return name;
        }

        public int getSort() {
            return sort;
        }

        public String getSpaPort() {
            return spaPort;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public String getUniqueNo() {
            return uniqueNo;
        }

        public void setDns(String dns) {
            this.dns = dns;
        }

        public void setGatewayUnique(String gatewayUnique) {
            this.gatewayUnique = gatewayUnique;
        }

        /**
         * Stores the argument reference without copying; passing null clears the field.
         */
        public void setInDomain(List<String> inDomain) {
            this.inDomain = inDomain;
        }

        public void setInDomainFilter(List<String> inDomainFilter) {
            this.inDomainFilter = inDomainFilter;
        }

        public void setInIpList(List<String> inIpList) {
            this.inIpList = inIpList;
        }

        public void setInternalDnsResolveStatus(String internalDnsResolveStatus) {
            this.internalDnsResolveStatus = internalDnsResolveStatus;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setSpaPort(String spaPort) {
            this.spaPort = spaPort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUniqueNo(String uniqueNo) {
            this.uniqueNo = uniqueNo;
        }
    }
}
