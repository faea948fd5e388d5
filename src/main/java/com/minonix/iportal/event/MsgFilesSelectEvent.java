/*
 * Holds one message string; there is no constructor without an argument.
 */
package com.minonix.iportal.event;

public class MsgFilesSelectEvent {
    public String msg = "";

    public MsgFilesSelectEvent(String msg) {
        this.msg = msg;
    }
}
