/*
 * Wraps one text message; the constructor always replaces the empty default.
 */
package com.minonix.iportal.event;

public class InitClientConfigEvent {
    public String msg = "";

    public InitClientConfigEvent(String msg) {
        this.msg = msg;
    }
}
