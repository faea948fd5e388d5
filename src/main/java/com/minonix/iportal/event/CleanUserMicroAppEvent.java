/*
 * Carries an int type code; the no-argument constructor sets it to 1.
 */
package com.minonix.iportal.event;

public class CleanUserMicroAppEvent {
    public int type = 1;//1：初始化  2：修改布局刷新
    public CleanUserMicroAppEvent(){
        type = 1;
    }
    public CleanUserMicroAppEvent(int type){
        this.type = type;
    }
}
