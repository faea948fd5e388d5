/*
 * Holds a response made of a string code, a string messages and a nested DataBean payload, with
 * plain getters, setters and a toString at each level. The payload has several parts: server and
 * port strings, status flags, one int interval, account and time strings, three nested rule
 * holders, and a list of GatewayListBean entries. Each gateway entry carries its own address, DNS
 * and domain and IP lists. No method checks or converts anything: setters store what they are
 * given, getters return that same reference, and each toString calls down into the nested beans,
 * so printing the top bean prints the whole tree.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

import java.util.List;
import java.util.Map;

/**
 * Top level of the response; code and messages are free strings with no format checked here, and
 * data stays null until setData is called.
 */
public class TunnelBean {

    private String code;
    /**
     * Only link into the nested tree; getData hands back this same instance, so a caller that
     * changes it changes this bean.
     */
    private DataBean data;
    private String messages;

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
        // Prints code, then messages, then data, which is not declaration order; a null field
        // shows as the text null, since Java string concatenation turns a null reference into that
        // text without throwing.
        return "TunnelBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Payload holder; the primitive fields default to 0 or false until set, so an unset flag reads
     * the same as one set to false and an unset interval reads as 0.
     */
    public static class DataBean {

        private String server;
        /**
         * Plain int with no range check; zero or negative values pass through
         * setTunnel_free_interval unchanged.
         */
        private int tunnel_free_interval;
        private boolean tunnel_free_status;
        private boolean spa_status;
        private boolean fwd_status;
        /**
         * Ports are held as strings, so any text is accepted; nothing here checks they are
         * numeric, and a caller needing a number has to parse it.
         */
        private String spa_port;
        private String admin_port;

        /**
         * These admin_port and filter_rules accessors sit above the field declarations; Java
         * resolves fields anywhere in the class body, so their position has no effect.
         */
        public String getAdmin_port() {
            return admin_port;
        }

        public FilterRulesBean getFilter_rules() {
            return filter_rules;
        }

        public void setAdmin_port(String admin_port) {
            this.admin_port = admin_port;
        }

        public void setFilter_rules(FilterRulesBean filter_rules) {
            this.filter_rules = filter_rules;
        }

        /**
         * The three rule holders stay null until set; toString prints null for them, but a chained
         * call such as getFilter_rules().getIn_domain() throws NullPointerException when the
         * holder was never set.
         */
        private FilterRulesBean filter_rules;
        private NatRulesBean nat_rules;
        private SoftwareRulesBean software_rules;
        private boolean browser_cache_status;
        private String group_id;
        private String group_name;
        private String group_path;
        /**
         * All time values are raw strings; no parsing, format check or ordering happens in this
         * class.
         */
        private String create_time;
        private String update_time;
        private String last_login_time;
        private String last_mod_pass_time;
        private String user_id;
        private String wechat_nickname;
        /**
         * Defaults to false when never set, the same value as an explicit false.
         */
        private boolean admin_flag;
        private String token;
        /**
         * Stored as the given reference; getGateway_list returns that same list, so adding or
         * removing entries through it changes this bean.
         */
        private List<GatewayListBean> gateway_list;

        public String getServer() {
            return server;
        }

        public int getTunnel_free_interval() {
            return tunnel_free_interval;
        }

        /**
         * Boolean properties use the is prefix with the underscored name, giving
         * isTunnel_free_status rather than a camel-case form; callers must use these exact names.
         */
        public boolean isTunnel_free_status() {
            return tunnel_free_status;
        }

        public boolean isSpa_status() {
            return spa_status;
        }

        public boolean isFwd_status() {
            return fwd_status;
        }

        public String getSpa_port() {
            return spa_port;
        }

        /**
         * Returns the stored holder or null; no default instance is created here.
         */
        public NatRulesBean getNat_rules() {
            return nat_rules;
        }

        public SoftwareRulesBean getSoftware_rules() {
            return software_rules;
        }

        public boolean isBrowser_cache_status() {
            return browser_cache_status;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_path() {
            return group_path;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public String getLast_mod_pass_time() {
            return last_mod_pass_time;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getWechat_nickname() {
            return wechat_nickname;
        }

        public boolean isAdmin_flag() {
            return admin_flag;
        }

        public String getToken() {
            return token;
        }

        public List<GatewayListBean> getGateway_list() {
            return gateway_list;
        }

        public void setServer(String server) {
            this.server = server;
        }

        /**
         * Accepts any int, including 0 and negatives, and overwrites the previous value.
         */
        public void setTunnel_free_interval(int tunnel_free_interval) {
            this.tunnel_free_interval = tunnel_free_interval;
        }

        public void setTunnel_free_status(boolean tunnel_free_status) {
            this.tunnel_free_status = tunnel_free_status;
        }

        public void setSpa_status(boolean spa_status) {
            this.spa_status = spa_status;
        }

        public void setFwd_status(boolean fwd_status) {
            this.fwd_status = fwd_status;
        }

        public void setSpa_port(String spa_port) {
            this.spa_port = spa_port;
        }

        public void setNat_rules(NatRulesBean nat_rules) {
            this.nat_rules = nat_rules;
        }

        public void setSoftware_rules(SoftwareRulesBean software_rules) {
            this.software_rules = software_rules;
        }

        public void setBrowser_cache_status(boolean browser_cache_status) {
            this.browser_cache_status = browser_cache_status;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public void setGroup_path(String group_path) {
            this.group_path = group_path;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public void setLast_mod_pass_time(String last_mod_pass_time) {
            this.last_mod_pass_time = last_mod_pass_time;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setWechat_nickname(String wechat_nickname) {
            this.wechat_nickname = wechat_nickname;
        }

        public void setAdmin_flag(boolean admin_flag) {
            this.admin_flag = admin_flag;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Passing null clears the list; toString then prints null for gateway_list.
         */
        public void setGateway_list(List<GatewayListBean> gateway_list) {
            this.gateway_list = gateway_list;
        }

        @Override
        public String toString() {
            // Prints every field, starting with token and server; string fields get single quotes,
            // while numbers, flags, lists and nested beans do not, and each nested bean is printed
            // through its own toString.
            return "DataBean{" +
                    "token='" + token + '\'' +
                    ", server='" + server + '\'' +
                    ", tunnel_free_interval=" + tunnel_free_interval +
                    ", tunnel_free_status=" + tunnel_free_status +
                    ", spa_status=" + spa_status +
                    ", fwd_status=" + fwd_status +
                    ", spa_port='" + spa_port + '\'' +
                    ", admin_port='" + admin_port + '\'' +
                    ", filter_rules=" + filter_rules +
                    ", nat_rules=" + nat_rules +
                    ", software_rules=" + software_rules +
                    ", browser_cache_status=" + browser_cache_status +
                    ", group_id='" + group_id + '\'' +
                    ", group_name='" + group_name + '\'' +
                    ", group_path='" + group_path + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", update_time='" + update_time + '\'' +
                    ", last_login_time='" + last_login_time + '\'' +
                    ", last_mod_pass_time='" + last_mod_pass_time + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", wechat_nickname='" + wechat_nickname + '\'' +
                    ", admin_flag=" + admin_flag +
                    ", gateway_list=" + gateway_list +
                    '}';
        }

        /**
         * Two families of rule lists: the in_ lists are typed as String lists, the out_ ones as
         * List<?> with no fixed element type.
         */
        public static class FilterRulesBean {

            private List<String> in_domain;
            private List<String> in_ip_list;
            private List<String> in_domain_filter;
            /**
             * With List<?> the getter yields elements only as Object and the setter takes a list
             * of any element type, so callers must check element types before casting.
             */
            private List<?> out_ip_list;
            private List<?> out_domain_filter;

            public List<String> getIn_domain() {
                return in_domain;
            }

            public List<String> getIn_ip_list() {
                return in_ip_list;
            }

            public List<String> getIn_domain_filter() {
                return in_domain_filter;
            }

            public List<?> getOut_ip_list() {
                return out_ip_list;
            }

            public List<?> getOut_domain_filter() {
                return out_domain_filter;
            }

            public void setIn_domain(List<String> in_domain) {
                this.in_domain = in_domain;
            }

            public void setIn_ip_list(List<String> in_ip_list) {
                this.in_ip_list = in_ip_list;
            }

            public void setIn_domain_filter(List<String> in_domain_filter) {
                this.in_domain_filter = in_domain_filter;
            }

            public void setOut_ip_list(List<?> out_ip_list) {
                this.out_ip_list = out_ip_list;
            }

            public void setOut_domain_filter(List<?> out_domain_filter) {
                this.out_domain_filter = out_domain_filter;
            }

            @Override
            public String toString() {
                // Prints the five lists in declaration order; unset lists show as null.
                return "FilterRulesBean{" +
                        "in_domain=" + in_domain +
                        ", in_ip_list=" + in_ip_list +
                        ", in_domain_filter=" + in_domain_filter +
                        ", out_ip_list=" + out_ip_list +
                        ", out_domain_filter=" + out_domain_filter +
                        '}';
            }
        }

        /**
         * Pairs a flag with an untyped list; nat_status defaults to false, and nothing here ties
         * the flag to whether the list is empty or null.
         */
        public static class NatRulesBean {

            private boolean nat_status;
            private List<?> nat_ip_list;

            public boolean isNat_status() {
                return nat_status;
            }

            public List<?> getNat_ip_list() {
                return nat_ip_list;
            }

            public void setNat_status(boolean nat_status) {
                this.nat_status = nat_status;
            }

            public void setNat_ip_list(List<?> nat_ip_list) {
                this.nat_ip_list = nat_ip_list;
            }

            @Override
            public String toString() {
                // Prints the flag and then the list.
                return "NatRulesBean{" +
                        "nat_status=" + nat_status +
                        ", nat_ip_list=" + nat_ip_list +
                        '}';
            }
        }

        /**
         * Two lists of unspecified element type; both stay null until set and then print as null.
         */
        public static class SoftwareRulesBean {

            private List<?> white_process;
            private List<?> white_service;

            public List<?> getWhite_process() {
                return white_process;
            }

            public List<?> getWhite_service() {
                return white_service;
            }

            public void setWhite_process(List<?> white_process) {
                this.white_process = white_process;
            }

            public void setWhite_service(List<?> white_service) {
                this.white_service = white_service;
            }

            @Override
            public String toString() {
                return "SoftwareRulesBean{" +
                        "white_process=" + white_process +
                        ", white_service=" + white_service +
                        '}';
            }
        }

        /**
         * Per-gateway entry; unlike the enclosing beans its property names are camel case. Range,
         * mask, outDomain and whiteList are typed Object, so any value type is held and callers
         * must check the runtime type before casting.
         */
        public static class GatewayListBean {

            /**
             * Maps each string key to a list of strings; the map is kept as given, with no copy
             * and no check on keys or values.
             */
            private Map<String, List<String>> inIpListByGatewayMap;
            private Object inIpRange;
            private Object inIpMask;
            private Object outDomain;
            private Object outIpRange;
            private Object outIpMask;
            private Object whiteList;
            private String dns;
            /**
             * Kept as a String rather than a boolean, so its allowed values are not checked here.
             */
            private String internalDNSResolveStatus;
            private String id;
            private String ip;
            /**
             * String like the port fields of DataBean, with no numeric check.
             */
            private String spaPort;
            private List<String> inDomain;
            private List<String> inIpList;
            private List<String> inIpListForAccess;
            /**
             * Declared and accessed like the other string lists, but the toString below does not
             * print it.
             */
            private List<String> inIpManageList;

            public List<String> getInIpManageList() {
                return inIpManageList;
            }

            public void setInIpManageList(List<String> inIpManageList) {
                this.inIpManageList = inIpManageList;
            }

            private List<String> inDomainFilter;
            private List<?> outIpList;
            private List<?> outDomainFilter;

            public Map<String, List<String>> getInIpListByGatewayMap() {
                return inIpListByGatewayMap;
            }

            /**
             * The Object getters return whatever value was stored, with no conversion.
             */
            public Object getInIpRange() {
                return inIpRange;
            }

            public Object getInIpMask() {
                return inIpMask;
            }

            public Object getOutDomain() {
                return outDomain;
            }

            public Object getOutIpRange() {
                return outIpRange;
            }

            public Object getOutIpMask() {
                return outIpMask;
            }

            public Object getWhiteList() {
                return whiteList;
            }

            public String getDns() {
                return dns;
            }

            public String getInternalDNSResolveStatus() {
                return internalDNSResolveStatus;
            }

            public String getId() {
                return id;
            }

            public String getIp() {
                return ip;
            }

            public String getSpaPort() {
                return spaPort;
            }

            public List<String> getInDomain() {
                return inDomain;
            }

            public List<String> getInIpList() {
                return inIpList;
            }

            public List<String> getInIpListForAccess() {
                return inIpListForAccess;
            }

            public List<String> getInDomainFilter() {
                return inDomainFilter;
            }

            public List<?> getOutIpList() {
                return outIpList;
            }

            public List<?> getOutDomainFilter() {
                return outDomainFilter;
            }

            public void setInIpListByGatewayMap(Map<String, List<String>> inIpListByGatewayMap) {
                this.inIpListByGatewayMap = inIpListByGatewayMap;
            }

            /**
             * Accepts any Object, including null, and replaces the previous value.
             */
            public void setInIpRange(Object inIpRange) {
                this.inIpRange = inIpRange;
            }

            public void setInIpMask(Object inIpMask) {
                this.inIpMask = inIpMask;
            }

            public void setOutDomain(Object outDomain) {
                this.outDomain = outDomain;
            }

            public void setOutIpRange(Object outIpRange) {
                this.outIpRange = outIpRange;
            }

            public void setOutIpMask(Object outIpMask) {
                this.outIpMask = outIpMask;
            }

            public void setWhiteList(Object whiteList) {
                this.whiteList = whiteList;
            }

            public void setDns(String dns) {
                this.dns = dns;
            }

            public void setInternalDNSResolveStatus(String internalDNSResolveStatus) {
                this.internalDNSResolveStatus = internalDNSResolveStatus;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public void setSpaPort(String spaPort) {
                this.spaPort = spaPort;
            }

            /**
             * The list setters keep the given reference, so later changes to the caller's list
             * show up here.
             */
            public void setInDomain(List<String> inDomain) {
                this.inDomain = inDomain;
            }

            public void setInIpList(List<String> inIpList) {
                this.inIpList = inIpList;
            }

            public void setInIpListForAccess(List<String> inIpListForAccess) {
                this.inIpListForAccess = inIpListForAccess;
            }

            public void setInDomainFilter(List<String> inDomainFilter) {
                this.inDomainFilter = inDomainFilter;
            }

            public void setOutIpList(List<?> outIpList) {
                this.outIpList = outIpList;
            }

            public void setOutDomainFilter(List<?> outDomainFilter) {
                this.outDomainFilter = outDomainFilter;
            }

            @Override
            public String toString() {
                // spaPort and internalDNSResolveStatus print without quotes even though they are
                // strings, and inIpManageList is left out, so the printed form does not show that
                // list.
                return "GatewayListBean{" +
                        "inIpListByGatewayMap=" + inIpListByGatewayMap +
                        ", inIpRange=" + inIpRange +
                        ", inIpMask=" + inIpMask +
                        ", outDomain=" + outDomain +
                        ", outIpRange=" + outIpRange +
                        ", outIpMask=" + outIpMask +
                        ", whiteList=" + whiteList +
                        ", id='" + id + '\'' +
                        ", ip='" + ip + '\'' +
                        ", spaPort=" + spaPort +
                        ", dns='" + dns + '\'' +
                        ", internalDNSResolveStatus=" + internalDNSResolveStatus +
                        ", inDomain=" + inDomain +
                        ", inIpList=" + inIpList +
                        ", inIpListForAccess=" + inIpListForAccess +
                        ", inDomainFilter=" + inDomainFilter +
                        ", outIpList=" + outIpList +
                        ", outDomainFilter=" + outDomainFilter +
                        '}';
            }

            /**
             * Holds one list of strings under a single fixed property name; the
             * inIpListByGatewayMap Map, by contrast, can carry any number of keys.
             */
            public static class InIpListByGatewayMapBean {

                // Field name is the JSON key it is mapped from
                private List<String> f872e87363394f14a10fd276fe3966f0;

                public List<String> getF872e87363394f14a10fd276fe3966f0() {
                    return f872e87363394f14a10fd276fe3966f0;
                }

                public void setF872e87363394f14a10fd276fe3966f0(List<String> f872e87363394f14a10fd276fe3966f0) {
                    this.f872e87363394f14a10fd276fe3966f0 = f872e87363394f14a10fd276fe3966f0;
                }

                @Override
                public String toString() {
                    // Prints the single list, or null when unset.
                    return "InIpListByGatewayMapBean{" +
                            "f872e87363394f14a10fd276fe3966f0=" + f872e87363394f14a10fd276fe3966f0 +
                            '}';
                }
            }
        }
    }
}
