/*
 * Bridges JavaScript in a WebView to native services. The page calls exec with a JSON command
 * naming a service, an action, an optional callback function and params, and exec dispatches it to
 * the JsCall registered under that service name. An immediate Result is returned to JavaScript as
 * a JSON string. Later results go through a Callback that evaluates callback(result) in the page
 * on the UI thread. Separately, sendReuslt lets the page push a string to a one-shot JsReceiver
 * that native code registered with addReceiver; it is delivered on the main thread.
 */
package com.minonix.iportal.service.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.SeuLogUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JsInterface {

    /**
     * Accepts only dotted JavaScript identifiers, so the callback name can be spliced into a
     * javascript: URL as a function reference. "app.onDone" or "$cb_1" match. "f();g" or "a..b" do
     * not, and their results are dropped.
     */
    private static final Pattern CALLBACK_NAME = Pattern
            .compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private WebView webView;

    private Map<String, JsReceiver> receivers;

    /**
     * The callService initializer below runs before this body, as Java field initializers do, so
     * the map already exists here. Each key is the string the page puts in the command's service
     * field.
     */
    public JsInterface(WebView webView) {
        callService.put("Ajax", new AjaxCall());
        callService.put("WindowService", new WindowServiceCall());// 打开新页面
        callService.put("PhotoService", new PhotoServiceCall());
        callService.put("LocationService", new CurrentPositionServiceCall());// 定位当前位置
        callService.put("NewsService", new WidgetGetNewsCall());// 获取最新信息
        callService.put("LogService", new ErrorLogCall());
        callService.put("PhoneService", new PhoneCall());// 电话
        callService.put("MessageService", new MessageSendCall());// 短信
        callService.put("UserService", new OpenUserInfoCall());
        callService.put("ScanService", new ScanServiceCall());
        callService.put("SystemService", new SystemCall());
        callService.put("IMService", new IMCall());
        callService.put("CryptorService", new EncryptorCall());
        callService.put("AppService", new AppCall());
        callService.put("PayService", new PayCall());// 支付宝、微信支付
        callService.put("EventListenerService",
                new EventListenerCall());
        callService.put("NavigationService", new NavigationCall());// 设置标题
        callService.put("ShareService", new ShareCall());// 分享
        callService.put("ColorService", new ColorCall());
        callService.put("VersionService", new VersionCall());// 版本更新
        callService.put("DownloadService", new DownloadServiceCall());//文件下载
        callService.put("BiometricsService", new BiometricsServiceCall());//生物识别
        callService.put("CalendarService", new CalendarCall());//日历事件
        callService.put("WeChatService", new WeChatCall());//微信
        receivers = new HashMap<>();
        this.webView = webView;
    }

    private Map<String, JsCall> callService = new HashMap<String, JsCall>();

    public void addReceiver(String name, JsReceiver receiver) {
        receivers.put(name, receiver);
    }

    public static interface JsReceiver {
        void onResult(String result);
    }

    /**
     * Called from JavaScript off the UI thread; the lookup and delivery are posted to the main
     * thread, and the empty string is returned at once without waiting for them.
     */
    @JavascriptInterface
    public String sendReuslt(final String receiver, final String result) {
        AsyncUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                JsReceiver js = receivers.get(receiver);
                if (js != null) {
                    // Removing before onResult makes each receiver fire at most once, even if the
                    // page sends the same name again.
                    receivers.remove(receiver);
                    js.onResult(result);
                }

            }
        });

        return "";
    }

    @JavascriptInterface
    public String exec(String sexec) {
        final Cmd cmd = new Cmd(sexec);

        // An unregistered service name, or one left null by a failed parse, gives null here.
        // Calling it then throws inside the try below, and the failure comes back as an ERROR
        // result carrying the exception message.
        JsCall call = getJsCall(cmd.service);
        final JsCall.Result[] ret = new JsCall.Result[1];

        try {
            ret[0] = call.call(webView, cmd.action, cmd.params,
                    new JsCall.Callback() {

                        private static final long serialVersionUID = 1L;

                        @Override
                        public void sendResult(final JsCall.Result result) {
                            // Results are discarded when the command named no callback, or a name
                            // that fails CALLBACK_NAME.
                            if (cmd.callback == null
                                    || !CALLBACK_NAME.matcher(cmd.callback).matches()) {
                                return;
                            }
                            ((Activity) webView.getContext())
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Evaluates callback(resultJson) in the page. For
                                            // example, callback "app.done" with a success Result
                                            // loads javascript:app.done({"result":1,...});. The
                                            // cast above requires the WebView's context to be an
                                            // Activity.
                                            webView.loadUrl(MessageFormat
                                                    .format("javascript:{0}({1});",
                                                            cmd.callback, String
                                                                    .valueOf(result)));

                                        }
                                    });

                        }

                    });
        } catch (Exception e) {
            SeuLogUtil.error(e);
            ret[0] = new JsCall.Result(JsCall.Result.ERROR, e.getMessage(), null);
        }
        return ret[0] == null ? "" : ret[0].toString();
    }

    private JsCall getJsCall(String service) {
        JsCall call = callService.get(service);

        return call;
    }

    /**
     * Polling latch: block sleeps in 50 ms steps until wakeUp sets end. The interrupt from wakeUp
     * only cuts the current sleep short; the interrupted sleep is logged and the loop checks its
     * flags again.
     */
    class Sync {
        private volatile boolean end;
        private boolean waiting;
        private Thread waitingThread;

        public void block() {
            waiting = true;
            waitingThread = Thread.currentThread();
            while (waiting && !end) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    SeuLogUtil.error(e);
                }
            }
        }

        public void wakeUp() {
            end = true;
            waiting = false;
            if (waitingThread != null) {
                waitingThread.interrupt();
            }
        }

    }

    /**
     * Parsed form of the string passed to exec, for example
     * {"service":"PhoneService","action":"call","params":{"phoneNumber":"123"}}.
     */
    class Cmd {
        private String service; // service name
        private String action;
        private String callback;
        private Map<String, String> params;

        Cmd(String cmd) {
            parse(cmd);
        }

        private void parse(String cmd) {
            // Any parse failure is only logged, leaving the later fields null. A missing service
            // or action throws before params is created, so params can be null too.
            try {
                JSONObject json = new JSONObject(cmd);
                service = json.getString("service");
                action = json.getString("action");
                callback = json.optString("callback", null);
                params = new HashMap<>();
                if (json.has("params")) {
                    JSONObject jparam = json.getJSONObject("params");
                    Iterator<String> it = jparam.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Every param is read with getString, so services receive strings and
                        // convert numbers themselves, as OpenUserInfoCall does for userId.
                        params.put(key, jparam.getString(key));
                    }
                }
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }

        }

    }

}
