/*
 * Carries an int type code, 0 when built without an argument.
 */
package com.minonix.iportal.event;

public class RefreshMsgEvent {
    public int type = 0;//0:重发

    public RefreshMsgEvent(){
        type = 0;
    }

    public RefreshMsgEvent(int type){
        this.type = type;
    }
}
