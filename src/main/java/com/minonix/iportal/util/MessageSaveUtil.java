/*
 * Incoming messages flow through prepareEvent: toChat maps the message to a Chat with the right
 * chatter, the chat is linked to its predecessor and stored, and saveConversation creates or
 * refreshes the matching conversation row. The on-screen conversation, set by
 * setCurrentConversation, decides whether a new incoming chat counts as unread, and
 * updateCurrentConversation later clears the counts. The remaining methods only read conversation
 * rows for badges and notifications. Database failures are logged and swallowed, so callers may
 * get a partly filled event or zero counts.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.MNotification;

import org.apache.commons.lang.math.RandomUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores received chat messages (t_m_chat), keeps the conversation list (t_m_conversation) and its
 * unread counts up to date, and answers the unread questions of badges and notifications.
 * <p>
 * Addresses are "u:&lt;userId&gt;" for people and "b:&lt;boxId&gt;" for groups and system boxes.
 * A message in a box belongs to the box's conversation; the person who spoke is kept in the
 * chat's sys_groupMsg_speaker* attributes.
 */
public class MessageSaveUtil {

    /** The conversation open on screen: its messages arrive already read. */
    private static String currentUserId = "";
    /**
     * Paired with currentUserId; both are read and written only under the class lock, so a check
     * never sees half of an update.
     */
    private static String currentTargetId = "";

    /**
     * Nulls are stored as empty text, so passing nulls clears the open conversation and equals
     * never meets null.
     */
    public static synchronized void setCurrentConversation(String userId, String targetId) {
        currentUserId = userId == null ? "" : userId;
        currentTargetId = targetId == null ? "" : targetId;
    }

    private static synchronized boolean isCurrentConversation(String userId, String targetId) {
        return currentUserId.equals(userId) && currentTargetId.equals(targetId);
    }

    /**
     * Turns the event's message into a stored chat, updates its conversation (one more unread
     * unless the conversation is open or the chat was stored before) and puts both on the event.
     */
    public static void prepareEvent(ReceiveChatMsgEvent event, Context context) {
        // A null message leaves the event's chat and conversation unset.
        Message msg = event.message;
        if (msg == null) {
            return;
        }
        // The current user's address, e.g. "u:42", becomes myId on the chat.
        String myId = new Address(Address.USER_PROTOCOL, String.valueOf(SeuMobileUtil.getCurrentUserId())).toString();
        Chat chat = toChat(msg, myId);
        try {
            Dao<Chat, String> chatDao = DBHelper.getInstance(context).getChatDao();
            // Checked before the write below, so a message delivered twice is stored again but not
            // counted as unread twice.
            boolean isNew = chatDao.queryForId(chat.getId()) == null;
            // Finds the newest other chat with the same chatter; excluding this chat's id keeps a
            // re-stored message from pointing at itself. An empty preMessageId marks the first
            // chat of the pair.
            Chat last = chatDao.queryBuilder().orderBy("timeStamp", false).where()
                    .eq("myId", chat.getMyId()).and().eq("chatterId", chat.getChatterId())
                    .and().ne("id", chat.getId()).queryForFirst();
            chat.setPreMessageId(last == null ? "" : last.getId());
            chatDao.createOrUpdate(chat);

            // Unread grows only for a newly stored incoming chat whose conversation is not open;
            // outgoing copies and repeats only refresh the preview.
            Conversation conversation = saveConversation(context, chat,
                    isNew && chat.getInOut() == Chat.IN
                            && !isCurrentConversation(chat.getMyId(), chat.getChatterId()));
            event.chat = chat;
            event.conv = conversation;
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
    }

    private static Chat toChat(Message msg, String myId) {
        Chat chat = new Chat();
        chat.setId(msg.getId() != null ? msg.getId() : SeuUtil.getUUID());
        // A message is outgoing exactly when its sender equals myId.
        boolean out = myId.equals(msg.getFrom());
        chat.setInOut(out ? Chat.OUT : Chat.IN);
        chat.setMyId(myId);
        String from = msg.getFrom() == null ? "" : msg.getFrom();
        String to = msg.getTo() == null ? "" : msg.getTo();
        boolean toBox = to.startsWith(Address.BOX_PROTOCOL + ":");
        // With myId "u:1": from "b:5" gives chatter "b:5"; from "u:9" to "b:5" gives "b:5"; from
        // "u:1" to "u:9" gives "u:9"; from "u:9" to "u:1" gives "u:9".
        if (from.startsWith(Address.BOX_PROTOCOL + ":")) {
            chat.setChatterId(from);
            chat.setChatterName(msg.getFromName());
        } else if (toBox || out) {
            chat.setChatterId(to);
            chat.setChatterName(msg.getToName());
        } else {
            chat.setChatterId(from);
            chat.setChatterName(msg.getFromName());
        }
        chat.setMessageType(msg.getMessageType());
        chat.setContentType(msg.getContentType());
        chat.setContent(msg.getContent());
        chat.setBusinessType(msg.getBusinessType());
        chat.setBusinessTypeName(msg.getBusinessTypeName());
        chat.setVersion(String.valueOf(msg.getContentVersion()));
        // Attributes become JSON text, "{}" when absent, before the speaker lookup below reads the
        // chat.
        chat.setAttributes(msg.getAttributes() == null ? "{}" : msg.getAttributes().toString());
        // For a box message from someone else, the sender becomes the speaker unless the
        // attributes already name one.
        if (toBox && !out && chat.getImSpeakerId().length() == 0) {
            chat.setImSpeakerId(from);
            chat.setImSpeakerName(msg.getFromName());
        }
        // A missing or zero timestamp falls back to the local clock.
        chat.setTimeStamp(msg.getTimeStamp() > 0 ? msg.getTimeStamp() : System.currentTimeMillis());
        // Received chats are stored as delivered and uploaded, so no resend or upload state
        // applies to them.
        chat.setDeliverStatus(Chat.SENT);
        chat.setUploadState(Chat.UPLOAD_SUCCESS);
        return chat;
    }

    /**
     * Looks the row up by the user and chatter pair. A new row gets a random id and is marked a
     * group box when the chat has a speaker; later calls never change that flag.
     */
    private static Conversation saveConversation(Context context, Chat chat, boolean unread) throws SQLException {
        Dao<Conversation, Long> dao = DBHelper.getInstance(context).getConversationDao();
        Conversation conversation = dao.queryBuilder().where().eq("userId", chat.getMyId()).and()
                .eq("targetId", chat.getChatterId()).queryForFirst();
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setId(RandomUtils.nextLong());
            conversation.setUserId(chat.getMyId());
            conversation.setTargetId(chat.getChatterId());
            conversation.setIsGroupBox(chat.getImSpeakerId().length() > 0 ? 1 : 0);
        }
        // A chat without a chatter name keeps the name already stored.
        if (chat.getChatterName() != null && chat.getChatterName().length() > 0) {
            conversation.setTargetName(chat.getChatterName());
        }
        String content = ChatOperationUtil.getContentFromChat(context, chat);
        String speaker = chat.getImSpeakerName();
        // In a box the preview is prefixed with the speaker, e.g. "S: hello", and a null content
        // becomes "S: ".
        if (speaker.length() > 0) {
            content = speaker + ": " + (content != null ? content : "");
        }
        conversation.setMsgContent(content != null ? content : "");
        conversation.setIsTroubleFree(chat.getImMute());
        conversation.setMsgTimeStamp(chat.getTimeStamp());
        // Both timestamps move to the chat's time, which is what orders conversations newest first
        // in getFromConversation.
        conversation.setTimeStamp(chat.getTimeStamp());
        conversation.setLastMessageId(chat.getId());
        if (unread) {
            conversation.setUnReadCount(conversation.getUnReadCount() + 1);
        }
        dao.createOrUpdate(conversation);
        return conversation;
    }

    /**
     * Marks the conversation read (no unread, no pending @).
     */
    public static void updateCurrentConversation(String userId, String targetId, Context context) {
        // Writes only when there is something to clear, so opening an already read conversation
        // costs one query and no update; a missing row is ignored.
        try {
            Dao<Conversation, Long> dao = DBHelper.getInstance(context).getConversationDao();
            Conversation conversation = dao.queryBuilder().where().eq("userId", userId).and()
                    .eq("targetId", targetId).queryForFirst();
            if (conversation != null && (conversation.getUnReadCount() != 0
                    || (conversation.getAtMessageId() != null && conversation.getAtMessageId().length() > 0))) {
                conversation.setUnReadCount(0);
                conversation.setAtMessageId("");
                dao.update(conversation);
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
    }

    public static int getUnreadCount(String userId, String targetId, Context context) {
        // Returns 0 both for a missing conversation and for a database error.
        try {
            Conversation conversation = DBHelper.getInstance(context).getConversationDao().queryBuilder()
                    .where().eq("userId", userId).and().eq("targetId", targetId).queryForFirst();
            return conversation == null ? 0 : conversation.getUnReadCount();
        } catch (SQLException e) {
            SeuLogUtil.error(e);
            return 0;
        }
    }

    /**
     * Unread count of the current user's conversation with targetId.
     */
    public static int getNoticeFromConversation(Context context, String targetId) {
        // myId is built the same way as in prepareEvent, so the lookup matches stored rows.
        String myId = new Address(Address.USER_PROTOCOL, String.valueOf(SeuMobileUtil.getCurrentUserId())).toString();
        return getUnreadCount(myId, targetId, context);
    }

    /**
     * What the new-message notification shows: the unread messages and conversations of the
     * current user (muted ones not counted) and the newest unread conversation. voiceTip is true
     * when that newest conversation is muted, which suppresses the notification.
     */
    public static MNotification.NewMessageNotice getFromConversation(Context context) {
        MNotification.NewMessageNotice notice = new MNotification.NewMessageNotice();
        String myId = new Address(Address.USER_PROTOCOL, String.valueOf(SeuMobileUtil.getCurrentUserId())).toString();
        try {
            // Only the current user's rows with a positive unread count, newest first, so index 0
            // is the latest unread conversation.
            List<Conversation> unread = DBHelper.getInstance(context).getConversationDao().queryBuilder()
                    .orderBy("timeStamp", false).where().eq("userId", myId).and().gt("unReadCount", 0).query();
            int msgCount = 0;
            int conversationCount = 0;
            for (Conversation conversation : unread) {
                // Muted rows are left out of both counts: unread 3 and 2 with the second muted
                // gives msgCount 3 and conversationCount 1.
                if (!ChatOperationUtil.checkTroubleFree(conversation)) {
                    msgCount += conversation.getUnReadCount();
                    conversationCount++;
                }
            }
            notice.setMsgCount(msgCount);
            notice.setConversationCount(conversationCount);
            if (!unread.isEmpty()) {
                // The newest unread row is chosen even when it is muted, so the counts may exclude
                // the very conversation named here.
                Conversation latest = unread.get(0);
                notice.setFromName(latest.getTargetName());
                notice.setLastMessageContent(latest.getMsgContent());
                notice.setLastMessageId(latest.getLastMessageId());
                notice.setVoiceTip(ChatOperationUtil.checkTroubleFree(latest));
            }
        } catch (SQLException e) {
            // On error the notice is returned as filled so far.
            SeuLogUtil.error(e);
        }
        return notice;
    }
}
