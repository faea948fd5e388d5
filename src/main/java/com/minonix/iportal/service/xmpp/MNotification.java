/*
 * Shows the app's new-message status-bar notification under one fixed id, so each notice replaces
 * the previous one and clearNotification removes it. startNotification schedules a single check
 * 500 ms later on a shared Timer; the check reads the unread summary from MessageSaveUtil, builds
 * the title and text, and calls notice. notice builds the notification on the "CHAT" channel
 * created by createNotificationCategory on Android 8.0+, picks sound from the msgVoiceConfig
 * preference, and opens MainActivity or MsgLinkUrlsActivity when tapped. Both notice overloads
 * return at once when onlyTone is true.
 */
package com.minonix.iportal.service.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.msg.dialog.MsgLinkUrlsActivity;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MNotification {

    /**
     * Fixed id shared by notify and cancel; reusing it keeps at most one of these notifications on
     * screen.
     */
    private static final int NOTIFCAITON_ID = 52;

    /**
     * Prevents a second check from being scheduled while one is pending; the finally block resets
     * it whatever the outcome.
     */
    private boolean isRunning;

    /**
     * Records the id of the user current at the most recent notice.
     */
    private long userId = 0;

    private static final MNotification INSTANCE = new MNotification();

    /**
     * A single Timer thread serves every check, and each startNotification schedules a one-shot
     * task on it.
     */
    private Timer timer = new Timer();

    /**
     * 获取通知器实例
     *
     * @return 通知器实例
     */
    public static MNotification getInstance() {
        return INSTANCE;
    }

    public void startNotification(final Context context) {
        if (isRunning)
            return;
        isRunning = true;
        // The task runs once after 500 ms. Calls made before it finishes return early, so a burst
        // of messages yields one notification.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    NewMessageNotice fromMessage = MessageSaveUtil.getFromConversation(context);
                    int count = fromMessage.getMsgCount();
                    // No unread messages means nothing is shown; the finally block still clears
                    // isRunning.
                    if (count == 0)
                        return;
                    String format1 = context.getResources().getString(R.string.new_msg_notice_format1);
                    String title = MessageFormat.format(format1, fromMessage.getFromName(), count);
                    // One conversation uses format1 with the sender name and message count. More
                    // than one conversation switches to format2 with the conversation count and
                    // message count.
                    if (fromMessage.getConversationCount() > 1) {
                        String cc = context.getResources().getString(R.string.new_msg_notice_format2);
                        title = MessageFormat.format(cc, fromMessage.getConversationCount(), count);
                    }
                    String lastMessageContent = fromMessage.getLastMessageContent();
                    // Content longer than 20 characters is cut to its first 20 characters plus
                    // "...", so a 25-character message shows 20 characters followed by "...".
                    if (lastMessageContent != null && lastMessageContent.length() > 20) {
                        lastMessageContent = lastMessageContent.substring(0, 20) + "...";
                    }
                    // The stored chat's summary is preferred over the trimmed content whenever it
                    // is non-empty.
                    Chat chatById = getChatById(fromMessage.getLastMessageId());
                    String summary = null;
                    if (chatById != null) {
                        summary = chatById.getSummary();
                    }
                    if (summary == null || summary.length() <= 0) {
                        summary = lastMessageContent;
                    }
                    // The text becomes "<fromName>:<summary>" and is passed both as the ticker
                    // text and as the content.
                    String content = MessageFormat.format("{0}:{1}", fromMessage.getFromName(), summary);
                    String title_format = context.getResources().getString(R.string.new_msg_notice_title_format);
                    String format = MessageFormat.format(title_format, fromMessage.getFromName());
                    // voiceTip is passed as onlyTone, so a true value posts nothing.
                    notice(context, content, title, content, fromMessage.isVoiceTip());
                } catch (RuntimeException e) {
                    Log.e("MNotification", "notification check failed", e);
                } finally {
                    isRunning = false;
                }
            }

            private Chat getChatById(String id) {
                try {
                    // A null id becomes "-1", so the lookup always receives a non-null id.
                    if (id == null) {
                        id = "-1";
                    }
                    return DBHelper.getInstance(context).getChatDao().queryForId(id);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                    return null;
                }
            }

        }, 500);
    }

    /**
     * Posts the notification; a non-empty linkUrls sends the tap to MsgLinkUrlsActivity instead of
     * MainActivity.
     */
    public void notice(Context context, String tickerText, String title, String content, boolean onlyTone, String linkUrls) {
        if (onlyTone)
            return;
        this.userId = SeuMobileUtil.getCurrentUserId();
        Notification.Builder builder;
        // Android 8.0+ requires a channel id; older versions have no channels and instead use the
        // maximum priority.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "CHAT");
        } else {
            builder = new Notification.Builder(context);
            builder.setPriority(Notification.PRIORITY_MAX);

        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        String title_format = context.getResources().getString(R.string.new_msg_notice_title_format);

        builder.setContentTitle(title);
        builder.setContentText(content);
        // 获取是否允许消息提醒
        String msgVoiceConfig = PreferenceUtil.getInstance(context).queryPersistUserString("msgVoiceConfig");
        // A missing or empty preference counts as "0" (silent). Only "1" enables the default
        // sound, and a non-numeric value throws NumberFormatException.
        if (msgVoiceConfig == null || msgVoiceConfig.equals("")) {
            msgVoiceConfig = "0";
        }
        int msgVoice = Integer.parseInt(msgVoiceConfig);
        if (msgVoice == 1) {
            builder.setDefaults(Notification.DEFAULT_SOUND);// 设置通知提示音
            if (!onlyTone) {
                builder.setDefaults(Notification.DEFAULT_SOUND);// 设置通知提示音
            } else {
                builder.setDefaults(0);
            }
        } else {
            builder.setDefaults(0);
        }
        Intent intent;
        // The links travel as the "linkUrls" extra; otherwise MainActivity opens with showType
        // "1".
        if ((linkUrls != null) && (linkUrls.length() > 0)) {
            intent = new Intent(context, MsgLinkUrlsActivity.class);
            intent.putExtra("linkUrls", linkUrls);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("showType", "1");
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means later notices replace the extras of the
        // same pending intent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // Assignment replaces any flags the builder set, leaving only auto-cancel, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The ticker shows the title format filled with tickerText.
        notification.tickerText = MessageFormat.format(title_format, tickerText);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFCAITON_ID, notification);
    }

    /**
     * Same flow as the linkUrls overload without links, plus a launcher badge count on one device
     * maker.
     */
    public void notice(Context context, String tickerText, String title, String content, boolean onlyTone) {
        if (onlyTone)
            return;
        this.userId = SeuMobileUtil.getCurrentUserId();
        Notification.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "CHAT");
        } else {
            builder = new Notification.Builder(context);
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        String title_format = context.getResources().getString(R.string.new_msg_notice_title_format);

        builder.setContentTitle(title);
        builder.setContentText(content);
        Log.e("devlog", "本地模拟："+content);
        // 获取是否允许消息提醒
        String msgVoiceConfig = PreferenceUtil.getInstance(context).queryPersistUserString("msgVoiceConfig");
        if (msgVoiceConfig == null || msgVoiceConfig.equals("")) {
            msgVoiceConfig = "0";
        }
        int msgVoice = Integer.parseInt(msgVoiceConfig);
        if (msgVoice == 1) {
            builder.setDefaults(Notification.DEFAULT_SOUND);// 设置通知提示音
            if (!onlyTone) {
                builder.setDefaults(Notification.DEFAULT_SOUND);// 设置通知提示音
            } else {
                builder.setDefaults(0);
            }
        } else {
            builder.setDefaults(0);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showType", "1");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = MessageFormat.format(title_format, tickerText);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 小米手机通过反射设置角标数字
        if(Urls.AppBadge == ConfigConstant.AppBadge_Need && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            manager.cancelAll();
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
            int unreadCount = preferenceUtil.queryNotCleanUserInt("messageCount");
            Log.e("notice", "devlog notice 普通push 待办数量获取:" + unreadCount);
            try {
                Object extraNotificationObj = notification.getClass().getDeclaredField("extraNotification").get(notification);
                Method setMessageCount = extraNotificationObj.getClass().getDeclaredMethod("setMessageCount", int.class);
                setMessageCount.invoke(extraNotificationObj, unreadCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        manager.notify(NOTIFCAITON_ID, notification);
    }


    /**
     * 创建通知渠道，android8.0及以上需要
     */
    public void createNotificationCategory(Context context) {
        // Channels exist only from Android 8.0 onwards. The "CHAT" id must match the one used by
        // notice, and creating an existing channel again leaves it in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("CHAT", "聊天消息", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Cancels only the notification posted under the fixed id.
     */
    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFCAITON_ID);
    }

    /**
     * Summary of unread messages, filled by MessageSaveUtil.getFromConversation and read by the
     * scheduled check.
     */
    public static class NewMessageNotice {
        //new message conversation count
        private int conversationCount;
        //new message count
        private int msgCount;
        //the last message content
        private String lastMessageContent;

        /**
         * Id of the newest message, used to find its Chat row for the summary; it may be null.
         */
        private String lastMessageId;
        //判断是否勿扰模式
        private boolean voiceTip;
        //消息来源名称
        private String fromName;


        public int getMsgCount() {
            return msgCount;
        }

        public void setMsgCount(int msgCount) {
            this.msgCount = msgCount;
        }

        public String getLastMessageContent() {
            return lastMessageContent;
        }

        public void setLastMessageContent(String lastMessageContent) {
            this.lastMessageContent = lastMessageContent;
        }

        public int getConversationCount() {
            return conversationCount;
        }

        public void setConversationCount(int conversationCount) {
            this.conversationCount = conversationCount;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }
        public boolean isVoiceTip() {
            return voiceTip;
        }
        public void setVoiceTip(boolean voiceTip) {
            this.voiceTip = voiceTip;
        }

        public void setLastMessageId(String lastMessageId) {
            this.lastMessageId = lastMessageId;
        }

        public String getLastMessageId() {
            return lastMessageId;
        }

    }
}
