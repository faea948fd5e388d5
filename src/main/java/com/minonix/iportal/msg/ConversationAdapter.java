/*
 * ListView adapter that reuses MessageAdapter.showConversation to fill each row, so both lists
 * look alike and both fill a shared head-picture map lazily. It adds no click handling of its own.
 * The row id is the conversation's id rather than its position, so ids stay stable when the list
 * changes.
 */
package com.minonix.iportal.msg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.util.ShowHeadResult;

import java.util.List;
import java.util.Map;

/**
 * Conversation rows of the older list (ConversationFragment), drawn like MessageAdapter's. The list
 * and the head map are the fragment's own; it fills them and notifies.
 */
public class ConversationAdapter extends BaseAdapter {

    private final SherlockFragmentActivity activity;
    private final List<Conversation> cons;
    private final Map<Long, ShowHeadResult> map;

    public ConversationAdapter(SherlockFragmentActivity activity, List<Conversation> cons, Map<Long, ShowHeadResult> map) {
        this.activity = activity;
        this.cons = cons;
        this.map = map;
    }

    @Override
    public int getCount() {
        return cons.size();
    }

    @Override
    public Object getItem(int position) {
        return cons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cons.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled completely by showConversation.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_msg_conversation, parent, false);
        MessageAdapter.showConversation(activity, cons.get(position), map, view);
        return view;
    }
}
