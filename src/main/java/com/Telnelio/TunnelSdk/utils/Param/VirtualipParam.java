/*
 * Groups a session id with an IPv4 address, an IPv6 address and a gateway. All four are strings,
 * and the plain accessors store and return them unchanged without checking their format.
 */
package com.Telnelio.TunnelSdk.utils.Param;

public class VirtualipParam
{
    private String sessionId;
    private String virtualIp;
    private String virtualIpV6;
    private String gateway;

    public String getGateway() {
        return gateway;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getVirtualIp() {
        return virtualIp;
    }

    public String getVirtualIpV6() {
        return virtualIpV6;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVirtualIp(String virtualIp) {
        this.virtualIp = virtualIp;
    }

    public void setVirtualIpV6(String virtualIpV6) {
        this.virtualIpV6 = virtualIpV6;
    }

    @Override
    public String toString() {
        // Wraps every field in quotes, so a null field prints as the word null inside quotes, for
        // example gateway='null'.
        return "VirtualipParam{" +
                "sessionId='" + sessionId + '\'' +
                ", virtualIp='" + virtualIp + '\'' +
                ", virtualIpV6='" + virtualIpV6 + '\'' +
                ", gateway='" + gateway + '\'' +
                '}';
    }
}
