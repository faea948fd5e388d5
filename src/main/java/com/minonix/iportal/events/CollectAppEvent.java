/*
 * Event holding an int type, which is 0 unless another value is passed.
 */
package com.minonix.iportal.events;

/**
 *                          用于在一级界面更新二级界面中的application收藏
 * 
 * 
 */

public class CollectAppEvent{
	
	public int  type = 0;

	public  CollectAppEvent(){
		type = 0;
	}
	
	public CollectAppEvent(int hash){
		type = hash;
	}
}
