/*
 * Fieldless marker object; a receiver can tell it apart only by its class.
 */
package com.minonix.iportal.event;

public class ChangeSkinEvent {
    public ChangeSkinEvent(){
    }
}
