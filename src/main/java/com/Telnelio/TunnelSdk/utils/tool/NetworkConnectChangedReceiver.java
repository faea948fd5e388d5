/*
 * BroadcastReceiver, shared through a static instance, that tracks connectivity for the SDK. Wi-Fi
 * network state changes set the connected flag in GlobalVars. Connectivity broadcasts toggle a
 * network-changed flag kept through Utils: losing the active network sets it, and the first later
 * broadcast that finds a network clears it and logs the connection type once.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static NetworkConnectChangedReceiver instance = new NetworkConnectChangedReceiver();
    /**
     * Maps a ConnectivityManager type to a log label; any other type gives an empty string.
     */
    private static String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3/4/5G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
    boolean flag = false;
    boolean isFlag = true;
    public static NetworkConnectChangedReceiver getInstance() {
        return instance;
    }
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {

        // 这个监听wifi的打开与关闭，与wifi的连接无关  wifi启用与去启用的状态
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        }
        // 这个监听wifi的连接状态即是否连上了一个有效无线路由
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info =intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null!= info) {
                // Any state other than CONNECTED, including CONNECTING, counts as disconnected.
                boolean isConnected = (info.getState() == NetworkInfo.State.CONNECTED );
                GlobalVars.getInstance().setIsconnect(isConnected);

                MyLog.v("NetworkReceiver","isConnected:"+GlobalVars.getInstance().isIsconnect()+"getNetworkConnectChanged=="+Utils.getInstance().getNetworkConnectChanged(context));

            }
        }
        // 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。.
        // 网络连接变化的广播
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A broadcast without the network info extra only logs a disconnect and leaves the
            // flag as it is.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
                // Decides from the current active network rather than from the network in the
                // broadcast, which may be the one that just went down.
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                    Utils.getInstance().setNetworkConnectChanged(context,true);
                }else {
                    // A false flag means no loss has been recorded since the last reconnect log,
                    // so repeated broadcasts with a network return here without logging.
                    if (!Utils.getInstance().getNetworkConnectChanged(context)){
                        return;
                    }
                    Utils.getInstance().setNetworkConnectChanged(context,false);
                    MyLog.v("NetworkReceiver", getConnectionType(info.getType()) + "连上（wifi）");

                }
            } else {
                MyLog.v("NetworkReceiver", "断开");
            }
        }
    }
}
