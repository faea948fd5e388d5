/*
 * Single-method contract that gives plugin page code the hosting Activity.
 */
package com.minonix.mobile.widget;

import android.app.Activity;

/**
 * 插件中的页面类实现的接口: 宿主把承载它的 Activity 交给插件
 */
public interface WidgetActivity {

    void setActivity(Activity activity);
}
