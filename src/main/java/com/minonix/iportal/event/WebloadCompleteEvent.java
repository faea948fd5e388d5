package com.minonix.iportal.event;

//app正常启动后的初始化通知
public class WebloadCompleteEvent {
}
