/*
 * Wraps a single ChatAudio, the recorded clip that a voice message carries.
 */
package com.minonix.iportal.db.msg.content;

import com.minonix.iportal.db.msg.content.obj.ChatAudio;

/**
 * 语音消息
 */
public class ChatSound {

    private ChatAudio audio;

    public ChatAudio getAudio() {
        return audio;
    }

    public void setAudio(ChatAudio audio) {
        this.audio = audio;
    }
}
