/*
 * Handles the push command that forces the user offline. It reads the "date" and "fromDeviceName"
 * parameters from the command, disconnects the XMPP connection, and then opens
 * ForceOfflineActivity with those two values using the app-wide context.
 */
package com.minonix.iportal.service.pushcmd;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.broadcast.CommandExecutor;
import com.minonix.iportal.lock.ForceOfflineActivity;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.Map;

/**
 * 用户被顶出或是其他推送方式通知被顶出时执行的指令
 */
public class ForceOffLineCmd implements CommandExecutor {

    @Override
    public void execute(Command command) {
        android.util.Log.e("XMPP","XMPP被踢"+command);
        Context cur = SeuMobileUtil.getContext();
        Map<String, Object> params = command.getParams();
        // A command missing the "date" or "fromDeviceName" parameter throws NullPointerException
        // here, before the connection is dropped.
        String time = params.get("date").toString();
        String fromDeviceName = params.get("fromDeviceName").toString();
        XMPPManager.getInstance().disconnect();
        ForceOfflineActivity.startSelfActivity(cur,time,fromDeviceName);
    }
}
