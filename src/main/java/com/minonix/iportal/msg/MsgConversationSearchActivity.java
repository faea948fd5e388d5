/*
 * The search runs synchronously on every edit. afterTextChanged trims the text and calls search,
 * which refills the list that MessageAdapter draws and then notifies the adapter. search first
 * collects the chatter ids of the user's text chats whose content matches. It then walks the
 * user's conversations newest first and keeps those whose name contains the text or whose target
 * is among those ids.
 */
package com.minonix.iportal.msg;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.GenericRawResults;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the current user's conversations as the text is typed: those whose name matches and
 * those holding a text message that contains it. A tap opens the conversation (MessageAdapter).
 */
public class MsgConversationSearchActivity extends SudyActivity {

    private EditText searchEditText;
    private LinearLayout clearButton;
    private RecyclerView resultView;
    private TextView emptyView;
    /**
     * This list is owned here and passed to MessageAdapter; only search changes it.
     */
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_conversation_search);
        SeuUtil.hideActionBar(this);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (LinearLayout) findViewById(R.id.clear_sc);
        resultView = (RecyclerView) findViewById(R.id.conversation_search_recy);
        emptyView = (TextView) findViewById(R.id.empty_friend_search);
        ImageView cancelSearchImageView = (ImageView) findViewById(R.id.cancel_search_img);

        adapter = new MessageAdapter(this, conversations);
        resultView.setLayoutManager(new LinearLayoutManager(this));
        resultView.setAdapter(adapter);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        cancelSearchImageView.setOnClickListener(v -> finish());
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button follows the raw length, so spaces alone show it while the
                // trimmed search stays empty.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                search(s.toString().trim());
            }
        });
    }

    /** An empty text clears the results; no match shows "无结果". */
    private void search(String text) {
        // The list is cleared first, so each search starts from nothing.
        conversations.clear();
        if (text.length() > 0) {
            // myId is the key for both queries, matching the myId column of chats and the userId
            // column of conversations.
            String myId = new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString();
            try {
                DBHelper helper = DBHelper.getInstance(this);
                Set<String> targets = new HashSet<String>();
                // contentType=0 limits the match to text messages. The text is wrapped in % for a
                // substring match; "abc", for example, becomes "%abc%".
                GenericRawResults<String[]> rows = helper.getChatDao().queryRaw(
                        "select distinct chatterId from t_m_chat where myId=? and contentType=0 and content like ?",
                        myId, "%" + text + "%");
                for (String[] row : rows) {
                    targets.add(row[0]);
                }
                for (Conversation con : helper.getConversationDao().queryBuilder().orderBy("timeStamp", false)
                        .where().eq("userId", myId).query()) {
                    // A null name counts as empty, so such a conversation is kept only through its
                    // messages. The name test is a case-sensitive String.contains.
                    String name = con.getTargetName() == null ? "" : con.getTargetName();
                    if (name.contains(text) || targets.contains(con.getTargetId())) {
                        conversations.add(con);
                    }
                }
            } catch (SQLException e) {
                // A query failure is only logged; whatever was collected before it is shown.
                SeuLogUtil.error(e);
            }
        }
        // "无结果" appears only for a non-empty text with no matches. For an empty text, the empty
        // view is visible but blank and the list is hidden.
        emptyView.setText(text.length() > 0 && conversations.isEmpty() ? "无结果" : "");
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        resultView.setVisibility(conversations.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
