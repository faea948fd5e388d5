/*
 * Maps one row of table t_m_file through ORMLite, for a file that came in a chat message or one
 * that lies on the device. content holds the file details as JSON, which getChatDocument turns
 * into a ChatDocument through ReflectUtil.fromJsonString. attributes holds the message attributes
 * as JSON, which getImFileId and getImFileResId read through getAttribute. The net flag lives in
 * memory only.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuLogUtil;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 文件消息(网络文件)或本地文件, 用于文件列表
 */
@DatabaseTable(tableName = "t_m_file")
public class FileItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 消息id, 本地文件为文件路径 */
    @DatabaseField(id = true)
    private String id;
    /** ChatDocument 的 JSON */
    @DatabaseField
    private String content;
    @DatabaseField
    private String chatterId;
    @DatabaseField
    private String chatterName;
    @DatabaseField
    private String myId;
    /** 0 收到, 1 发出 */
    @DatabaseField
    private int inOut;
    @DatabaseField
    private long timeStamp;
    @DatabaseField
    private String fileType;
    @DatabaseField
    private String fileSize;
    @DatabaseField
    private String sortName;
    /** 消息属性 JSON */
    @DatabaseField
    private String attributes;
    /** 是否网络文件 */
    private boolean net;

    /**
     * The id is the primary key, so one message id or one file path maps to exactly one row in the
     * table.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChatterId() {
        return chatterId;
    }

    public void setChatterId(String chatterId) {
        this.chatterId = chatterId;
    }

    public String getChatterName() {
        return chatterName;
    }

    public void setChatterName(String chatterName) {
        this.chatterName = chatterName;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public int getInOut() {
        return inOut;
    }

    public void setInOut(int inOut) {
        this.inOut = inOut;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public boolean isNet() {
        return net;
    }

    public void setNet(boolean net) {
        this.net = net;
    }

    /**
     * content is parsed again on every call and no result is cached, so after setContent the next
     * call reflects the new JSON.
     */
    public ChatDocument getChatDocument() {
        return ReflectUtil.fromJsonString(content, ChatDocument.class);
    }

    /** IM file id from the attributes (sys_file_id), "" when absent. */
    public String getImFileId() {
        return getAttribute("sys_file_id");
    }

    /** IM file resource id from the attributes (sys_file_resid), "" when absent. */
    public String getImFileResId() {
        return getAttribute("sys_file_resid");
    }

    /**
     * Reads one key from the attributes JSON as a string. Null or empty attributes return ""
     * without any parsing. A present value of any JSON type goes through toString, so
     * {"sys_file_id":42} gives "42". Malformed JSON is passed to SeuLogUtil.error and also yields
     * "", so a caller cannot tell an absent key from bad JSON.
     */
    private String getAttribute(String key) {
        if (attributes == null || attributes.length() == 0) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(attributes);
            return json.has(key) ? json.get(key).toString() : "";
        } catch (JSONException e) {
            SeuLogUtil.error(e);
            return "";
        }
    }
}
