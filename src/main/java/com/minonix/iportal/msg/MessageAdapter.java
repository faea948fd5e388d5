/*
 * RecyclerView adapter whose rows are drawn by the static showConversation, which
 * ConversationAdapter also calls with its own head map. The static open method picks the chat
 * screen and is the click target of every row. Head pictures of persons are looked up once per
 * user id and kept in this adapter's map.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the conversation list: picture, name, last message, time and unread count. The list is
 * the caller's own; it notifies after changing it. A tap opens the conversation (see open).
 */
@SuppressLint("UseSparseArrays")
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ConversationHolder> {

    private final Activity activity;
    private final List<Conversation> conversations;
    /**
     * Per-adapter cache of person head results, keyed by user id; it is never cleared.
     */
    private final Map<Long, ShowHeadResult> heads = new HashMap<Long, ShowHeadResult>();

    public MessageAdapter(Activity activity, List<Conversation> conversations) {
        this.activity = activity;
        this.conversations = conversations;
    }

    @NonNull
    @Override
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConversationHolder(LayoutInflater.from(activity).inflate(R.layout.item_msg_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
        final Conversation conversation = conversations.get(position);
        showConversation(activity, conversation, heads, holder.itemView);
        // The listener is set on every bind, so a recycled row opens the conversation it shows
        // now.
        holder.itemView.setOnClickListener(v -> open(activity, conversation));
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    static class ConversationHolder extends RecyclerView.ViewHolder {
        ConversationHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens a conversation: friend requests ("b:1") in DialogRequestActivity, groups in
     * DialogClusterActivity, persons and message boxes in DialogPersonActivity.
     */
    public static void open(Context context, Conversation conversation) {
        Class<?> screen;
        // The friend-request check runs first, so it wins over the group-box flag.
        if (conversation.getTargetId().equals(Address.FRIENDREQUEST_ID)) {
            screen = DialogRequestActivity.class;
        } else if (conversation.getIsGroupBox() == 1) {
            screen = DialogClusterActivity.class;
        } else {
            screen = DialogPersonActivity.class;
        }
        Intent intent = new Intent(context, screen);
        // All three screens receive the same three extras.
        intent.putExtra("userId", conversation.getUserId());
        intent.putExtra("targetId", conversation.getTargetId());
        intent.putExtra("targetName", conversation.getTargetName());
        context.startActivity(intent);
    }

    /**
     * Fills a row of layout item_msg_conversation. heads caches the head pictures of persons by user
     * id; it is filled here as rows need them.
     */
    static void showConversation(Context context, Conversation con, Map<Long, ShowHeadResult> heads, View row) {
        ImageView headView = (ImageView) row.findViewById(R.id.conv_head);
        TextView nameView = (TextView) row.findViewById(R.id.conv_name);
        TextView contentView = (TextView) row.findViewById(R.id.conv_content);
        TextView timeView = (TextView) row.findViewById(R.id.conv_time);
        TextView unreadView = (TextView) row.findViewById(R.id.conv_unread);
        ImageView muteView = (ImageView) row.findViewById(R.id.conv_mute);

        // The targetId is parsed once; its protocol and path decide the head picture below.
        Address address = new Address(con.getTargetId());
        if (con.getTargetId().equals(Address.SYSTEM_ID)) {
            headView.setImageResource(R.drawable.logo);
        } else if (con.getTargetId().equals(Address.FRIENDREQUEST_ID)) {
            headView.setImageResource(R.drawable.get_seu_msg_box_cover);
        } else if (address.getProtocol().equals(Address.BOX_PROTOCOL)) {
            // Message boxes load their icon from the server by box id.
            ImageUtil.showNetWorkRoundImage(Urls.GET_MESSAGE_BOX_URL + "?type=icon&boxId=" + address.getPath(), headView);
        } else {
            // Any other target is taken as a person, so its path must be a numeric user id or
            // parseLong throws. On a cache miss, only this one id is queried, and the result is
            // merged into heads.
            long userId = Long.parseLong(address.getPath());
            if (!heads.containsKey(userId)) {
                heads.putAll(ShowHeadUtil.getInstance(context).queryShowHeadResult(new String[]{address.getPath()}));
            }
            // heads.get may be null if the query returned nothing for this id; the value is passed
            // to showListHead as it is.
            ShowHeadUtil.getInstance(context).showListHead(heads.get(userId), headView, userId);
        }
        nameView.setText(con.getTargetName());
        String content = con.getMsgContent() == null ? "" : con.getMsgContent();
        // A non-empty atMessageId marks a mention, which is prefixed to the last message.
        if (con.getAtMessageId() != null && con.getAtMessageId().length() > 0) {
            content = "[有人@我]" + content;
        }
        contentView.setText(content);
        // The time is blank when the timestamp is zero or negative.
        timeView.setText(con.getMsgTimeStamp() > 0 ? DateUtil.getDateStr2(new Date(con.getMsgTimeStamp())) : "");
        boolean muted = ChatOperationUtil.checkTroubleFree(con);
        muteView.setVisibility(muted ? View.VISIBLE : View.GONE);
        int unread = con.getUnReadCount();
        // Unread counts above 99 show as "99+"; 150, for example, shows "99+". The badge is
        // visible whenever unread is above 0, but for a muted conversation it stays empty while
        // the mute icon shows.
        unreadView.setText(muted ? "" : unread > 99 ? "99+" : String.valueOf(unread));
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
