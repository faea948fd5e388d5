/*
 * Routes receiver registration, unregistration and broadcast sending through one eagerly created
 * shared instance, each method passing its arguments straight to the given Context; a receiver has
 * to be unregistered on the same Context that registered it.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadCastManager {
    private static BroadCastManager broadCastManager = new BroadCastManager();

    public static BroadCastManager getInstance() {
        return broadCastManager;
    }

    public void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        context.unregisterReceiver(broadcastReceiver);
    }

    public void sendBroadCast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
