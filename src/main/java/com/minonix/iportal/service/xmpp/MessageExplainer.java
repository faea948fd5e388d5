/*
 * Routes each incoming message by its XMPP type. Type 2 carries a push command, which is parsed
 * and run by its registered executor on the main thread. Any other type is a chat message: it is
 * prepared through MessageSaveUtil and posted on EventBus as a ReceiveChatMsgEvent. For the
 * ClientType_shiep target, an HttpQueryConvsEvent is also posted so the conversation list is
 * queried again.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.util.Log;

import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.broadcast.CommandExecutor;
import com.minonix.iportal.broadcast.CommandFactory;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import org.greenrobot.eventbus.EventBus;

public class MessageExplainer {

	private static MessageExplainer instance = new MessageExplainer();

	public static MessageExplainer getInstance() {
		return instance;
	}
	
	public void explainMessage(final Message msg, final Context context) {

		if (msg.getXmppType() == 2) {
			//推送指令统一在主线程执行
			AsyncUtil.runOnMainThread(() -> {
				Command command = MessageParser.getInstance().parseCommand(msg.getContent());
				// Content that fails to parse is dropped silently; a command without a registered
				// executor is dropped with a log line.
				if (command == null)
					return;
				CommandExecutor executor = CommandFactory.getInstance()
						.getCommandExecutor(command);
				if (executor == null) {
					Log.i("MessageExplainer", "unknown command " + msg.getContent());
					return;
				}
				executor.execute(command);
			});
		} else {
			Log.e("devlog", "MessageExplainer");
			ReceiveChatMsgEvent receiveChatMsgEvent = new ReceiveChatMsgEvent(msg);
			// The event is prepared before posting, so subscribers only see the filled-in event.
			MessageSaveUtil.prepareEvent(receiveChatMsgEvent,context);
			EventBus.getDefault().post(receiveChatMsgEvent);

			// 通知重新查询会话列表
			if(Urls.TargetType == ConfigConstant.ClientType_shiep ){
				HttpQueryConvsEvent httpQueryConvsEvent = new HttpQueryConvsEvent();
				EventBus.getDefault().post(httpQueryConvsEvent);
			}

		}
	}

}
