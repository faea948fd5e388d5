// Stand-in for the Sangfor SSL VPN SDK's SangforAuth. No VPN gateway is rebuilt, so no tunnel is ever up: logging
// out always succeeds and the delegate hears RESULT_VPN_AUTH_LOGOUT.
package com.sangfor.ssl;

import android.os.Handler;
import android.os.Looper;

public class SangforAuth {
    /** vpnCallback result: the VPN session has been logged out. */
    public static final int RESULT_VPN_AUTH_LOGOUT = 3;
    private static final SangforAuth INSTANCE = new SangforAuth();
    private IVpnDelegate delegate;

    public static SangforAuth getInstance() {
        return INSTANCE;
    }

    public void setDelegate(IVpnDelegate delegate) {
        this.delegate = delegate;
    }

    /** Starts the logout; the delegate hears the result. True when the request was taken. */
    public boolean vpnLogout() {
        final IVpnDelegate target = delegate;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.vpnCallback(RESULT_VPN_AUTH_LOGOUT, 0));
        }
        return true;
    }
}
