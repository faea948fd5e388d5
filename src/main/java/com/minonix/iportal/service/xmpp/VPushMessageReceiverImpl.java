/*
 * Handles callbacks from the push client library. A tapped notification is passed to
 * MessageProcessUtil, and each registration id received is saved as a persistent preference under
 * "PUSH_ID", where later ids replace earlier ones.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.util.PreferenceUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        MessageProcessUtil.processMessage(context,msg);
        Log.e("VPush", "onReceiveRegId: UPSNotificationMessage-->"+msg.toString());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.e("VPush", "onReceiveRegId: VPushREGID-->"+regId);
        PreferenceUtil.getInstance(context).savePersistSys("PUSH_ID", regId);
    }

}
