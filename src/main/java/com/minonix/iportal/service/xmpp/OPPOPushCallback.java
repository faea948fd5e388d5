/*
 * Stores the push ID from a successful OPPO registration under the persistent "PUSH_ID" key.
 */
package com.minonix.iportal.service.xmpp;

import android.util.Log;

import com.heytap.mcssdk.callback.PushAdapter;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

public class OPPOPushCallback extends PushAdapter {

    //注册推送ID回调
    @Override
    public void onRegister(int code, String pushID) {
        super.onRegister(code, pushID);
        // Only code 0 counts as success. On failure the log shows the returned string and code,
        // and nothing is saved.
        if (0 == code)                  //注册成功
        {
            PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistSys("PUSH_ID", pushID);
            Log.e("OPush", "OPPO【注册成功，推送ID】=" + pushID);
        } else {
            Log.e("OPush", "OPPO【注册失败，msg=" + pushID + " 错误码code : " + code);
        }
    }


}
