/*
 * Shows a popup-style activity that lists call or SMS choices for a phone number passed in the
 * launching intent. It starts the dialer or the SMS composer for the row the user picks. onCreate
 * builds the list view and its adapter first, then initIntent fills the shared list from the
 * intent extras and refreshes the adapter. With isManyNumber set, the number string is split into
 * one dial row per number. Otherwise the list has a dial row, plus an SMS row for type "callMsg".
 * A row tap, the cancel view and any touch the views leave unhandled all close the popup.
 */
package com.minonix.iportal.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@NBSInstrumented
public class CallMsgPopupWindow extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * Intent extra; only the value "callMsg" adds the SMS row in single-number mode.
     */
    String type = null;
    /**
     * True when phoneNum holds several numbers that must be split into separate rows.
     */
    boolean isManyNumber;
    String phoneNum;
    private CallAdapter adapter;
    private TextView cancelView;
    private ListView dataListView;
    /**
     * Row data that the adapter holds by reference, so rows added in initIntent appear once
     * notifyDataSetChanged is called.
     */
    private List<CallItem> list = new ArrayList<CallItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_msg_dialog);
        /* 隐藏标题栏 */
		SeuUtil.hideActionBar(this);
		
		// The title is emptied and the action bar hidden, so only the list and the cancel view
		// show.
		setTitle("");

        // initView must run before initIntent, because initIntent calls
        // adapter.notifyDataSetChanged and adapter is only created in initView.
        initView();
        
        initIntent();
        
        NBSAppInstrumentation.activityCreateEndIns();
    }

    
    /**
     * Activity.onTouchEvent only receives touches that no view consumed, such as taps outside the
     * list; each of them closes the popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
       return true;
    }
    
    private void initIntent(){
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        isManyNumber = intent.getBooleanExtra("isManyNumber", false);
        phoneNum = intent.getStringExtra("phoneNum");
        // The split uses an ASCII comma, a vertical bar or a full-width comma. For example,
        // "111,222|333" yields three dial rows named 111, 222 and 333. Pieces are not trimmed, so
        // spaces next to a separator stay in the number.
        if(isManyNumber){
            //此电话号码有多个号码，按','、'|'或'，'拆分
            String[] number = Pattern.compile("(\\,)|(\\|)|(\\，)")
                    .split(phoneNum);
            for (int i = 0; i < number.length; i++) {
                    CallItem item = new CallItem();
                    item.setName(number[i]);
                    item.setType(1);
                    list.add(item);
            }
        }else{
            CallItem item = new CallItem();
            // Single-number rows show labels, not the number; the click handler dials or texts
            // phoneNum directly.
            item.setName("拨打电话");
            item.setType(1);
            list.add(item);
            if(type != null && type.equals("callMsg")){
                CallItem item2 = new CallItem();
                item2.setName("发送短信");
                item2.setType(2);
                list.add(item2);
            }
        }
        // Needed because the adapter was bound while the list was still empty.
        adapter.notifyDataSetChanged();
    }
    private void initView() {
        cancelView = (TextView) findViewById(R.id.cancel_view);
        dataListView = (ListView) findViewById(R.id.list_view);
        
        cancelView.setOnClickListener(cancelListener);
        
        adapter = new CallAdapter(this.getApplicationContext(), list);
        dataListView.setAdapter(adapter);
        
        dataListView.setOnItemClickListener(itetmListener);
    }
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private AdapterView.OnItemClickListener itetmListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Without a number nothing is launched and the popup stays open.
            if(phoneNum == null){
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            Intent intent;
            if(isManyNumber){
                // In multi-number mode the tapped row's name is the number to dial, whatever its
                // type.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + list.get(position).getName()));
            }else{
                // Type 1 opens the dialer with the number filled in; type 2 opens an SMS compose
                // screen addressed to it.
                if(list.get(position).getType() == 1){
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum));
                }else{
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNum));
                }
            }
            startActivity(intent);
            // The popup closes right after handing off to the dialer or the SMS app.
            finish();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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

    /**
     * One row: name is the shown text (a label or a number), and type picks the action, 1 to dial
     * and 2 to send an SMS.
     */
    private class CallItem{
        private String name;
        private int type;
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public int getType() {
            return type;
        }
        public void setType(int type) {
            this.type = type;
        }
    }

    @SuppressLint("InflateParams")
    public class CallAdapter extends BaseAdapter {
        private Context ctx;
        private List<CallItem> data;
        private LayoutInflater inflater;

        public CallAdapter(Context ctx, List<CallItem> data) {
            this.ctx = ctx;
            this.data = data;
        }
        private class ViewHolder {
            TextView optionNameView;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            inflater = LayoutInflater.from(ctx);
            // Reads the outer list rather than data; the two are the same object for the single
            // adapter built in initView.
            CallItem item = list.get(position);
            // Rows are recycled: a view is inflated only when none is passed in, and its TextView
            // is cached in a ViewHolder tag so reuse skips the lookup.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_call_dialog, null);
                holder = new ViewHolder();
                holder.optionNameView = (TextView) convertView
                        .findViewById(R.id.item_call_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.optionNameView.setText(item.getName());
            return convertView;
        }
    }

}
