/*
 * Holds user identity and credential strings, server address parts, a tunnel bean and a nested
 * gateway record as one mutable object, with a getter and setter per field and the nested
 * SpaGatewayData for gateway host, ports and password. Nothing is derived or validated: each
 * setter stores its argument as given and changing one field never updates another, so values such
 * as BaseUrl, BaseUrl_dress and BaseUrl_port must be kept consistent by the caller.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import com.Telnelio.TunnelSdk.utils.Bean.bean_One.TunnelBean;

public class CoreDataBean {
    /**
     * String fields start as empty strings, so their getters return "" rather than null until a
     * setter stores null.
     */
    private String user_Id = "";
    private String user_Name = "";
    private String Name = "";
    private String user_Token = "";
    private String user_Password = "";
    /**
     * user_Encrypassword is stored independently of user_Password; neither setter derives one from
     * the other.
     */
    private String user_Encrypassword = "";
    private String user_Rank = "";
    private String cookie = "";
    private String BaseUrl = "";
    private String BaseUrl_dress = "";
    private String BaseUrl_port = "";
    /**
     * Md5Mobile and Md5Email are stored as given, never computed here from Mobile or Email, so
     * each pair must be set separately.
     */
    private String Md5Mobile = "";
    private String Mobile = "";
    private String Md5Email = "";
    private String Email = "";
    private String StrategyCode = "";
    private String key = "";
    private String Account = "";
    /**
     * Defaults to false; getStrongPass and isStrongPass both read this same field.
     */
    private boolean strongPass;
    /**
     * Has no initializer, so getTunnelBean returns null until setTunnelBean is called.
     */
    private TunnelBean tunnelBean;

    /**
     * Created with the bean, so getSpaGatewayData is non-null unless setSpaGatewayData replaces it
     * with null.
     */
    private SpaGatewayData spaGatewayData = new SpaGatewayData();

    public String getAccount() {
        return Account;
    }

    public String getBaseUrl() {
        return BaseUrl;
    }

    public String getBaseUrl_dress() {
        return BaseUrl_dress;
    }

    public String getBaseUrl_port() {
        return BaseUrl_port;
    }

    public String getCookie() {
        return cookie;
    }

    public String getEmail() {
        return Email;
    }

    public String getKey() {
        return key;
    }

    public String getMd5Email() {
        return Md5Email;
    }

    public String getMd5Mobile() {
        return Md5Mobile;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getName() {
        return Name;
    }

    public SpaGatewayData getSpaGatewayData() {
        return spaGatewayData;
    }

    public String getStrategyCode() {
        return StrategyCode;
    }

    public boolean getStrongPass() {
        return strongPass;
    }

    public TunnelBean getTunnelBean() {
        return tunnelBean;
    }

    public String getUser_Encrypassword() {
        return user_Encrypassword;
    }

    public String getUser_Id() {
        return user_Id;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public String getUser_Password() {
        return user_Password;
    }

    public String getUser_Rank() {
        return user_Rank;
    }

    public String getUser_Token() {
        return user_Token;
    }

    public boolean isStrongPass() {
        return strongPass;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public void setBaseUrl(String baseUrl) {
        BaseUrl = baseUrl;
    }

    public void setBaseUrl_dress(String baseUrl_dress) {
        BaseUrl_dress = baseUrl_dress;
    }

    public void setBaseUrl_port(String baseUrl_port) {
        BaseUrl_port = baseUrl_port;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMd5Email(String md5Email) {
        Md5Email = md5Email;
    }

    public void setMd5Mobile(String md5Mobile) {
        Md5Mobile = md5Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Replaces the whole nested object; anyone still holding the previous SpaGatewayData changes a
     * record this bean no longer references.
     */
    public void setSpaGatewayData(SpaGatewayData spaGatewayData) {
        this.spaGatewayData = spaGatewayData;
    }

    public void setStrategyCode(String strategyCode) {
        StrategyCode = strategyCode;
    }

    public void setStrongPass(boolean strongPass) {
        this.strongPass = strongPass;
    }

    /**
     * Stores the reference as given, so later changes to that TunnelBean are visible through this
     * bean.
     */
    public void setTunnelBean(TunnelBean tunnelBean) {
        this.tunnelBean = tunnelBean;
    }

    public void setUser_Encrypassword(String user_Encrypassword) {
        this.user_Encrypassword = user_Encrypassword;
    }

    public void setUser_Id(String user_Id) {
        this.user_Id = user_Id;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public void setUser_Password(String user_Password) {
        this.user_Password = user_Password;
    }

    public void setUser_Rank(String user_Rank) {
        this.user_Rank = user_Rank;
    }

    public void setUser_Token(String user_Token) {
        this.user_Token = user_Token;
    }

    /**
     * Concatenates every field in declaration order, rendering the nested objects with their own
     * toString and an unset tunnelBean as null.
     */
    @Override
    public String toString() {
        return "CoreDataBean{" +
                "user_Id='" + user_Id + '\'' +
                ", user_Name='" + user_Name + '\'' +
                ", Name='" + Name + '\'' +
                ", user_Token='" + user_Token + '\'' +
                ", user_Password='" + user_Password + '\'' +
                ", user_Encrypassword='" + user_Encrypassword + '\'' +
                ", user_Rank='" + user_Rank + '\'' +
                ", cookie='" + cookie + '\'' +
                ", BaseUrl='" + BaseUrl + '\'' +
                ", BaseUrl_dress='" + BaseUrl_dress + '\'' +
                ", BaseUrl_port='" + BaseUrl_port + '\'' +
                ", Md5Mobile='" + Md5Mobile + '\'' +
                ", Mobile='" + Mobile + '\'' +
                ", Md5Email='" + Md5Email + '\'' +
                ", Email='" + Email + '\'' +
                ", StrategyCode='" + StrategyCode + '\'' +
                ", key='" + key + '\'' +
                ", Account='" + Account + '\'' +
                ", strongPass=" + strongPass +
                ", tunnelBean=" + tunnelBean +
                ", spaGatewayData=" + spaGatewayData +
                '}';
    }

    /**
     * Static nested class, so instances exist without a CoreDataBean; its fields are
     * package-private and reachable directly from this package besides the accessors.
     */
    public static class SpaGatewayData {
        /**
         * All four fields start null and hold ports as strings, so numeric use needs parsing by
         * the caller.
         */
        String telnelioPort;
        String spaPassword;
        String telnelioIp;
        String spaPort;

        public String getTelnelioIp() {
            return telnelioIp;
        }

        public String getTelnelioPort() {
            return telnelioPort;
        }

        public String getSpaPassword() {
            return spaPassword;
        }

        public String getSpaPort() {
            return spaPort;
        }

        public void setTelnelioIp(String telnelioIp) {
            this.telnelioIp = telnelioIp;
        }

        public void setTelnelioPort(String telnelioPort) {
            this.telnelioPort = telnelioPort;
        }

        public void setSpaPassword(String spaPassword) {
            this.spaPassword = spaPassword;
        }

        public void setSpaPort(String spaPort) {
            this.spaPort = spaPort;
        }

        @Override
        public String toString() {
            return "SpaGatewayData{" +
                    "telnelioPort='" + telnelioPort + '\'' +
                    ", spaPassword='" + spaPassword + '\'' +
                    ", telnelioIp='" + telnelioIp + '\'' +
                    ", spaPort='" + spaPort + '\'' +
                    '}';
        }
    }
}
