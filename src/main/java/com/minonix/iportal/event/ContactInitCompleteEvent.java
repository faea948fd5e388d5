/*
 * Wraps a single public text message passed in at construction time.
 */
package com.minonix.iportal.event;

//App启动时，接收完通讯录后触发这个事件
public class ContactInitCompleteEvent {
    public String msg;

    public ContactInitCompleteEvent(String msg) {
        this.msg = msg;
    }
}
