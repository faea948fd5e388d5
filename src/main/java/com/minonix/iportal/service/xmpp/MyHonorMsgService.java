/*
 * Receives Honor push tokens. A non-empty token is stored persistently under "PUSH_ID" and, when a
 * user is logged in, sent to the server through regHMSApns. Data messages are ignored.
 */
package com.minonix.iportal.service.xmpp;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

/**
 * 荣耀推送消息监听服务
 */
public class MyHonorMsgService extends HonorMessageService {

    /**
     * 获取到token
     */
    @Override
    public void onNewToken(String token) {
        // Null or empty tokens are ignored, leaving any stored PUSH_ID unchanged.
        if (token != null && token.length() > 0) {
            //保存到sharedpreference
            PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistSys("PUSH_ID", token);
            if (SeuMobileUtil.getCurrentUser() != null) {
                Log.e("HRS", "toRegisterHMS: 荣耀HR注册成功,Token-->" + token);
                SeuMobileUtil.regHMSApns(token);//同步到服务器
            }
        }
    }

    /**
     * 透传消息不做处理
     */
    @Override
    public void onMessageReceived(HonorPushDataMsg seuHonorPushDataMsg) {
    }

}
