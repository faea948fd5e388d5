/*
 * Receives JPush broadcasts and branches on their action. A registration id is rebroadcast for
 * SeuMobileUtil, custom messages go to a background PushInvoke task, and notification arrival and
 * opening are only logged. PushInvoke parses the message and skips ids already stored in the push
 * table. It then either shows a notification with mute and badge handling or hands the message to
 * MessageExplainer, and finally broadcasts the message as JSON to EventListenerCall listeners.
 */
package com.minonix.iportal.service.xmpp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.EventListenerCall;
import com.minonix.iportal.util.BadgeUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
	
	/**
	 * Action broadcast after a type-0 push has been shown as a notification.
	 */
	public static final String RECEIVE_NEW_MSG = "com.minonix.iportal.service.xmpp.MessageReceiver_receive_new_msg";
	private static final String TAG = "MessageReceiver";
	
	static {
		Log.e(TAG, MessageReceiver.class.getName() + ".class loaded");
	}
	
	private NotificationManager nm;
	
	/**
	 * A single worker thread runs PushInvoke tasks one at a time in submission order, keeping
	 * database work off the broadcast thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The notification manager is fetched on the first broadcast this instance receives.
		if(nm == null){
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// These preference flags are set on every broadcast, before the action is examined.
		PreferenceUtil.isDefault = false;
		PreferenceUtil.setMainProccess(true);
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle
					.getString("cn.jpush.android.REGISTRATION_ID");

			Intent jpushId =new Intent("com.minonix.iportal.util.SeuMobileUtil_jpushId"); 
			jpushId.putExtra("jpushId", regId);
			context.sendBroadcast(jpushId);
			
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {
			Log.e(TAG, "接收到推送下来的自定义消息");
			// Handed to the executor so that parsing, database access and the notification do not
			// block onReceive.
			executor.execute(new PushInvoke(context, intent));
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			Log.e(TAG, "接收到推送下来的通知");
			receivingNotification(bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			Log.e(TAG, "用户点击打开了通知");
			openNotification(bundle);

		} else {
			Log.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * Processes one custom message, and does nothing when no user is logged in. Its steps match
	 * MessageProcessUtil.processJPushMessage, apart from the extra broadcasts and the
	 * NumberFormatException catch around the badge. Unlike that method, it never changes the
	 * show-type flag.
	 */
	class PushInvoke implements Runnable {
		private Context context;
		private Intent intent;
		
		public PushInvoke(Context context, Intent intent) {
			super();
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			Log.e("yang","yang push jpushnotice Start");
			Bundle bundle = intent.getExtras();
			SeuLogUtil.debug("pushMsg", bundle.toString()); 
			
			if (SeuMobileUtil.getCurrentUser() == null) {
				return;
			}
			
			String exMessage = bundle.getString("cn.jpush.android.MESSAGE");
			String exExtras = bundle.getString("cn.jpush.android.EXTRA");
			
			Message msg = new Message();
			msg.setContent(exMessage);

			String linkUrls = "";
			String extra = "";
        	try {
        		// The extras must hold an integer "xmpptype". If the key is missing or the text is
        		// not JSON, the handler logs and the message is dropped.
        		JSONObject jsonObject = new JSONObject(exExtras);
        		if(jsonObject.getInt("xmpptype")==0){
        			msg = Message.fromJson(exMessage);
        		}

				if (jsonObject.has("extras")) {
					//linkUrls
					if (Urls.TargetType != ConfigConstant.ClientType_NanWaiTeacher) {
						try {
							extra = jsonObject.getString("extras");
						} catch (Exception e) {
							SeuLogUtil.error(e);
							SeuLogUtil.error("linkUrls", "extra ee");
						}
						// A non-JSON "extras" value throws here and also drops the message.
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("extras"));
						if (jsonObject1.has("im_linkUrl")) {
							linkUrls = jsonObject1.getString("im_linkUrl");
						}
					}
				}
        		msg.setXmppType(jsonObject.getInt("xmpptype"));
			} catch (Exception e) {
				SeuLogUtil.error(e);
	            return;
			}

        	//已处理过的推送消息不再重复处理
			if (Urls.TargetType != ConfigConstant.ClientType_NanWaiTeacher) {
				try {
					PushMessage pushMessage = DBHelper.getInstance(context).getPushDao().queryForId(msg.getId());
					if(pushMessage!=null){
						return;
					}else{
						pushMessage = new PushMessage();
						pushMessage.setId(msg.getId());
						pushMessage.setTimeStamp(System.currentTimeMillis());

						DBHelper.getInstance(context).getPushDao().createOrUpdate(pushMessage);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			msg.setPushed(true);

			final String finalExtra = extra;
			// 解释消息
			if(msg.getXmppType()==0){
				
				String content = "";
				if(msg.getContentType() == Chat.CONTENT_TYPE_PLAIN_TEXT){
					content = msg.getContent();
				}else{
					content = "您有新消息";
				}
				
				// With fromName "Admin" and plain-text content "hi", the text is "Admin:hi";
				// non-plain-text content shows "您有新消息" instead.
				String ticker = MessageFormat.format("{0}:{1}", msg.getFromName(), content);
				
				String displayTxt = ticker;
				
				//Debug
				if(SeuLogUtil.isLogDebug(context)){
					displayTxt += "-来自push";
				}
				
				boolean isMute = false;
				try {
					if(msg.getAttributes().has("im_mute") && msg.getAttributes().getInt("im_mute") == 1){
						isMute = true;
					}

					// A value such as {"badgeValue":"3"} sets the badge to 3. Malformed JSON or a
					// non-numeric value is printed and leaves the badge as it was.
					if (Urls.AppBadge == ConfigConstant.AppBadge_Need && SeuMobileUtil.getCurrentUser() != null
							&& msg.getAttributes().has("content")) {
						String badge = msg.getAttributes().getString("content");
						Log.e(TAG, "yang badge:" + badge);
						if (null != badge &&badge.length() > 0){
							try{
								JSONObject badgejson = new JSONObject(badge);
								if(badgejson.has("badgeValue") ){
									String badgeValue = badgejson.getString("badgeValue");
									BadgeUtil.setBadge(context,Integer.parseInt(badgeValue));
								}
							}catch (JSONException e){
								e.printStackTrace();
							}catch (NumberFormatException e){
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MNotification.getInstance().notice(
						context, 
						displayTxt, 
						"消息提醒", 
						displayTxt, 
						isMute, 
						linkUrls);
				
				Log.e("yang","yang push jpushnotice end");
				// Only type-0 messages trigger RECEIVE_NEW_MSG, which is sent after the
				// notification is posted.
				context.sendBroadcast(new Intent(RECEIVE_NEW_MSG));

				//消息回执
				if (Urls.TargetType != ConfigConstant.ClientType_NanWaiTeacher) {
					AsyncUtil.runOnMainThread(new Runnable() {

						@Override
						public void run() {
							ChatOperationUtil.pushFeedback(finalExtra);
						}
					});
				}
			
			}else{
				Log.e("yang","yang push get");
				MessageExplainer.getInstance().explainMessage(msg, context);
			}
			// Both branches reach this broadcast, which carries the final Message serialised by
			// fastjson under "data".
			Intent pushIntent = new Intent(EventListenerCall.FLAG_RECEIVER_PUSH);
			pushIntent.putExtra("data",JSON.toJSONString(msg));
			context.sendBroadcast(pushIntent);
		}
	}

    /**
     * Only prints the extras of an opened notification; no activity is started here.
     */
    private void openNotification(Bundle bundle){
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        System.out.println(extras);
    }

    /**
     * Logs the title, alert text and extras of a displayed notification without acting on them.
     */
    private void receivingNotification(Bundle bundle){
        String title = bundle
                .getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Log.e(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Log.e(TAG, "message : " + message);
        
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.e(TAG, "extras : " + extras);
    }
    
}
