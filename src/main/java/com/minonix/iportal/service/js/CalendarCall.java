/*
 * Handles "setCalendar" from a page once the page's window holds the calendar permission. Without
 * that permission, the callback receives an ERROR carrying a formatted message that names the
 * permission. With it, SeuMobileUtil.getCalendarCode is invoked and no result is sent.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.SeuWebView;

import java.text.MessageFormat;
import java.util.Map;

public class CalendarCall implements JsCall {
    private Context context;
    @Override
    public Result call(WebView webView, String action, Map<String, String> params, Callback callback) {
        context = webView.getContext();
        JSCheckPermission checker = JSCheckPermission.getInstance();
        // Casts webView to SeuWebView. The permission check uses the current window id and runs
        // before the action is examined, so every action is refused without the permission.
        if (!checker.hasPermission(context, JSCheckPermission.PerCalendar, ((SeuWebView)webView).getCurWindowId())) {
            String stToast = MessageFormat.format(context.getResources().getString(R.string.permJsCheck),"日程",JSCheckPermission.PerCalendar);
            callback.sendResult(new Result(Result.ERROR,stToast,null));
            return null;
        }
        if ("setCalendar".equals(action)) {
            SeuMobileUtil.getCalendarCode(context);
        }
        return null;
    }
}
