/*
 * Passes the intent from a tapped push notification to MessageProcessUtil, whose Intent branch
 * reads its "showType" extra.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.content.Intent;

public class OPushMessageReceiver {

    /**
     * @param context
     * @param intent
     * @discription 处理推送通知点击后传入的Intent
     */
    public static void processMessage(Context context, Intent intent) {
        MessageProcessUtil.processMessage(context, intent);
    }

}
