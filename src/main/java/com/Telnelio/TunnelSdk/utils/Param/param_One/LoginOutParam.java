/*
 * Is a write-only logout body: userId and username are set, then serialized to JSON under those
 * exact key names.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_One;

/**
 * Body of the logout: who logs out.
 */
public class LoginOutParam {

    private String userId;
    private String username;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
