/*
 * Holds a result made of a code and a messages string plus a DataBean with user details, cookie
 * and token strings, and a GatewayListBean holding a gateway address, a domain list and an IP
 * list. Unlike the other result beans, every level is Serializable. Both data and gateway_list are
 * created eagerly, so a fresh ResultBean can be walked down to getGateway_list without null checks
 * unless a setter stores null. The toString methods chain downward, so printing the outer bean
 * prints all three levels.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping fields changes it and stops earlier serialized instances from being read
 * back.
 */
public class ResultBean implements Serializable {

    private String code;
    private String messages;
    /**
     * Created at construction, so getData is non-null on a new instance; setData(null) removes
     * that guarantee.
     */
    private DataBean data=new DataBean();

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "ResultBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so it is serialized on its own without a reference to an outer ResultBean; it
     * must stay Serializable for the enclosing bean to serialize.
     */
    public static class DataBean implements Serializable {
        private String strategyCode;
        private String strategyMessage;
        private String userkey;
        private String mobile;
        private String md5Mobile;
        private String userid;
        private String rank;
        /**
         * The field is named isRunning, so its getter is isRunning() and its setter is setRunning.
         * The setter assigns without this because its parameter is named running.
         */
        private boolean isRunning;
        private String email;
        private String cookie;
        private String username;
        private String md5Email;
        /**
         * Created eagerly like data, so getGateway_list returns a GatewayListBean whose lists and
         * address are still null.
         */
        private GatewayListBean gateway_list=new GatewayListBean();
        private boolean strongPass;
        private String name;

        public String getCookie() {
            return cookie;
        }

        public String getEmail() {
            return email;
        }

        public GatewayListBean getGateway_list() {
            return gateway_list;
        }

        public String getMd5Email() {
            return md5Email;
        }

        public String getMd5Mobile() {
            return md5Mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getRank() {
            return rank;
        }

        public String getStrategyCode() {
            return strategyCode;
        }

        public String getStrategyMessage() {
            return strategyMessage;
        }

        /**
         * Reads toKen, which is declared further down; where a field sits in the class body does
         * not affect access.
         */
        public String getToKen() {
            return toKen;
        }

        public String getUserid() {
            return userid;
        }

        public String getUserkey() {
            return userkey;
        }

        public String getUsername() {
            return username;
        }

        public boolean isRunning() {
            return isRunning;
        }

        public boolean isStrongPass() {
            return strongPass;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setGateway_list(GatewayListBean gateway_list) {
            this.gateway_list = gateway_list;
        }

        public void setMd5Email(String md5Email) {
            this.md5Email = md5Email;
        }

        public void setMd5Mobile(String md5Mobile) {
            this.md5Mobile = md5Mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setRunning(boolean running) {
            isRunning = running;
        }

        public void setStrategyCode(String strategyCode) {
            this.strategyCode = strategyCode;
        }

        public void setStrategyMessage(String strategyMessage) {
            this.strategyMessage = strategyMessage;
        }

        public void setStrongPass(boolean strongPass) {
            this.strongPass = strongPass;
        }

        public void setToKen(String toKen) {
            this.toKen = toKen;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUserkey(String userkey) {
            this.userkey = userkey;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Declared after the methods, which Java allows; it stays null until setToKen is called.
         */
        private String toKen;

        /**
         * Prints isRunning first and the other fields in an order unlike their declarations,
         * ending with gateway_list, whose own toString supplies the nested text.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "isRunning=" + isRunning +
                    ", userkey='" + userkey + '\'' +
                    ", userid='" + userid + '\'' +
                    ", username='" + username + '\'' +
                    ", name='" + name + '\'' +
                    ", email='" + email + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", md5Mobile='" + md5Mobile + '\'' +
                    ", md5Email='" + md5Email + '\'' +
                    ", strategyCode='" + strategyCode + '\'' +
                    ", strategyMessage='" + strategyMessage + '\'' +
                    ", strongPass=" + strongPass +
                    ", toKen='" + toKen + '\'' +
                    ", cookie='" + cookie + '\'' +
                    ", rank='" + rank + '\'' +
                    ", gateway_list=" + gateway_list +
                    '}';
        }

        /**
         * Same shape as ResultTunnelBean.GatewayListBean but a distinct type, so one cannot be
         * assigned to the other.
         */
        public static class GatewayListBean implements Serializable {
            private List<String> inDomain;
            private List<String> inIpList;
            /**
             * Capitalised field name; the setter's lowercase parameter gatewayAddress lets the
             * assignment omit this.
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
             * Keeps the list reference passed in, so later changes the caller makes to that list
             * show through this bean.
             */
            public void setInDomain(List<String> inDomain) {
                this.inDomain = inDomain;
            }

            public void setInIpList(List<String> inIpList) {
                this.inIpList = inIpList;
            }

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
}
