/*
 * Declares three calls of the Wi-Fi monitor service: read the status intent, and stop or start
 * monitoring.
 */
package com.minonix.iportal.service.net;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the campus Wi-Fi auto-login service (WifiProcess). The activities bind to
 * the service in the app's own process and use the Stub directly.
 */
public interface IWifi extends IInterface {

    /**
     * An intent carrying the WifiStatus under the class name as extra key.
     */
    Intent getStatus() throws RemoteException;

    void stopMonitor() throws RemoteException;

    void startMonitor() throws RemoteException;

    /**
     * asBinder returns the stub itself, and the stub adds no transaction handling, so callers
     * invoke it as a plain object.
     */
    abstract class Stub extends Binder implements IWifi {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
