/*
 * Event for deleting a friend, holding an int type that defaults to 0.
 */
package com.minonix.iportal.events;

/**
 *                                                删除好友事件
 * 
 * 
 */

public class ConversationDeleEvent{
	
	public int  type = 0;

	public  ConversationDeleEvent(){
		type = 0;
	}
	
	public ConversationDeleEvent(int hash){
		type = hash;
	}
}
