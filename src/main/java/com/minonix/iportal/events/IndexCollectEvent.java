/*
 * Event holding an int type, which is 0 unless another value is passed.
 */
package com.minonix.iportal.events;

/**
 *                              更新一级界面application事件
 * 
 * 
 */

public class IndexCollectEvent{
	
	public int  type = 0;

	public  IndexCollectEvent(){
		type = 0;
	}
	
	public IndexCollectEvent(int hash){
		type = hash;
	}
}
