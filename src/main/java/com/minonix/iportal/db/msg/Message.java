/*
 * Carries a chat message and converts it to and from a JSON string. fromJson fills a new Message
 * key by key and uses defaults for anything missing. toJson writes every JSON field back, so those
 * fields survive a round trip through the string. attachments and attributes always hold an
 * object, so callers can add to them without null checks.
 */
package com.minonix.iportal.db.msg;

import com.minonix.iportal.util.SeuLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message as it travels over XMPP or push. The JSON form (toJson/fromJson) uses the field
 * names as keys: id, from, to, fromName, toName, messageType, businessType, businessTypeName,
 * contentType, content, timeStamp, contentVersion, attachments (array of file ids) and attributes
 * (object). xmppType and pushed describe how the message arrived and are not part of the JSON.
 */
public class Message {

    private String id;
    private String from;
    private String to;
    private String fromName;
    private String toName;
    private int messageType;
    private int businessType;
    private String businessTypeName;
    private int contentType;
    private String content;
    private long timeStamp;
    private int contentVersion;
    /**
     * Starts empty and has no setter, so it is never null. addAttachment and the list returned by
     * getAttachments both change this same list.
     */
    private List<String> attachments = new ArrayList<String>();
    private JSONObject attributes = new JSONObject();
    private int xmppType;
    private boolean pushed;

    /**
     * Missing string keys come back as null and missing numbers as 0. For example,
     * {"id":"m1","timeStamp":5} gives id m1, timeStamp 5, a null from and messageType 0. A
     * JSONException, including one from text that is not JSON, is passed to SeuLogUtil.error. The
     * message is still returned with any fields already read and defaults for the rest, so this
     * method never returns null.
     */
    public static Message fromJson(String json) {
        Message msg = new Message();
        try {
            JSONObject jo = new JSONObject(json);
            msg.id = jo.optString("id", null);
            msg.from = jo.optString("from", null);
            msg.to = jo.optString("to", null);
            msg.fromName = jo.optString("fromName", null);
            msg.toName = jo.optString("toName", null);
            msg.messageType = jo.optInt("messageType");
            msg.businessType = jo.optInt("businessType");
            msg.businessTypeName = jo.optString("businessTypeName", null);
            msg.contentType = jo.optInt("contentType");
            msg.content = jo.optString("content", null);
            msg.timeStamp = jo.optLong("timeStamp");
            msg.contentVersion = jo.optInt("contentVersion");
            JSONArray array = jo.optJSONArray("attachments");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    msg.attachments.add(array.getString(i));
                }
            }
            JSONObject attrs = jo.optJSONObject("attributes");
            // Without an attributes object, the initial empty JSONObject stays in place.
            if (attrs != null) {
                msg.attributes = attrs;
            }
        } catch (JSONException e) {
            SeuLogUtil.error(e);
        }
        return msg;
    }

    /**
     * JSONObject.put drops a key whose value is null, so a null id or content is left out of the
     * output, and fromJson reads it back as null. Numbers are always written, 0 included. A
     * JSONException is passed to SeuLogUtil.error, and whatever was put so far is still returned
     * as text.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("from", from);
            jo.put("to", to);
            jo.put("fromName", fromName);
            jo.put("toName", toName);
            jo.put("messageType", messageType);
            jo.put("businessType", businessType);
            jo.put("businessTypeName", businessTypeName);
            jo.put("contentType", contentType);
            jo.put("content", content);
            jo.put("timeStamp", timeStamp);
            jo.put("contentVersion", contentVersion);
            // Wraps the current list in a new JSONArray; an empty list is written as [].
            jo.put("attachments", new JSONArray(attachments));
            jo.put("attributes", attributes);
        } catch (JSONException e) {
            SeuLogUtil.error(e);
        }
        return jo.toString();
    }

    public void addAttachment(String fileId) {
        attachments.add(fileId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getContentVersion() {
        return contentVersion;
    }

    public void setContentVersion(int contentVersion) {
        this.contentVersion = contentVersion;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through it changes what toJson
     * writes.
     */
    public List<String> getAttachments() {
        return attachments;
    }

    /** Never null: a message without attributes has an empty object. */
    public JSONObject getAttributes() {
        return attributes;
    }

    public void setAttributes(JSONObject attributes) {
        // Null becomes a fresh empty object, so later getAttributes calls and toJson never see
        // null.
        this.attributes = attributes == null ? new JSONObject() : attributes;
    }

    public int getXmppType() {
        return xmppType;
    }

    public void setXmppType(int xmppType) {
        this.xmppType = xmppType;
    }

    public boolean isPushed() {
        return pushed;
    }

    public void setPushed(boolean pushed) {
        this.pushed = pushed;
    }
}
