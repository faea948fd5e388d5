/*
 * Handles Xiaomi push callbacks. Taps are forwarded to MessageProcessUtil. An arrived notification
 * for a logged-in user is parsed into a Message, recorded in the push table by id, and broadcast
 * as JSON to EventListenerCall listeners. The other callbacks only log.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.service.js.EventListenerCall;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.sql.SQLException;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {
	private String TAG = "MiPushReceiver";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.e(TAG, "onReceivePassThroughMessage is called. " + message.toString());
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		MessageProcessUtil.processMessage(context,message);
	}
	
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.e(TAG, "onNotificationMessageArrived is called. " + message.toString());
		SeuLogUtil.error("test", "mipush.messafe:"+message.toString());
		if (SeuMobileUtil.getCurrentUser() == null) {
			return;
		}
		
        Map<String,String> extras = message.getExtra();
        
        
        Message msg = new Message();
        try {
			// The "xmpptype" extra is a decimal string; a missing or non-numeric value throws, and
			// then nothing is stored or broadcast. For type 0, the "content" extra holds the full
			// message JSON that replaces msg.
			int xmppType = Integer.parseInt(extras.get("xmpptype"));
			
			String extramsg = extras.get("content");
			
			msg.setXmppType(xmppType);
			
			if(xmppType==0){
				msg = Message.fromJson(extramsg);
			}
			
		} catch (Exception e) {
			SeuLogUtil.error(e);
            return;
		}
        
        String id = msg.getId();
        
        PushMessage pushMessage = new PushMessage();
        pushMessage.setId(id);
        pushMessage.setTimeStamp(System.currentTimeMillis());
        
        try {
        	// No existing record is checked here; createOrUpdate stores or refreshes the id with
        	// the current time. A later JPush copy with the same id is then skipped by the
        	// duplicate checks in MessageReceiver and MessageProcessUtil outside the NanWaiTeacher
        	// client type. A database error is only printed.
        	DBHelper.getInstance(context).getPushDao().createOrUpdate(pushMessage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        Intent intent = new Intent(EventListenerCall.FLAG_RECEIVER_PUSH);
        intent.putExtra("data",JSON.toJSONString(msg));
        context.sendBroadcast(intent);
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.e(TAG, "onCommandResult is called. " + message.toString());
	}
	
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.e(TAG, "onReceiveRegisterResult is called. " + message.toString());
	}

	@Override
	public void onRequirePermissions(Context context, String[] permissions) {
		super.onRequirePermissions(context, permissions);
		// Each permission the SDK asks for is logged after the base class handles the request.
		for(String string : permissions){
			Log.e(TAG, "onRequirePermissions is "+string);
		}
	}
	
}
