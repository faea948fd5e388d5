/*
 * Holds one gateway's uniqueNo, ip, name, dns, spaPort, internalDnsResolveStatus and three string
 * lists, plus a select flag, behind plain getters and setters. Unlike GatewayListBean it has no id
 * alias, and its toString prints every field, name and select included. No setter checks or copies
 * its argument.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

public class GatewayServerBean {

    /**
     * Primitive boolean read through isSelect; a new instance starts false, and nothing here keeps
     * only one instance selected at a time.
     */
    private boolean select;
    private String uniqueNo;
    private String ip;
    private String name;
    private String dns;
    private String spaPort;
    private String internalDnsResolveStatus;
    private List<String> inDomain;
    private List<String> inDomainFilter;
    /**
     * The three lists are null until set and hold the caller's list objects, not copies.
     */
    private List<String> inIpList;

    public String getDns() {
        return dns;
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


    public String getSpaPort() {
        return spaPort;
    }

    public String getUniqueNo() {
        return uniqueNo;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDns(String dns) {
        this.dns = dns;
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

    public void setInternalDnsResolveStatus(String internalDnsResolveStatus) {
        this.internalDnsResolveStatus = internalDnsResolveStatus;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSpaPort(String spaPort) {
        this.spaPort = spaPort;
    }

    public void setUniqueNo(String uniqueNo) {
        this.uniqueNo = uniqueNo;
    }

    @Override
    public String toString() {
        // Prints all ten fields, with string fields in single quotes and the lists through
        // List.toString, for example inDomain=[a, b].
        return "GatewayServerBean{" +
                "select=" + select +
                ", uniqueNo='" + uniqueNo + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", dns='" + dns + '\'' +
                ", spaPort='" + spaPort + '\'' +
                ", internalDnsResolveStatus='" + internalDnsResolveStatus + '\'' +
                ", inDomain=" + inDomain +
                ", inDomainFilter=" + inDomainFilter +
                ", inIpList=" + inIpList +
                '}';
    }
}
