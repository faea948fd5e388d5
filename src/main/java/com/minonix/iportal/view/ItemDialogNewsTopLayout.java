/*
 * Shows the cover article of a multi-article news message as a thumbnail with a title, plus a spec
 * view that can be hidden. Both constructors inflate the same layout and look up the same three
 * children. setChatArticle stores the article and chat id, then fills the thumbnail and title
 * through showArticle. setBubble changes the title size and the thumbnail height.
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

public class ItemDialogNewsTopLayout extends LinearLayout{

    private ImageView headView;
    private TextView nameView;
    private View specView;

    /**
     * Holds an empty article until setChatArticle replaces it.
     */
    private ChatArticle article = new ChatArticle();
    /**
     * Passed on to the article's showImage when the cover image loads.
     */
    private String chatId;

    public ItemDialogNewsTopLayout(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news_top, this, true);
        headView = (ImageView)view.findViewById(R.id.msg_dialog_detail_news_top_thumb);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_top_title);
        specView = view.findViewById(R.id.msg_dialog_detail_news_spec);

    }

    public ItemDialogNewsTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news_top, this, true);
        headView = (ImageView)view.findViewById(R.id.msg_dialog_detail_news_top_thumb);
        nameView = (TextView)view.findViewById(R.id.msg_dialog_detail_news_top_title);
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
     * Bubble mode scales only the height to three quarters with integer math, so 300 becomes 225,
     * and keeps the width as it is. The scaling works from the current params, so each true call
     * shrinks the height again.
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
    }

    /**
     * Only ever hides the spec view; this class has no call that shows it again.
     */
    public void setSpecVisibility(){
        specView.setVisibility(GONE);
    }

}
