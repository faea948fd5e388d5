/*
 * Groups the service layer's callback interfaces; it holds no state.
 */
package com.minonix.iportal.service.common;

/**
 * Callback types of the service layer.
 */
public class CallBack {

    /**
     * Receives one value computed asynchronously.
     */
    public interface ValueResultCallBack<T> {
        void onResult(T result);
    }
}
