/*
 * Carries one string value, initView, supplied when the object is built.
 */
package com.minonix.iportal.event;

//登录成功后，触发更新ui事件
public class InitHtmlViewEvent {

    public String initView;

    public InitHtmlViewEvent(String initView) {
        super();
        this.initView = initView;
    }

}
