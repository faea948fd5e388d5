/*
 * Parsed terminal-rules reply: code, messages and a data block whose gateway_list holds one entry
 * per gateway. Gson fills the list with the nested GatewayListBean, which adds nothing to the
 * bean_Two class of the same name, so each entry can be used wherever that class is expected.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.util.List;

/**
 * v2 terminal rules: the gateways the user may use, each with its address, DNS and routed nets.
 */
public class TunnelBean {

    private String code;
    private String messages;
    /**
     * Null when the reply has no data; getData().getGateway_list() can also be null when the list
     * key is missing.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "TunnelBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        /**
         * Named after the JSON key gateway_list, which Gson matches exactly, underscore included.
         */
        private List<GatewayListBean> gateway_list;

        public List<GatewayListBean> getGateway_list() {
            return gateway_list;
        }

        @Override
        public String toString() {
            return "DataBean{gateway_list=" + gateway_list + '}';
        }

        /**
         * One gateway; the same fields as the gateway kept in TunnelVars.
         */
        public static class GatewayListBean extends com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean {
        }
    }
}
