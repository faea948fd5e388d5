/*
 * Runs the XMPP session as an Android started service: every start command has the shared
 * XMPPManager reconnect, and destroying the service disconnects it. On Android O and later the
 * service briefly enters the foreground with a minimal notification on channel "service_01". A
 * Handler then removes that notification after one second, and the service keeps running.
 */
package com.minonix.iportal.service.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.minonix.iportal.R;

public class PersistentService extends Service {

    /**
     * Stays false until the first onStart, so the onStart that follows creation skips the
     * notification that onCreate has already shown. Every later onStart shows it again.
     */
    private boolean isOnCreate = false;

    /*
    onCreate 方法中开启通知渠道，显示通知。延时 1000 毫秒后停止前台服务，隐藏通知。
    * */
    @Override
    public void onCreate(){
        super.onCreate();
        //适配O，启用前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("mdev", " xmpp PersistentService 启动开始通知" + 2);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel("service_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            nm.createNotificationChannel(chan);
            Notification notification = new Notification.Builder(getApplicationContext(), "service_01").build();
            // XMPPManager.start uses startForegroundService on O and later, and such a service
            // must call startForeground promptly. Notification id 1 is the same one that onStart
            // uses.
            startForeground(1, notification);
            // The Handler uses the main looper, where lifecycle callbacks run.
            // stopForeground(true) removes the notification but does not stop the service.
            new Handler().postDelayed(() -> {
                Log.i("mdev", " xmpp PersistentService 启动停止通知" + 3);
                stopForeground(true);
            }, 1000);
        }
    }

    /*
    onStart 方法中根据版本和状态创建和显示通知。
    * */
    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//适配O
            if(isOnCreate) {
                Log.i("mdev",  "xmppService 启动2_1");
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel chan = new NotificationChannel("service_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(chan);
                Notification notification = new Notification.Builder(getApplicationContext(), "service_01").build();
                startForeground(1, notification);
                new Handler().postDelayed(() -> stopForeground(true), 1000);
            }
        }
        isOnCreate = true;
    }

    /*
    onStartCommand 方法中启动 XMPPManager。
    * */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //启动一个线程，该线程以自动登录的形式连接到服务器
        XMPPManager.getInstance().start0();
        // super.onStartCommand calls onStart, so onStart runs after start0 on every start request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Closes the connection, unregisters the network receiver and sets the stop flag, so
        // SpyThread exits after its current sleep.
        XMPPManager.getInstance().disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
