/*
 * Pairs an optional string id with an arbitrary payload object; the one-argument constructor
 * leaves id null.
 */
package com.minonix.iportal.event;

public class NetWorkEvent {

    public String id;

    /**
     * Predefined id values that a receiver can compare against id.
     */
    public static final String NORMAL = "success";//正常事件
    public static final String NORMAL_UPLOAD_SUCCESS = "upload_success";//参数里obj是path
    public static final String NORMAL_UPLOAD_FAILURE = "upload_failure";//参数里obj是path

    public Object obj;

    public NetWorkEvent(Object obj) {
        this.obj = obj;
    }

    /**
     * Stores obj first, then id; neither is checked, so either may be null.
     */
    public NetWorkEvent(String id, Object obj) {
        this.obj = obj;
        this.id = id;
    }
}
