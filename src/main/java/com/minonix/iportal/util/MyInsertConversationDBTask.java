/*
 * Runs on an AsyncTask worker thread. Each conversation in each passed list is matched to a stored
 * row by user and target, takes over that row's id, and is written with createOrUpdate, so the
 * match is updated instead of duplicated. onPostExecute then posts the reload event on the main
 * thread.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.event.HttpQueryConvsEvent;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores the conversation list fetched from the server: a conversation already kept for the same
 * user and target is replaced in place (it keeps its row id), others are added. Then the lists
 * are told to reload (HttpQueryConvsEvent).
 */
public class MyInsertConversationDBTask extends AsyncTask<List<Conversation>, Void, Void> {

    private final Context context;

    public MyInsertConversationDBTask(Context context) {
        // Keeps the application context when there is one, so a running task does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(List<Conversation>... lists) {
        try {
            Dao<Conversation, Long> dao = DBHelper.getInstance(context).getConversationDao();
            for (List<Conversation> list : lists) {
                for (Conversation conversation : list) {
                    Conversation old = dao.queryBuilder().where().eq("userId", conversation.getUserId())
                            .and().eq("targetId", conversation.getTargetId()).queryForFirst();
                    if (old != null) {
                        // Copying the id is what turns createOrUpdate into an update of the stored
                        // row; otherwise a second row for the same pair could be created under
                        // another id.
                        conversation.setId(old.getId());
                    }
                    dao.createOrUpdate(conversation);
                }
            }
        } catch (SQLException e) {
            // An SQL error stops the whole batch with the earlier conversations already stored,
            // and the reload event is still posted afterwards.
            SeuLogUtil.error(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EventBus.getDefault().post(new HttpQueryConvsEvent());
    }
}
