// Stand-in for the Honor push SDK's HonorMessageService, the service the app subclasses. A test (or the launcher)
// pushes a message by starting the service with the message data in the extra "data"; a new token comes the same
// way in the extra "token".
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        }
        if (intent != null && intent.hasExtra("data")) {
            onMessageReceived(new HonorPushDataMsg(intent.getStringExtra("data")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }
}
