/*
 * Shows one stored group message looked up by the "gid" intent extra. It loads the row from the
 * local database on the main thread and fills the time, receiver and content views, reducing HTML
 * content to its text. Nothing is fetched from the server, so the message must already be stored.
 */
package com.minonix.iportal.msg.groupmsg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.GroupSendMessage;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.xml.Dom;

import java.sql.SQLException;

/**
 * 群发详情
 */
@NBSInstrumented
public class GroupMsgDetailActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    private TextView timeView, contentView, receiverView;

    private DBHelper dbHelper;
    private Dao<GroupSendMessage, String> groupMsgDao;

    /**
     * Primary key of the group message row, taken from the "gid" extra.
     */
    private String gid;

    private DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getApplicationContext());
        }
        return dbHelper;
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_goupmessage_detail);
    }

    @Override
    protected void initWidght() {
        super.initWidght();

        setTitleBack(true, R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(GroupMsgDetailActivity.this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        setTitleName("消息详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        timeView = findViewById(R.id.time_view);
        contentView = findViewById(R.id.content_view);
        receiverView = findViewById(R.id.receiver_view);

        // Loads and shows the message as soon as the views are found.
        initData();
        
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
    	
    	gid = getIntent().getStringExtra("gid");
    	GroupSendMessage message = null;
        try {
            groupMsgDao = getDBHelper().getGroupMsgDao();
            // queryForId looks the row up by its String primary key.
            message = groupMsgDao.queryForId(gid);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Shows the full date string for the stored timestamp, where the list uses
        // DateUtil.getDateStr2.
        timeView.setText(DateUtil.convertLongToDateString(message.getTimeStamp()));
        receiverView.setText(message.getNamesFromAddress());
        // HTML is reduced to its text on the loaded object only, and nothing writes it back. Other
        // content is shown as stored, with no URL decoding, unlike the list.
        if (message.getContent().startsWith("<html>")) {
            message.setContent(new Dom().domParser(message.getContent()).getTextContent());
        }
        contentView.setText(message.getContent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Lifecycle hooks here only report to the NBS agent around the superclass calls.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
