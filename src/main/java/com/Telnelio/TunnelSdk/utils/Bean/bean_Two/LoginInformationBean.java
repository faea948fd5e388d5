/*
 * Holds four login strings, account, encryptedpassword, type and oldkey, behind plain getters and
 * setters with no checks.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class LoginInformationBean {

    private String account;
    /**
     * Kept exactly as set; this class does no encryption or decoding of its own.
     */
    private String encryptedpassword;
    private String type;
    private String oldkey;

    public String getAccount() {
        return account;
    }

    public String getEncryptedpassword() {
        return encryptedpassword;
    }

    public String getOldkey() {
        return oldkey;
    }

    public String getType() {
        return type;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEncryptedpassword(String encryptedpassword) {
        this.encryptedpassword = encryptedpassword;
    }

    public void setOldkey(String oldkey) {
        this.oldkey = oldkey;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints all four fields in declaration order, each in single quotes, so an unset field
        // prints as 'null'.
        return "LoginInformationBean{" +
                "account='" + account + '\'' +
                ", encryptedpassword='" + encryptedpassword + '\'' +
                ", type='" + type + '\'' +
                ", oldkey='" + oldkey + '\'' +
                '}';
    }
}
