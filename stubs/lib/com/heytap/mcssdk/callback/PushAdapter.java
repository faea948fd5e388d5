// Stand-in for the OPPO (heytap mcssdk) push SDK's PushAdapter: the callback base the app subclasses.
package com.heytap.mcssdk.callback;

public class PushAdapter {
    public void onRegister(int code, String registerId) {
    }
}
