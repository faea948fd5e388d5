/*
 * Has no fields; only its class carries meaning to a receiver.
 */
package com.minonix.iportal.event;

public class ChangeFragmentEvent {
    public ChangeFragmentEvent(){
    }
}
