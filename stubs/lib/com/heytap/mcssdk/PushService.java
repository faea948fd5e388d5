// Stand-in for the OPPO (heytap mcssdk) push SDK's PushService, the service the app subclasses. A test (or the
// launcher) pushes a message by starting the service with its content in the extra "content".
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            processMessage(this, new AppMessage(intent.getStringExtra("content")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage message) {
    }
}
