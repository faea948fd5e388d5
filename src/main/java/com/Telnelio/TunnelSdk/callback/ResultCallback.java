/*
 * Generic single-method callback that each EnSDK entry point uses to deliver its result object.
 */
package com.Telnelio.TunnelSdk.callback;

public interface ResultCallback<B> {
    void cack(B back);
}
