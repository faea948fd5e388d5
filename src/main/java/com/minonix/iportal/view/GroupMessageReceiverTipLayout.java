/*
 * Inflates a receiver tip row into this LinearLayout and exposes its name text. Unlike the
 * editable receiver chip, it has no delete icon and no listener. Both constructors call init, so
 * setNameText works right after construction.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.R;

/**
 * 协作组消息拟稿的接收人提示布局
 */
public class GroupMessageReceiverTipLayout extends LinearLayout {
    private Context mCtx;
    private TextView nameText;

    public GroupMessageReceiverTipLayout(Context context) {
        super(context);
        init(context);
    }

    public GroupMessageReceiverTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mCtx = context;
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached to this layout, so the row's views become its children.
        View view = inflater.inflate(R.layout.item_group_message_delete_tip, this, true);
        nameText = view.findViewById(R.id.receiver_name);
    }

    public void setNameText(String text) {
        nameText.setText(text);
    }


    public TextView getNameText() {
        return nameText;
    }
}
