/*
 * Request body of the v1 login; Gson serializes the three fields under their own names. Only key
 * has a getter, so it can be read back after the body is built.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_One;

/**
 * Body of the v1 login: username, the password encrypted with key, and key (the generated one).
 */
public class LOGINParam {

    private String username;
    private String password;
    private String key;

    public String getKey() {
        return key;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
