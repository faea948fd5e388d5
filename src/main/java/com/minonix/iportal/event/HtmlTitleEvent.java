/*
 * Carries a page title; the no-argument constructor leaves htmlTitle null.
 */
package com.minonix.iportal.event;

public class HtmlTitleEvent {
	
	public HtmlTitleEvent() {
	}
	
	public HtmlTitleEvent(String htmlTitle) {
		this.htmlTitle = htmlTitle;
	}
	public String htmlTitle;

}
