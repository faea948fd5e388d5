/*
 * Callback that hands a loaded value of type T to its consumer.
 */
package com.minonix.iportal.listeners;

public interface DataListener<T> {

	public void onComplete(T data);
}
