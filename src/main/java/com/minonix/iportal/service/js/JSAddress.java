/*
 * Splits an address at its first ':' into protocol and path; toString joins them back with ':'.
 */
package com.minonix.iportal.service.js;

/**
 * Address of the page a script call comes from, "protocol:path": "a:&lt;appId&gt;" and
 * "m:&lt;appId&gt;" for micro apps, "w:&lt;componentId&gt;" for home cards.
 */
public class JSAddress {

    private String protocol;
    private String path;

    /**
     * Null or blank text gives empty parts; text without ':' is all protocol.
     */
    public JSAddress(String address) {
        if (address == null || address.trim().length() == 0) {
            protocol = "";
            path = "";
        } else {
            int index = address.indexOf(':');
            // Only the first ':' splits, so "a:x:y" gives protocol "a" and path "x:y".
            protocol = index < 0 ? address : address.substring(0, index);
            path = index < 0 ? "" : address.substring(index + 1);
        }
    }

    /**
     * Takes the parts as given, null included; toString then prints the text null for a null part.
     */
    public JSAddress(String protocol, String path) {
        this.protocol = protocol;
        this.path = path;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return protocol + ":" + path;
    }
}
