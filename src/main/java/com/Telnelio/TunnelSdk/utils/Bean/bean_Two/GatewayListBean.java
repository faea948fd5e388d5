/*
 * Holds one gateway's uniqueNo, ip, name, dns, spaPort, internalDnsResolveStatus and three string
 * lists, with getId and setId reading and writing uniqueNo under a second name. It is a plain bean
 * with no Serializable marker and no checks, so every field stays null until set.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

public class GatewayListBean {
    private String uniqueNo;
    private String ip;
    private String name;
    private String dns;
    private String spaPort;
    private String internalDnsResolveStatus;
    private List<String> inDomain;
    private List<String> inDomainFilter;
    /**
     * The list fields keep the exact reference the setter receives, so changes to the caller's
     * list show here.
     */
    private List<String> inIpList;

    public String getDns() {
        return dns;
    }

    // id is an alias of uniqueNo
    public String getId() {
        return uniqueNo;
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

    public void setDns(String dns) {
        this.dns = dns;
    }

    /**
     * Writes the same field as setUniqueNo, so the later call wins: setUniqueNo("a") followed by
     * setId("b") leaves both getters returning "b".
     */
    public void setId(String uniqueNo) {
        this.uniqueNo = uniqueNo;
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

    public void setSpaPort(String spaPort) {
        this.spaPort = spaPort;
    }

    public void setUniqueNo(String uniqueNo) {
        this.uniqueNo = uniqueNo;
    }

    @Override
    public String toString() {
        // Prints uniqueNo under the key id and leaves name out, so a name value never shows in
        // this output.
        return "GatewayListBean{" +
                "id='" + uniqueNo + '\'' +
                ", ip='" + ip + '\'' +
                ", dns='" + dns + '\'' +
                ", spaPort='" + spaPort + '\'' +
                ", internalDnsResolveStatus='" + internalDnsResolveStatus + '\'' +
                ", inDomain=" + inDomain +
                ", inDomainFilter=" + inDomainFilter +
                ", inIpList=" + inIpList +
                '}';
    }


}
