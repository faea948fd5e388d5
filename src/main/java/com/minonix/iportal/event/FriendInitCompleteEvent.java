/*
 * Carries a text result; MSG_SUCCESS and MSG_FAILURE are the named values, but any String is
 * stored as given.
 */
package com.minonix.iportal.event;

public class FriendInitCompleteEvent {
    public String msg = "";
    public static final String MSG_SUCCESS = "1";
    public static final String MSG_FAILURE = "0";

    public FriendInitCompleteEvent(String msg) {
        this.msg = msg;
    }
}
