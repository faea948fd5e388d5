/*
 * Stores one conversation-list row in ORMLite table t_m_conversation: the target it talks to, a
 * preview of the latest message with its id and times, the unread count, and mute and @-mention
 * markers. Fields are plain columns with getters and setters and no logic between them.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="t_m_conversation")
public class Conversation implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * No-argument constructor, which ORMLite uses when reading rows.
	 */
	public Conversation(){
		
	}
	
	/**
	 * Stored as a String column; this class neither sets a default nor checks its value.
	 */
	@DatabaseField
	private String needSpecialHandle;
	
	public String getNeedSpecialHandle() {
		return needSpecialHandle;
	}

	public void setNeedSpecialHandle(String needSpecialHandle) {
		this.needSpecialHandle = needSpecialHandle;
	}
	/**
	 * Primary key as a primitive long, so a row whose id was never set has id 0.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String targetId;
	@DatabaseField
	private String targetName;
	@DatabaseField
	private String msgContent;
	@DatabaseField
	private long msgTimeStamp; // 用于显示会话界面消息列表
	@DatabaseField
	private long timeStamp; // timeStamp用于排序
	/**
	 * A new conversation starts with no unread messages until setUnReadCount changes it.
	 */
	@DatabaseField
	private int unReadCount= 0;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String lastMessageId;
	/**
	 * Holds a meetingId in an int column, so group ids must fit in int range.
	 */
	@DatabaseField
	private int isGroupBox; //是否是群聊的标记: >0为群聊的meetingId, 0为单聊
	@DatabaseField 
	private int isTroubleFree; //是否是免打扰: 0为提醒, 1为免打扰
	@DatabaseField
	private String atMessageId; //被@消息的messageId
	/**
	 * Kept as a String, unlike the long timeStamp fields, so comparing it with them needs a parse
	 * first.
	 */
	@DatabaseField
	private String atMessageTime; //被@消息的timeStamp
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTargetName() {
		return targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public long getMsgTimeStamp() {
		return msgTimeStamp;
	}
	public void setMsgTimeStamp(long msgTimeStamp) {
		this.msgTimeStamp = msgTimeStamp;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId2) {
		this.targetId = targetId2;
	}

	public String getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}
	public int getIsGroupBox() {
		return isGroupBox;
	}
	public void setIsGroupBox(int isGroupBox) {
		this.isGroupBox = isGroupBox;
	}
	public String getAtMessageId() {
		return atMessageId;
	}
	public void setAtMessageId(String atMessageId) {
		this.atMessageId = atMessageId;
	}
	public String getAtMessageTime() {
		return atMessageTime;
	}
	public void setAtMessageTime(String atMessageTime) {
		this.atMessageTime = atMessageTime;
	}
	public int getIsTroubleFree() {
		return isTroubleFree;
	}
	public void setIsTroubleFree(int isTroubleFree) {
		this.isTroubleFree = isTroubleFree;
	}
	
}
