/*
 * Same shape as CollectAppEvent: an int type code defaulting to 0.
 */
package com.minonix.iportal.event;

public class IndexCollectEvent {
    public int type = 0;//0:收藏 1:取消收藏
    public IndexCollectEvent(){
        type = 0;
    }
    public IndexCollectEvent(int type){
        this.type = type;
    }
}
