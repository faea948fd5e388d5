/*
 * Holds a messaging address of the form "protocol:path", such as "b:0" for the subscription box.
 * It parses the address from a string or takes the two parts directly, and toString joins them
 * again with a colon.
 */
package com.minonix.iportal.service.xmpp;

public class Address {
    //用户通信方式
    public static final String USER_PROTOCOL = "u";

    //消息盒子通信方式
    public static final String BOX_PROTOCOL = "b";

    //订阅号的id
    public static final String SYSTEM_ID = "b:0";

    //请求好友的id
    public static final String FRIENDREQUEST_ID = "b:1";

    //到目标的路径
    private String path;

    //通信方式
    private String protocol;

    /**
     * Null or blank input yields an empty protocol and path. Otherwise the input is split on ':',
     * so input without a colon throws ArrayIndexOutOfBoundsException, and text after a second
     * colon is dropped ("b:1:x" gives path "1").
     */
    public Address(String address) {
        if (address == null || address.trim().length() == 0) {
            protocol = "";
            path = "";
        } else {
            String[] s = address.split(":");
            protocol = s[0];
            path = s[1];
        }
    }

    public Address(String protocol, String path) {
        this.protocol = protocol;
        this.path = path;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String toString() {
        return protocol + ":" + path;
    }
}
