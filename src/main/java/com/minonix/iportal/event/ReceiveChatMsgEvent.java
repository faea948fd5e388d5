/*
 * Holds received message data either as a Message alone or as a Chat plus Conversation; the empty
 * constructor leaves all three null, so which fields are set depends on the constructor used.
 */
package com.minonix.iportal.event;

import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.Message;

/**
 * 接收到消息 EVENT ！
 */
public class ReceiveChatMsgEvent {

    public Chat chat;
    public Conversation conv;
    public Message message;

    public ReceiveChatMsgEvent() {

    }

    public ReceiveChatMsgEvent(Message message) {
        this.message = message;
    }

    public ReceiveChatMsgEvent(Chat chat, Conversation conv) {
        this.chat = chat;
        this.conv = conv;
    }
}
