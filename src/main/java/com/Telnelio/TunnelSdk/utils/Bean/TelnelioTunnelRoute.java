package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * 隧道路由配置类
 * @description 该类用于保存隧道路由的IP地址和子网掩码。
 */
public class TelnelioTunnelRoute {

    /**
     * 隧道路由的IP地址
     */
    private String FnRouteIp;

    /**
     * 隧道路由的子网掩码
     */
    private String SubnetMask;

    /**
     * 获取隧道路由的IP地址
     * @return 隧道路由的IP地址
     */
    public String getFnRouteIp() {
        return FnRouteIp;
    }

    /**
     * 获取隧道路由的子网掩码
     * @return 隧道路由的子网掩码
     */
    public String getSubnetMask() {
        return SubnetMask;
    }

    /**
     * 设置隧道路由的IP地址
     * @param fnRouteIp 隧道路由的IP地址
     */
    public void setFnRouteIp(String fnRouteIp) {
        // No this. prefix is needed here because the field name starts with a capital letter and
        // differs from the parameter only by case.
        FnRouteIp = fnRouteIp;
    }

    /**
     * 设置隧道路由的子网掩码
     * @param subnetMask 隧道路由的子网掩码
     */
    public void setSubnetMask(String subnetMask) {
        SubnetMask = subnetMask;
    }

    /**
     * 返回该对象的字符串表示
     * @return 包含隧道路由的IP地址和子网掩码的字符串，格式为: "TelnelioTunnelRoute{FnRouteIp='IP地址', SubnetMask='子网掩码'}"
     */
    @Override
    public String toString() {
        // A field that was never set prints as the text null, for example FnRouteIp='null'.
        return "TelnelioTunnelRoute{" +
                "FnRouteIp='" + FnRouteIp + '\'' +
                ", SubnetMask='" + SubnetMask + '\'' +
                '}';
    }
}
