/*
 * An Android service that hosts the shared AutoWifi monitor and exposes it through the IWifi
 * binder interface. Each start request restarts the monitor, and binder callers can read a status
 * snapshot or start and stop it.
 */
package com.minonix.iportal.service.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class WifiProcess extends Service {
    private Stub binder;
    @Override
    public void onCreate() {
        super.onCreate();
        // One binder per service instance, returned from every onBind.
        binder = new Stub();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AutoWifi.getInstance(this).startMonitor();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and so startMonitor again.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private class Stub extends IWifi.Stub{
        @Override
        public Intent getStatus() throws RemoteException {
            // Builds a fresh snapshot on each call; nextTryTime is 0 when no task has been created
            // yet.
            Intent intent = new Intent();
            WifiStatus status = new WifiStatus();
            AutoWifi instance = AutoWifi.getInstance(WifiProcess.this);
            status.status  = instance.getStatus();
            AutoWifi.LoopTask task = instance.getLoopTask();
            status.nextTryTime  = task == null ? 0 : task.getNextTryTime();
            intent.putExtra(WifiStatus.class.getName() , status);
            return intent;
        }

        @Override
        public void stopMonitor() throws RemoteException {
            AutoWifi.getInstance(WifiProcess.this).stopMonitor();
        }

        @Override
        public void startMonitor() throws RemoteException {
            AutoWifi.getInstance(WifiProcess.this).startMonitor();
        }
    }

}
