/*
 * Binds push command names to their executors in CommandFactory. init() must run before incoming
 * commands are dispatched, and it maps "forceOffLine" to ForceOffLineCmd.
 */
package com.minonix.iportal.service.pushcmd;

import android.util.Log;

import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.broadcast.CommandExecutor;
import com.minonix.iportal.broadcast.CommandFactory;

public class RegisterPushCmd {

    public static void init() {
        //注册顶线被踢事件
        register("forceOffLine", new ForceOffLineCmd());
    }

    private static void register(String method, CommandExecutor executor) {
        android.util.Log.e("XMPP","XMPP被踢"+method);
        // A Command carrying only the method name is the key under which the executor is looked
        // up.
        Command c = new Command();
        c.setMethod(method);
        CommandFactory.getInstance().registerCommand(c, executor);
    }
}
