/*
 * Wraps one text message string supplied when the object is constructed.
 */
package com.minonix.iportal.event;

public class MsgFilesDeleteEvent {
    public String msg = "";

    public MsgFilesDeleteEvent(String msg) {
        this.msg = msg;
    }
}
