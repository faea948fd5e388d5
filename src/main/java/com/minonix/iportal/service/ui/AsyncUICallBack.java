/*
 * Overrides the report methods so results always reach the subclass on the main thread. doSuccess
 * and doError wrap the call in a Runnable for AsyncUtil.runOnMainThread, which runs it at once
 * when already on the main thread and posts it otherwise.
 */
package com.minonix.iportal.service.ui;

import com.minonix.iportal.service.async.AsyncUtil;

/**
 * A UICallBack that is itself the background task (run it with AsyncUtil.execute): whatever
 * thread reports the result, onSuccess and onError run on the main thread.
 */
public abstract class AsyncUICallBack<K> extends UICallBack<K> implements Runnable {

    @Override
    public void doSuccess(final K k) {
        AsyncUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(k);
            }
        });
    }

    @Override
    public void doError(final String msg, final Throwable e) {
        AsyncUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onError(msg, e);
            }
        });
    }
}
