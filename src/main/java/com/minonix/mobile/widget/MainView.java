/*
 * Single-method contract through which a card plugin hands its view to the host.
 */
package com.minonix.mobile.widget;

import android.content.Context;
import android.view.View;

/**
 * 首页卡片插件 (widgets.jar 中的主类) 实现的接口: 用宿主给出的上下文 (WidgetContext) 构造卡片视图
 */
public interface MainView {

    View initView(Context context);
}
