/*
 * Carries one public, mutable text message, set once by the constructor.
 */
package com.minonix.iportal.event;

public class AppUpdateEvent {
	public String msg;

	public AppUpdateEvent(String msg) {
		super();
		this.msg = msg;
	}

}
