// Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns the stand-in MiPushClient's broadcasts into the
// SDK's callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_KIND = "mipush_kind";
    public static final String EXTRA_PAYLOAD = "mipush_payload";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_COMMAND_RESULT = "command_result";
    public static final String KIND_REGISTER_RESULT = "register_result";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        if (KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) payload);
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) payload);
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) payload);
        } else if (KIND_COMMAND_RESULT.equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) payload);
        } else if (KIND_REGISTER_RESULT.equals(kind)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
