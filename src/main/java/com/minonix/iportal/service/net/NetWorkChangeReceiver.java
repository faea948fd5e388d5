/*
 * On each connectivity broadcast, if a network is available and a user id other than "0" is
 * current, it asks ChatOperationUtil to run its query for that user.
 */
package com.minonix.iportal.service.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.SeuMobileUtil;

/**
 * Function:网络状态改变监听接收器
 *
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetWorkHelper.isNetworkAvailable(context)) {
            String userId = "" + SeuMobileUtil.getCurrentUserId();// 获取当前用户
            if (!userId.equals("0"))// 未登录不执行检查
                ChatOperationUtil.httpQueryCons(context, userId);
        }

    }

}
