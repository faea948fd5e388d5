/*
 * Conversation event holding an int type that defaults to 0.
 */
package com.minonix.iportal.events;

/**
 *              消息对话事件
 * 
 * 
 */

public class ConversationEvent{
	
	public int  type = 0;

	public  ConversationEvent(){
		type = 0;
	}
	
	public ConversationEvent(int hash){
		type = hash;
	}
}
