/*
 * Callback contract for HTTP calls that gives either the IOException or the response together with
 * its body already read as a string.
 */
package com.Telnelio.TunnelSdk.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface HttpCallback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response rsp, String respData);
}
