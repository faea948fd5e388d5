package com.minonix.iportal.event;

/**
 * 重新查询会话列表事件 EVENT ！
 */
public class HttpQueryConvsEvent {
}
