/*
 * Base for callbacks that await an IQ reply. It records an absolute deadline at construction (30 s
 * by default), which IQResolver checks. doSuccess and doFailure become messages on an Android
 * Handler, so success and failure run on the looper of the thread that created the instance, and
 * that thread must therefore have a Looper. The Handler keeps only a weak reference, so results
 * for a callback that has already been collected are dropped.
 */
package com.minonix.iportal.service.xmpp;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * IQ同步请求响应处理
 */
public abstract class IQResponseHandler {

    public static final int ERROR_100_CONNECT = 100;

    public static final int ERROR_101_TIMEOVER = 101;

    public static final int ERROR_102_SERVERERROR = 102;

    private static final int success = 0;

    private static final int failure = 1;

    private long overTime;

    private static final long DEFALT_OVERTIME = 1000 * 30;

    public IQResponseHandler() {
        this(DEFALT_OVERTIME);
    }

    /**
     * @param overTime 超时时间 毫秒
     */
    public IQResponseHandler(long overTime) {
        // overTime is an absolute time: an instance created at time 1000 with 30000 ms expires
        // once the clock exceeds 31000.
        this.overTime = System.currentTimeMillis() + overTime;
    }

    public void doSuccess(String str) {
        // onRecieveResponse runs synchronously on the calling thread, before success is queued.
        onRecieveResponse(str);
        Message message = handler.obtainMessage(success);
        message.obj = str;
        handler.sendMessage(message);
    }


    public void doFailure(int code, String message) {
        Message message2 = handler.obtainMessage(failure);
        // The code and message travel as an Object[] that handleMessage unpacks in the same order.
        message2.obj = new Object[]{code, message};
        handler.sendMessage(message2);
    }

    public long getOverTime() {
        return overTime;
    }

    /**
     * Field initialisers run before the constructor body, so this Handler is bound to the
     * constructing thread's Looper.
     */
    private Handler handler = new MessageHandler(this);

    protected abstract void success(String str);

    protected abstract void failure(int errorCode, String errorMsg);

    /**
     * 收到响应时在调用线程中回调，早于success
     */
    protected void onRecieveResponse(String str) {

    }

    private static class MessageHandler extends Handler {

        private WeakReference<IQResponseHandler> responseHandler;

        public MessageHandler(IQResponseHandler responseHandler) {
            this.responseHandler = new WeakReference<IQResponseHandler>(responseHandler);
        }

        @Override
        public void handleMessage(Message msg) {
            IQResponseHandler handler = responseHandler.get();
            // Skips delivery when the callback object has already been garbage-collected.
            if (handler == null)
                return;
            switch (msg.what) {
                case success:
                    handler.success((String) msg.obj);
                    break;
                case failure:
                    Object[] arr = (Object[]) msg.obj;
                    handler.failure((Integer) arr[0], (String) arr[1]);
            }
        }
    }
}
