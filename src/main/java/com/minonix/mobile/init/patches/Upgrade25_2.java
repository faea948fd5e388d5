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

/**
 * 清空消息小秘书会话中的模拟数据
 *
 */
public class Upgrade25_2 extends AbstractUpgrade implements IUpgrader {

	/**
	 * Same cleanup as Upgrade25, but gated on Urls.AppBadge == ConfigConstant.AppBadge_Need rather than on the target type,
	 * so it can run on any build with that flag set.
	 */
	@Override
	protected void doUpdate(Context context) {
		try {
			// 清空消息小秘书会话中的模拟数据
			if (Urls.AppBadge  == ConfigConstant.AppBadge_Need) {


				// 得到数据库dao
				Dao<Chat, String> chatDao = DBHelper.getInstance(context).getChatDao();
				Dao<Conversation, Long> convDao = DBHelper.getInstance(context).getConversationDao();
				// 清空模拟的会话对象
				Conversation conv = convDao.queryForId(-1L);

				// 清空模拟的消息对象
				Chat chat = chatDao.queryForId("-1");
				// Both rows are looked up before either is deleted; a missing row comes back as
				// null and is skipped, so a second run changes nothing.
				if(conv != null) {
				  convDao.delete(conv);
				}
				if(chat != null) {
					chatDao.delete(chat);
				}
				Log.e("Upgrade25_2", "Upgrade25_2 clear all");
			}
			Log.e("Upgrade25_2", "Upgrade25_2 升级成功");
		} catch (Exception e) {
			SeuLogUtil.error(e);
			Log.e("Upgrade25_2", "Upgrade25_2" + e.getMessage());
		}

	}

}
