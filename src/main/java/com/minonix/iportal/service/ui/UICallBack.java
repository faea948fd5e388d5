/*
 * Base for UI result callbacks: doSuccess and doError forward to onSuccess and onError, and by
 * default an error shows only its message as a toast.
 */
package com.minonix.iportal.service.ui;

import com.minonix.iportal.util.ToastUtil;

public abstract class UICallBack<K> {

    public void doSuccess(K k) {
        onSuccess(k);
    }

    public void doError(String msg, Throwable e) {
        onError(msg, e);
    }

    protected abstract void onSuccess(K k);

    protected void onError(String msg, Throwable e) {
        ToastUtil.show(msg);
    }
}
