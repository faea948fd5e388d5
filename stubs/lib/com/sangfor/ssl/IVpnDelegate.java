// Stand-in for the Sangfor SSL VPN SDK's IVpnDelegate: the VPN's callbacks to the app.
package com.sangfor.ssl;

public interface IVpnDelegate {
    void vpnCallback(int vpnResult, int authType);

    void reloginCallback(int status, int result);

    void vpnRndCodeCallback(byte[] data);
}
