/*
 * Each constructor fixes the type code: the timestamp form sets 0 and leaves chat and filePath
 * null, while the chat-and-path form sets 1 and leaves timeStamp at 0.
 */
package com.minonix.iportal.event;

import com.minonix.iportal.db.msg.Chat;

public class MsgAdapterEvent {
    public int type = 0;//0:重发，1：上传文件后重发
    public long timeStamp;
    public String filePath;
    public Chat chat;
    public MsgAdapterEvent(long timeStamp){
        this.timeStamp = timeStamp;
        this.type = 0;
    }
    public MsgAdapterEvent(Chat chat,String filePath){
        this.chat = chat;
        this.filePath = filePath;
        this.type = 1;
    }
}
