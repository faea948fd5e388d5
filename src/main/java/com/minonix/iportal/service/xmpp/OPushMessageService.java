/*
 * Lets the OPPO base service handle each app message first, then passes its content string to
 * OPushMessageDispatcher.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;

public class OPushMessageService extends PushService {
    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
        OPushMessageDispatcher.dispatch(context, message.getContent());
    }
}
