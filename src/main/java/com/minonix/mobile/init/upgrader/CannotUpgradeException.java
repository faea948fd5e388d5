/*
 * Checked exception signalling that no upgrade path reaches the saved version; Upgrader.init
 * catches it, logs it and offers to reset the data.
 */
package com.minonix.mobile.init.upgrader;

public class CannotUpgradeException extends Exception {
	
	private static final long serialVersionUID = 2994790610330757238L;
	
	public CannotUpgradeException() {
		super();
	}
	
	public CannotUpgradeException(String s) {
		super(s);
	}
	
	public CannotUpgradeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CannotUpgradeException(Throwable cause) {
		super(cause);
	}
}
