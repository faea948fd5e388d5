/*
 * Shows a single article as a full card: thumbnail, title, formatted publish date, summary,
 * optional source line and a read view. Both constructors inflate the same layout and look up the
 * same children. setChatArticle stores the article and chat id, then fills every view through
 * showArticle. setBubble changes the title size and, in bubble mode, the thumbnail's height only.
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
import com.minonix.iportal.util.DateUtil;

public class ItemDialogNewsMiddleLayout extends LinearLayout{

    private ImageView headView;
    private TextView nameView;
    private TextView pubDateView;
    private TextView summaryView;
    private LinearLayout fromLayout;
    private TextView fromView;
    private TextView readView;

    /**
     * Holds an empty article until setChatArticle replaces it.
     */
    private ChatArticle article = new ChatArticle();
    /**
     * Passed on to the article's showImage when the thumbnail loads.
     */
    private String chatId;

    public ItemDialogNewsMiddleLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news_middle, this, true);
        headView = (ImageView)view.findViewById(R.id.msg_dialog_detail_news_middle_thumb);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_title);
        pubDateView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_pubdate);
        summaryView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_summary);
        fromLayout = (LinearLayout)view.findViewById(R.id.msg_dialog_detail_news_middle_from_layout);
        fromView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_from);
        readView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_read);

    }

    public ItemDialogNewsMiddleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news_middle, this, true);
        headView = (ImageView)view.findViewById(R.id.msg_dialog_detail_news_middle_thumb);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_title);
        pubDateView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_pubdate);
        summaryView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_summary);
        fromLayout = (LinearLayout)view.findViewById(R.id.msg_dialog_detail_news_middle_from_layout);
        fromView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_from);
        readView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_middle_read);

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
     * Unlike the left and right rows, only the height is scaled and the width is kept, so a
     * 200-pixel-high image becomes 150. The scaling works from the current params, so each true
     * call shrinks the height again. A false call only sets the 16 sp title size.
     */
    public void setBubble(boolean isBubble){
        if(isBubble){
            nameView.setTextSize(14.5f);
            ViewGroup.LayoutParams params = headView.getLayoutParams();
            params.height = params.height *3/4;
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
        // DateUtil.convertDateToString turns the article's publish date into the text shown.
        pubDateView.setText(DateUtil.convertDateToString(article.getPubDate()));
        summaryView.setText(article.getSummary());

        String from = article.getFrom();
        // The source row is shown only for non-empty text. A null or empty source sets it to GONE,
        // so it takes no space.
        if(from != null && from.length()>0){
            fromLayout.setVisibility(VISIBLE);
            fromView.setText(from);
        }else{
            fromLayout.setVisibility(GONE);
        }

        readView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });

    }

}
