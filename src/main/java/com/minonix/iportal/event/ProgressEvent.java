/*
 * Reports a state code for an item identified either by a string id or by a Chat; whichever
 * identifier the chosen constructor skips stays null.
 */
package com.minonix.iportal.event;

import com.minonix.iportal.db.msg.Chat;

public class ProgressEvent {
    public String id;

    public int state;//0初始化 1完成 -1失败

    public Chat chat;

    public ProgressEvent(String id, int state) {
        this.id = id;
        this.state = state;
    }

    public ProgressEvent(Chat chat, int state) {
        this.chat = chat;
        this.state = state;
    }
}
