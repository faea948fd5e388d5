/*
 * Runs as a dialog-like activity that lets the user dial or text a phone number passed in the
 * launching Intent. When isManyNumber is set, phoneNum is split into one dial entry per number;
 * otherwise it offers a dial entry, plus an SMS entry when type is "callMsg". Views and the
 * adapter are built first, then initIntent fills the list the adapter already holds and notifies
 * it. Tapping an entry opens the dialer or SMS composer, while the cancel view or any touch not
 * consumed by a child closes the activity.
 */
package com.minonix.iportal.app.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 电话 短信 选择
 */
public class CallMsgPopupWindow extends SudyActivity {
    /**
     * Set from the "type" extra; only the value "callMsg" adds the SMS entry.
     */
    String type = null;
    private TextView cancelView;
    private ListView dataListView;
    private CallAdapter adapter;
    private List<CallItem> list = new ArrayList<CallItem>();
    boolean isManyNumber;
    String phoneNum;
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private AdapterView.OnItemClickListener itetmListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no phoneNum extra, taps do nothing. In the many-number case the entry's name is
            // itself the number; otherwise the entry type chooses dialing (1) or SMS (2) for the
            // single phoneNum.
            if (phoneNum != null) {
                Intent intent = null;
                if (isManyNumber) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getName()));
                } else {
                    if (list.get(position).getType() == 1) { // 拨打电话
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                    } else { // 发送短信
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
                    }
                }
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        setStatusColor(Color.parseColor("#02000000"));
        super.onCreate(bundle);
        setContentView(R.layout.call_msg_dialog);
        SeuUtil.hideActionBar(CallMsgPopupWindow.this);
        // initView must run first, since it creates the adapter that initIntent notifies at its
        // end.
        initView();
        initIntent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch, so any tap the list or cancel view does not handle
        // dismisses the dialog.
        finish();
        return true;
    }

    private void initIntent() {
        Intent intent = getIntent();

        type = intent.getStringExtra("type");

        isManyNumber = intent.getBooleanExtra("isManyNumber", false);
        phoneNum = intent.getStringExtra("phoneNum");

        // 多个号码时，逐个列出供拨打
        if (isManyNumber) {
            // Splits on an ASCII comma, a vertical bar or a fullwidth comma; "123,456|789" gives
            // three entries, and "a,,b" keeps an empty middle entry.
            Pattern pattern = Pattern.compile("(\\,)|(\\|)|(\\，)");    // 多种方法进行分隔
            String[] tmp = pattern.split(phoneNum);
            for (int i = 0; i < tmp.length; i++) {
                CallItem item = new CallItem();
                item.setName(tmp[i]);
                item.setType(1);
                list.add(item);
            }
        } else {
            // 拨打电话 发送短信
            CallItem item = new CallItem();
            item.setName("拨打电话");
            item.setType(1);
            list.add(item);

            // 发送短信
            if (type != null && type.equals("callMsg")) {
                CallItem item1 = new CallItem();
                item1.setName("发送短信");
                item1.setType(2);
                list.add(item1);
            }
        }

        // The list was filled after the adapter was attached, so the ListView must be told to
        // redraw.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        cancelView = (TextView) findViewById(R.id.cancel_view);
        dataListView = (ListView) findViewById(R.id.list_view);
        cancelView.setOnClickListener(cancelListener);
        // The adapter shares this same list object, which is why entries added later in initIntent
        // show up.
        adapter = new CallAdapter(getApplicationContext(), list);
        dataListView.setAdapter(adapter);
        dataListView.setOnItemClickListener(itetmListener);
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
            // Every id is 0; the click listener works by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is rebuilt from the stored context on each call.
            inflater = LayoutInflater.from(ctx);
            View view;
            ViewHolder holder;
            // Reads the activity's list rather than data; both are the same object passed in
            // initView.
            CallItem item = list.get(position);

            if (convertView == null) {
                view = inflater.inflate(R.layout.item_call_dialog, null);
                holder = new ViewHolder();
                holder.optionNameView = (TextView) view.findViewById(R.id.item_call_view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.optionNameView.setText(item.getName());

            return view;
        }

        private class ViewHolder {
            TextView optionNameView;
        }
    }

    private class CallItem {
        private String name;    // 菜单名
        private int type;       // 类型1：发送电话 2：发送短信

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

}
