/*
 * Carries one login request from the host: username, password, account source in type, and
 * tunnelFlag. Utils.getLOGINBean also builds one from the stored login, so the same type serves a
 * login without entering the password again.
 */
package com.Telnelio.TunnelSdk.utils.Param;

/**
 * What the host passes to EnSDK_LOGIN. type is the account source ("local" when empty);
 * tunnelFlag true logs in without bringing up the tunnel.
 */
public class LOGINBean {

    private String username;
    private String password;
    private String type;
    /**
     * Defaults to false, so a bean that never sets it brings the tunnel up.
     */
    private boolean tunnelFlag;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }

    public boolean isTunnelFlag() {
        return tunnelFlag;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTunnelFlag(boolean tunnelFlag) {
        this.tunnelFlag = tunnelFlag;
    }
}
