/*
 * Inflates a receiver chip into this LinearLayout that shows a name and an optional delete icon,
 * and reports taps through GroupMessageReceiverDeleteListener. Both constructors run init, so the
 * child views exist before any setter is called.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.R;

/**
 * 协作组消息拟稿的接收人编辑布局
 */
public class GroupMessageReceiverEditLayout extends LinearLayout {
    private Context mCtx;
    private TextView nameText;
    private ImageView deleteImage;
    private GroupMessageReceiverDeleteListener listener;

    public GroupMessageReceiverEditLayout(Context context) {
        super(context);
        init(context);
    }

    public GroupMessageReceiverEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mCtx = context;
        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_group_message_delete_receiver, this, true);
        nameText = view.findViewById(R.id.receiver_name);
        deleteImage = view.findViewById(R.id.receiver_delete);
        // Inflating with attachToRoot true returns this layout itself, so a tap anywhere on the
        // chip fires onDelete, not only a tap on the delete icon. When no listener is set, the tap
        // is ignored.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete();
            }
        });
    }

    public void setNameText(String text) {
        nameText.setText(text);
    }

    public void setGroupMessageReceiverDeleteListener(GroupMessageReceiverDeleteListener listener) {
        this.listener = listener;
    }

    public interface GroupMessageReceiverDeleteListener {
        void onDelete();
    }

    public TextView getNameText() {
        return nameText;
    }

    /**
     * Only swaps the stored reference: the displayed view stays in the layout, and later
     * setNameText(String) calls write to the new view instead.
     */
    public void setNameText(TextView nameText) {
        this.nameText = nameText;
    }

    /**
     * GONE also removes the icon's space from the row, so the name can take that width.
     */
    public void setViewVisibility(boolean isVisibility) {
        if (isVisibility) {
            deleteImage.setVisibility(VISIBLE);
        } else {
            deleteImage.setVisibility(GONE);
        }
    }
}
