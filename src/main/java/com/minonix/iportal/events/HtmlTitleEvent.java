/*
 * Event carrying a page title string, which is null when none is given.
 */
package com.minonix.iportal.events;

/**
 *                   html 页面title改变事件
 * 
 * 
 */

public class HtmlTitleEvent{
	
	public String  htmlTitle;

	public  HtmlTitleEvent(){
	}
	
	public HtmlTitleEvent(String title){
		htmlTitle = title;
	}
}
