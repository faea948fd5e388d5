/*
 * Carries one int type code; no default constructor is provided.
 */
package com.minonix.iportal.event;

public class RefreshAddCardEvent {
    public int type;
    public RefreshAddCardEvent(int type){
        this.type = type;
    }
}
