/*
 * Carries an int type code that defaults to 0; any int is stored as given.
 */
package com.minonix.iportal.event;

public class ConversationDeleEvent {
    public int type = 0;//0:删除本地  1：删除网络
    public ConversationDeleEvent(){
        type = 0;
    }
    public ConversationDeleEvent(int type){
        this.type = type;
    }
}
