/*
 * For ClientType_hhu builds only, removes the conversation with id -1 and the chat with id "-1"
 * through DBHelper's ORMLite DAOs; other builds only log. Each row is looked up first and deleted
 * only when the lookup returns it, so a missing row is skipped rather than passed to delete.
 */
package com.minonix.mobile.init.patches;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.AbstractUpgrade;
import com.minonix.mobile.init.upgrader.IUpgrader;

public class Upgrade25 extends AbstractUpgrade implements IUpgrader {

	@Override
	protected void doUpdate(Context context) {
		try {
			// 清空消息小秘书会话中的模拟数据
			if (Urls.TargetType  == ConfigConstant.ClientType_hhu) {


				// 得到数据库dao
				Dao<Chat, String> chatDao = DBHelper.getInstance(context).getChatDao();
				Dao<Conversation, Long> convDao = DBHelper.getInstance(context).getConversationDao();
				// 清空模拟的会话对象
				Conversation conv = convDao.queryForId(-1L);
				// queryForId returns null when no row has that id, and this check keeps null away
				// from delete.
				if(conv != null) {
				  convDao.delete(conv);
				}
				// 清空模拟的消息对象
				Chat chat = chatDao.queryForId("-1");
				// The chat key is the String "-1" because this DAO is keyed by String, unlike the
				// Long key used for the conversation.
				if(chat != null) {
					chatDao.delete(chat);
				}
				
			}
			// Logged for every target type once the branch finishes without an exception.
			Log.e("Upgrade25", "Upgrade25 升级成功");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade25", "Upgrade25" + e.getMessage());
		}

	}

}
