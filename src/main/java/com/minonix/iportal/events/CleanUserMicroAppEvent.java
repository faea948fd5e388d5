/*
 * Event holding an int type, which is 1 unless another value is passed.
 */
package com.minonix.iportal.events;

/**
 *              清除用户信息（json存储的）事件
 * 
 * 
 */

public class CleanUserMicroAppEvent{
	
	public int  type = 1;

	public  CleanUserMicroAppEvent(){
		type = 1;
	}
	
	public CleanUserMicroAppEvent(int hash){
		type = hash;
	}
}
