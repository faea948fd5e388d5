/*
 * Stores a message that was sent to several recipients, in an ORMLite table keyed by id. The
 * recipients field holds a JSON array of address strings, and sendAuthor holds one address string.
 * getNamesFromAddress parses that array and joins the labels built by getNameFromAddress(String,
 * boolean). The no-argument getNameFromAddress labels the sender, giving "个人" unless the sender's
 * address type is uc_o.
 */
package com.minonix.iportal.db.msg;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "t_m_groupsendmessage")
public class GroupSendMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String content;
    @DatabaseField
    private String channels;
    @DatabaseField
    private String recipients;
    @DatabaseField
    private String sendAuthor;
    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String fromUserName;
    /**
     * Stays 0 until setTimeStamp is called or the column is loaded.
     */
    @DatabaseField
    private long timeStamp = 0;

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

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getSendAuthor() {
        return sendAuthor;
    }

    public void setSendAuthor(String sendAuthor) {
        this.sendAuthor = sendAuthor;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getNamesFromAddress() {
        // Returns "" if recipients is not a valid JSON array; the error is only logged.
        String ret = "";
        try {
            JSONArray array = new JSONArray(recipients);
            for (int i = 0; i < array.length(); i++) {
                String name = getNameFromAddress(array.get(i).toString(), true);
                ret += name + ",";
            }
            // Drops the trailing comma. For ["uc_g:Sales","uc_c:Li:r"] the result is
            // "组:Sales,联系人:Li(级联)". A lone "," of length 1 is left as it is.
            if (ret.length() > 1) {
                ret = ret.substring(0, ret.length() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return ret;
    }

    public String getNameFromAddress(String account, boolean isShowRecuir) {
        String ret = "";
        // An address without any ":" yields an empty label.
        int index = account.indexOf(":");
        if (index == -1)
            return ret;
        String type = account.substring(0, index);
        String youxiao = "";
        // The text before the first ":" selects a Chinese type prefix; an unrecognised type gets
        // no prefix, but its name part is still used.
        if (type.equals("uc_g")) {
            ret = "组:";
        } else if (type.equals("uc_c")) {
            ret = "联系人:";
        } else if (type.equals("uc_b")) {
            ret = "消息盒:";
        } else if (type.equals("uc_a")) {
            ret = "地址簿:";
        } else {
            ret = "";
        }
        // A trailing ":r" is cut from the name part. For "uc_c:Li:r", index is 4 and youxiao
        // becomes "Li".
        if (account.endsWith(":r")) {
            youxiao = account.substring(index + 1, account.length() - 2);
        } else {
            youxiao = account.substring(index + 1, account.length());
        }
        // The check looks only at the end of the string, but replace then removes every "null" in
        // it. For example "Tomnull" becomes "Tom".
        if (youxiao.endsWith("null")) {
            youxiao = youxiao.replace("null", "");
        }
        // The greedy pattern removes everything from the first "(" to the last ")". "Li(li@x)"
        // gives "Li", while "(abc)" would leave nothing, so youxiao is used unchanged.
        String name = youxiao.replaceAll("\\(.*\\)", "");

        if (name.length() > 0) {
            ret += name;
        } else {
            ret += youxiao;
        }
        // The "(级联)" tag is added only when the caller asks for it and the address ended with
        // ":r".
        if (isShowRecuir && account.endsWith(":r")) {
            ret = ret + "(级联)";
        }
        return ret;
    }

    public String getNameFromAddress() {
        String ret = "个人";
        // The sender label passes false, so it never carries the "(级联)" tag.
        String[] infos = sendAuthor.split(":");
        if (infos.length > 0) {
            String type = infos[0];
            if (type != null && type.equals("uc_o")) {
                ret = getNameFromAddress(sendAuthor, false);
            }
        }
        return ret;
    }

}
