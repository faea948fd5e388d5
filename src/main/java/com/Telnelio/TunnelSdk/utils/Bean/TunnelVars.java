/*
 * Keeps process-wide tunnel settings in one instance, created when the class loads and returned by
 * getInstance. It holds the tunnel id, mask, virtual IPv4 and IPv6 addresses, DNS and WINS
 * servers, inner IP and domain lists, routes and gateway beans. Getters return the live lists
 * rather than copies, so a caller that adds to one changes the shared state. Setters replace a
 * list reference outright. No method here synchronizes, so threads that read and write these
 * values need their own ordering.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;

import java.util.ArrayList;
import java.util.List;

public class TunnelVars {
    /**
     * getInstance always returns this same object, so every caller that goes through it shares one
     * set of settings.
     */
    private static TunnelVars instance = new TunnelVars();

    /**
     * The int fields (ensdk_type, tunnelId, maskIp) read as 0 until their setters run. The two
     * address strings start as empty rather than null.
     */
    private int ensdk_type;

    //隧道id号
    private int tunnelId;


    //隧道掩码
    private int maskIp;
    //隧道ipv6
    private String virtualIpv6 = "";

    //隧道IP地址
    private String virtualIp = "";

    //dns解析地址
    private List<String> dns = new ArrayList<String>();
    //wins信息地址
    private List<String> wins = new ArrayList<String>();
    //内部ip地址列表
    private List<String> inIpList = new ArrayList<String>();
    //内部域名访问列表
    private List<String> inDomain = new ArrayList<String>();

    //路由表列表
    private List<TelnelioTunnelRoute> tunnelRoutes = new ArrayList<TelnelioTunnelRoute>();

    /**
     * Starts as an empty list, so callers can iterate or add without a null check until
     * setTunnelsBeans stores something else.
     */
    private List<GatewayListBean> tunnelsBeans = new ArrayList<>();

    public static TunnelVars getInstance() {
        return instance;
    }

    public List<String> getDns() {
        return dns;
    }



    public int getEnsdk_type() {
        return ensdk_type;
    }

    public List<String> getInDomain() {
        return inDomain;
    }

    public List<String> getInIpList() {
        return inIpList;
    }

    public int getMaskIp() {
        return maskIp;
    }

    public int getTunnelId() {
        return tunnelId;
    }

    public List<TelnelioTunnelRoute> getTunnelRoutes() {
        return tunnelRoutes;
    }

    public List<GatewayListBean> getTunnelsBeans() {
        return tunnelsBeans;
    }

    public String getVirtualIp() {
        return virtualIp;
    }

    public String getVirtualIpv6() {
        return virtualIpv6;
    }

    public List<String> getWins() {
        return wins;
    }

    /**
     * Replaces the list reference instead of copying its items. Passing null makes getDns return
     * null, and later changes to the passed list show through the getter.
     */
    public void setDns(List<String> dns) {
        this.dns = dns;
    }

    public void setEnsdk_type(int ensdk_type) {
        this.ensdk_type = ensdk_type;
    }

    public void setInDomain(List<String> inDomain) {
        this.inDomain = inDomain;
    }

    public void setInIpList(List<String> inIpList) {
        this.inIpList = inIpList;
    }

    public void setMaskIp(int maskIp) {
        this.maskIp = maskIp;
    }

    public void setTunnelId(int tunnelId) {
        this.tunnelId = tunnelId;
    }

    public void setTunnelRoutes(List<TelnelioTunnelRoute> tunnelRoutes) {
        this.tunnelRoutes = tunnelRoutes;
    }

    public void setTunnelsBeans(List<GatewayListBean> tunnelsBeans) {
        this.tunnelsBeans = tunnelsBeans;
    }

    public void setVirtualIp(String virtualIp) {
        this.virtualIp = virtualIp;
    }

    /**
     * Accepts any string, including null, which would undo the empty-string default that callers
     * may rely on.
     */
    public void setVirtualIpv6(String virtualIpv6) {
        this.virtualIpv6 = virtualIpv6;
    }

    public void setWins(List<String> wins) {
        this.wins = wins;
    }
}
