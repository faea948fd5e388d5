/*
 * Android service whose lifetime brackets the local page server: onCreate starts SimpleServer and
 * onDestroy stops it. On Android 8 and above it first creates a minimum-importance notification
 * channel and calls startForeground. A service started with startForegroundService must make that
 * call soon after it starts.
 */
package com.minonix.iportal.service.httpserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.minonix.iportal.R;

/**
 * Keeps the local page server (SimpleServer on Urls.HTTPPORT, serving www/cordova.js to web apps)
 * running while the app lives. From Android 8 it runs as a foreground service, as the
 * Application starts it with startForegroundService.
 */
public class HttpService extends Service {

    private static final String CHANNEL_ID = "httpserver";
    private static final int NOTIFICATION_ID = 0x4854;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // onCreate runs once per service instance, so repeated start requests reach only
        // onStartCommand and do not start the server again.
        SimpleServer.startServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and restarts the server.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SimpleServer.stopServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
