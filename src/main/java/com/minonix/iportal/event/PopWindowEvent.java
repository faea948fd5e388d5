/*
 * Wraps one text message passed to its only constructor.
 */
package com.minonix.iportal.event;

/**
 * 高级搜索回调
 */
public class PopWindowEvent {
    public String msg;
    public PopWindowEvent(String msg) {
        this.msg = msg;
    }
}
