/*
 * Renders a link message inside a dialog in one of two forms, chosen by whether the link's
 * thumbnail has a source. With a thumbnail, it shows a card with a title, the address and an image
 * loaded by Glide. Without one, it hides the card and shows a single underlined text line.
 * setChatData sets the visibility of both groups on every call, so a rebind can switch from one
 * form to the other.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.ChatLink;

public class ItemDialogLinkLayout extends LinearLayout {

    private TextView linkTitleView;
    private ImageView linkIconView;
    private TextView linkSummaryView;

    private LinearLayout msgLinkLayout;
    private TextView msgLinkContent;
    private Chat chatData = new Chat();

    public ItemDialogLinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_link, this, true);
        linkTitleView = view.findViewById(R.id.msg_dialog_detail_link_title);
        linkIconView = view.findViewById(R.id.msg_dialog_detail_link_icon);
        linkSummaryView = view.findViewById(R.id.msg_dialog_detail_link_summary);

        // Looked up on this layout rather than on view, which is the same object because inflate
        // attached the layout to this.
        msgLinkLayout = findViewById(R.id.msg_link_layout);
        msgLinkContent = findViewById(R.id.msg_link_content);
    }

    public Chat getChatData() {
        return chatData;
    }

    public void setChatData(Chat chatData) {
        this.chatData = chatData;
        ChatLink chatLink = chatData.getChatLink();
        if (chatLink.getThumb().getSrc() != null) {
            msgLinkContent.setVisibility(GONE);
            msgLinkLayout.setVisibility(VISIBLE);
            String title;
            // A null or empty title falls back to the address, so a link with title "" shows its
            // href both as the title and as the summary.
            if (chatLink.getTitle() != null && chatLink.getTitle().length() > 0) {
                title = chatLink.getTitle();
            } else {
                title = chatLink.getHref();
            }
            linkTitleView.setText(title);
            linkSummaryView.setText(chatLink.getHref());
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.app_icon_bg)
                    .error(R.drawable.app_icon_bg);
            // Glide shows app_icon_bg while the image loads and if the load fails.
            Glide.with(getContext()).load(chatLink.getThumb().getSrc()).apply(options).into(linkIconView);
        } else {
            msgLinkLayout.setVisibility(GONE);
            msgLinkContent.setVisibility(VISIBLE);
            if (chatLink.getTitle() != null && chatLink.getTitle().length() > 0) {
                msgLinkContent.setText(chatLink.getTitle());
            } else {
                msgLinkContent.setText(chatLink.getHref());
            }
            // setFlags replaces the paint's whole flag set with the underline flag rather than
            // adding the flag to the existing ones.
            msgLinkContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
