/*
 * Bridges app broadcasts to page JavaScript. A JS addEventListener call creates a second
 * EventListenerCall that is the registered BroadcastReceiver; it holds a weak reference to the
 * WebView and the name of the JS callback. When a push or XMPP broadcast arrives, onReceive wraps
 * the broadcast data in a JSON object, and sendMsg runs the callback in the page. The instance
 * that handles JS calls keeps one receiver per type in receiverMap, so removeEventListener and
 * finalize can unregister it with the stored context.
 */
package com.minonix.iportal.service.js;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class EventListenerCall extends BroadcastReceiver implements JsCall {

    public static String FLAG_RECEIVER_PUSH = "com.minonix.iportal.service.js.EventListenerCall_receiver_push";

    public static String FLAG_RECEIVER_XMPP = "com.minonix.iportal.service.js.EventListenerCall_receiver_xmpp";

    /**
     * The reference is weak so a registered receiver does not keep the page alive. Once the
     * WebView is collected, incoming messages are dropped.
     */
    private WeakReference<WebView> webView;
    private String eventCallback;
    private Context context;

    /**
     * Keyed by the type string exactly as passed. Add and remove need the same spelling, even
     * though the action match ignores case. Only one receiver is kept per key.
     */
    private Map<String,EventListenerCall> receiverMap = new HashMap<String, EventListenerCall>();

    /*
     * addEventListener: type=PushMsg|XmppMsg, eventCallback=JS回调函数名
     * removeEventListener: type=PushMsg|XmppMsg
     * */
    @Override
    public Result call(WebView webView, String func, Map<String, String> param, Callback callback) {
        // Kept for removeEventListener and finalize, which must unregister against a context. Each
        // call overwrites it with the context of the latest WebView.
        context = webView.getContext();
        if ("addEventListener".equals(func)) {
            String type = param.get("type");
            EventListenerCall receiver = new EventListenerCall();
            receiver.webView = new WeakReference<WebView>(webView);
            receiver.eventCallback = param.get("eventCallback");
            IntentFilter filter = new IntentFilter();
            if (type.equalsIgnoreCase("PushMsg")) {
                filter.addAction(FLAG_RECEIVER_PUSH);
            } else if (type.equalsIgnoreCase("XmppMsg")) {
                filter.addAction(FLAG_RECEIVER_XMPP);
            } else {
                return null;
            }

            // A second add for a type already registered returns before registering. The new
            // receiver is dropped and the first callback stays active.
            if (receiverMap.containsKey(type)) {
                return null;
            }
            receiverMap.put(type, receiver);

            // From Android 13 a receiver registered at runtime must state whether it is exported.
            // Not exported limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } else if ("removeEventListener".equals(func)) {
            String type = param.get("type");
            EventListenerCall receiver = null;
            if (receiverMap.containsKey(type)) {
                receiver = receiverMap.get(type);
                receiverMap.remove(type);
            }
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        }

        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject json = new JSONObject();
        // The filter only admits the two actions, so any action other than the push one is
        // reported as XmppMsg. For example, a push broadcast with data extra {"id":1} yields
        // {"type":"PushMsg","data":{"id":1}}.
        if (intent.getAction().equals(FLAG_RECEIVER_PUSH)) {
            json.put("type", "PushMsg");
        } else {
            json.put("type", "XmppMsg");
        }
        json.put("data", com.alibaba.fastjson.JSON.parseObject(intent.getStringExtra("data")));
        sendMsg(json);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (receiverMap != null && !receiverMap.isEmpty()) {
                for (String type : receiverMap.keySet()) {
                    EventListenerCall receiver = receiverMap.get(type);
                    if (receiver != null && context != null) {
                        context.unregisterReceiver(receiver);
                    }
                }
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Does nothing if no WebView was ever attached or if it has been collected.
     */
    private void sendMsg(JSONObject json) {
        if (webView == null) {
            return;
        }
        WebView view = webView.get();
        if (view == null) {
            return;
        }
        // Evaluates the callback through a javascript: URL, for example
        // onMsg({"type":"PushMsg","data":{...}}), with the JSON text as the single argument.
        view.loadUrl(MessageFormat.format("javascript:{0}({1});", eventCallback, JSON.toJSONString(json)));

    }

}
