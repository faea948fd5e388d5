/*
 * Holds an int type code, 0 unless the constructor's argument overrides it.
 */
package com.minonix.iportal.event;

public class CollectAppEvent {
    public int type = 0;//0:收藏 1:取消收藏
    public CollectAppEvent(){
        type = 0;
    }
    public CollectAppEvent(int type){
        this.type = type;
    }
}
