/*
 * Hands a received notification intent and its context straight to
 * MessageProcessUtil.processMessage.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.content.Intent;

public class HMSNotificationReceiver {

    public static void processMessage(Context context, Intent intent){
        MessageProcessUtil.processMessage(context,intent);
    }
}
