/*
 * Shows one article as a row with a thumbnail, a title, an optional source line and a spec view.
 * It works like the left row but inflates the right layout and its children. setChatArticle stores
 * the article and chat id, then fills the views through showArticle. setBubble adjusts the text
 * size and thumbnail, and setSpecVisibility hides the spec view.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.content.obj.ChatArticle;

public class ItemDialogNewsRightLayout extends LinearLayout{

    private ImageView headView;
    private TextView nameView;
    private LinearLayout fromLayout;
    private TextView fromView;
    private View specView;

    /**
     * Holds an empty article until setChatArticle replaces it.
     */
    private ChatArticle article = new ChatArticle();
    /**
     * Passed on to the article's showImage when the thumbnail loads.
     */
    private String chatId;

    public ItemDialogNewsRightLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news_right, this, true);
        headView = (ImageView)view.findViewById(R.id.msg_dialog_detail_news_right_thumb);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_right_title);
        fromLayout = (LinearLayout)view.findViewById(R.id.msg_dialog_detail_news_right_from_layout);
        fromView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_right_from);
        specView = view.findViewById(R.id.msg_dialog_detail_news_spec);

    }

    public ItemDialogNewsRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news_right, this, true);
        headView = (ImageView)view.findViewById(R.id.msg_dialog_detail_news_right_thumb);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_right_title);
        fromLayout = (LinearLayout)view.findViewById(R.id.msg_dialog_detail_news_right_from_layout);
        fromView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_right_from);
        specView = view.findViewById(R.id.msg_dialog_detail_news_spec);

    }

    public ChatArticle getChatArticle() {
        return article;
    }

    public void setChatArticle(ChatArticle chatArticle, String chatId) {
        this.article = chatArticle;
        this.chatId = chatId;

        showArticle();
    }

    /**
     * In bubble mode the title drops to 14.5 sp, and both thumbnail sides are scaled to three
     * quarters with integer math, so 90 by 90 becomes 67 by 67. The scaling works from the current
     * params, so a repeated true call shrinks it further. A false call only sets 16 sp and leaves
     * the image size as it is.
     */
    public void setBubble(boolean isBubble){
        if(isBubble){
            nameView.setTextSize(14.5f);
            ViewGroup.LayoutParams params = headView.getLayoutParams();
            params.height = params.height *3/4;
            params.width = params.width *3/4;
            headView.setLayoutParams(params);
        }else{
            nameView.setTextSize(16);
        }
    }

    private void showArticle(){
        //Glide
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.app_icon_bg)
                .error(R.drawable.app_icon_bg);
        // The same drawable is shown while the image loads and if loading fails. The article
        // itself does the actual image load, given the chat id.
        article.showImage(headView, getContext(), requestOptions, chatId);

        nameView.setText(article.getTitle());

        String from = article.getFrom();
        // The source row is shown only for non-empty text. A null or empty source sets it to GONE,
        // so it takes no space.
        if(from != null && from.length()>0){
            fromLayout.setVisibility(VISIBLE);
            fromView.setText(from);
        }else{
            fromLayout.setVisibility(GONE);
        }
    }

    /**
     * Only ever hides the spec view; this class has no call that shows it again.
     */
    public void setSpecVisibility(){
        specView.setVisibility(GONE);
    }

}
