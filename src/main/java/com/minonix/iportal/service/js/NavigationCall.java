/*
 * Lets a page set the native title. setTitle acknowledges success to the page first, then posts an
 * HtmlTitleEvent on the default EventBus for whatever subscriber shows the title.
 */
package com.minonix.iportal.service.js;

import android.webkit.WebView;

import com.minonix.iportal.event.HtmlTitleEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NavigationCall implements JsCall {

    @Override
    public Result call(WebView webView, String method,
                       Map<String, String> params, Callback callback) {

        if (NavigationCall.METHOD_SETTITLE.equals(method)) {
            String title = params.get("title");
            // The title is not checked, so a missing param still posts an event, with a null
            // title.
            callback.sendResult(new Result(Result.SUCCESS, "title获取成功", null));
            HtmlTitleEvent htmlTitleEvent = new HtmlTitleEvent(title);

            EventBus.getDefault().post(htmlTitleEvent);
        }

        return null;
    }

    private final static String METHOD_SETTITLE = "setTitle";
}
