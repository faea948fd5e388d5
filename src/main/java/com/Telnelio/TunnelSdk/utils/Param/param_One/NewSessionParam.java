/*
 * Holds a check id and a client session id as strings with plain accessors. There is no toString
 * override, so printing one shows only the default class name and hash.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_One;

public class NewSessionParam {

    private String checkId;
    private String clientSessionId;

    public String getCheckId() {
        return checkId;
    }

   public String getClientSessionId() {
        return clientSessionId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setClientSessionId(String clientSessionId) {
        this.clientSessionId = clientSessionId;
    }
}
