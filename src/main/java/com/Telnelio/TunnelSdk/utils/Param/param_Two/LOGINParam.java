/*
 * Holds an account, a password and a type string for a login request, each stored and returned
 * unchanged with no check for null or empty.
 */
package com.Telnelio.TunnelSdk.utils.Param.param_Two;

public class LOGINParam {

    private String account;
    private String passwd;
    private String type;


    public String getAccount() {
        return account;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getType() {
        return type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes the password exactly as it is stored.
        return "LOGINParam{" +
                "account='" + account + '\'' +
                ", passwd='" + passwd + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
