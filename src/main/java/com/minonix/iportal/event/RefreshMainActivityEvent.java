/*
 * Fieldless object with an explicit empty constructor; carries no data beyond its type.
 */
package com.minonix.iportal.event;

/*@explain
更新activity下的控件，适用于多个控件交互
*/
public class RefreshMainActivityEvent {
    public RefreshMainActivityEvent(){

    }
}
