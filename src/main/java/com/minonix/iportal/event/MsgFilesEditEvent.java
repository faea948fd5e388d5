/*
 * Carries one public text message; the constructor overwrites its empty default.
 */
package com.minonix.iportal.event;

public class MsgFilesEditEvent {
    public String msg = "";

    public MsgFilesEditEvent(String msg) {
        this.msg = msg;
    }
}
