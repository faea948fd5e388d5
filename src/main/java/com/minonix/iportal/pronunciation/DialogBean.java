/*
 * Holds one entry of the voice dialog list: who spoke and the text, kept as a one-element array.
 */
package com.minonix.iportal.pronunciation;

/**
 * 语音对话列表中的一条: 身份 (user / admin_tips / admin_no_voice / admin_faile / admin_voice_searching) 与文字
 */
public class DialogBean {

    private String identity;
    private String[] dialoginfo;

    public DialogBean(String identity, String info) {
        this.identity = identity;
        setDialoginfo(info);
    }

    public String getIdentity() {
        return identity;
    }

    public String[] getDialoginfo() {
        return dialoginfo;
    }

    public void setDialoginfo(String info) {
        // Replaces the whole array rather than editing it, so an array obtained earlier keeps the
        // old text.
        this.dialoginfo = new String[]{info};
    }
}
