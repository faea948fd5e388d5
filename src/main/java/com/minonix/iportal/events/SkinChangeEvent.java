/*
 * Event reporting a skin change, with its outcome given as an int.
 */
package com.minonix.iportal.events;

/**
 *               皮肤更改事件
 * 
 * 
 */

public class SkinChangeEvent{
	
	public int isSucess;

	public SkinChangeEvent(int isSucess){
		this.isSucess = isSucess;
	}
}
