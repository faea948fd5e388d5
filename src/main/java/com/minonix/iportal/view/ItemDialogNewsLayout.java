/*
 * Shows a news message as a column of article rows built inside an inflated container. setChatData
 * stores the chat and the bubble flag, then calls showNews at once. showNews picks the row types
 * from the article count and the top mode, and gives each row the article, the chat id and the
 * bubble flag. The possible layouts are: a top row followed by left or right rows, only left or
 * right rows, a single middle row, or a single left or right row. The last left or right row hides
 * its spec view.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.obj.ChatArticle;

/*
* 消息会话详情页-新闻
*/
public class ItemDialogNewsLayout extends LinearLayout{

    private LinearLayout newsLayout;
    /**
     * Holds an empty Chat until setChatData is called, so getChatData returns that placeholder
     * before then.
     */
    private Chat chatData = new Chat();
    private boolean isBubble = false;

    public ItemDialogNewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_news, this, true);
        newsLayout = (LinearLayout)view.findViewById(R.id.msg_dialog_detail_news_layout);
    }

    public Chat getChatData() {
        return chatData;
    }

    /**
     * Rows only appear after this call. Any later call rebuilds every row from the new data.
     */
    public void setChatData(Chat chatData, boolean isBubble) {
        this.chatData = chatData;
        this.isBubble = isBubble;

        showNews();
    }

    private void showNews(){

        // Removes the rows from any earlier call, so rebuilding for new data does not add them a
        // second time.
        newsLayout.removeAllViews();

        // getChatNews and getArticles are used without null checks, so the chat must carry news
        // with an article list. The four branches only cover topMode 0 or 1 with at least one
        // article. Any other mode, or an empty list, leaves the container empty.
        int topMode = chatData.getChatNews().getTopMode();
        int newsCount = chatData.getChatNews().getArticles().size();

        // Example: three articles with topMode 0 give row 0 as a top layout. Rows 1 and 2 become
        // left or right layouts by thumb position, and only row 2 hides its spec view.
        if(newsCount > 1 && topMode == 0){
            //封面：top,  一般：left right

            for(int i=0;i<newsCount;i++){
                ChatArticle chatArticle = chatData.getChatNews().getArticles().get(i);
                if(i==0){
                    ItemDialogNewsTopLayout top = new ItemDialogNewsTopLayout(getContext());
                    top.setChatArticle(chatArticle, chatData.getId());
                    top.setBubble(isBubble);
                    newsLayout.addView(top);
                }else{
                    // A thumbPosition of 0 picks the left layout, and any other value picks the
                    // right layout.
                    if(chatArticle.getThumbPosition() == 0) {
                        ItemDialogNewsLeftLayout left = new ItemDialogNewsLeftLayout(getContext());
                        left.setChatArticle(chatArticle, chatData.getId());
                        left.setBubble(isBubble);

                        // Only the final row hides its spec view; every earlier row keeps it.
                        if(i==(newsCount-1))
                            left.setSpecVisibility();

                        newsLayout.addView(left);
                    }else {
                        ItemDialogNewsRightLayout right = new ItemDialogNewsRightLayout(getContext());
                        right.setChatArticle(chatArticle, chatData.getId());
                        right.setBubble(isBubble);

                        if(i==(newsCount-1))
                            right.setSpecVisibility();

                        newsLayout.addView(right);
                    }
                }
            }

        }else if(newsCount > 1 && topMode == 1) {
            //一般：left right

            for(int i=0;i<newsCount;i++){
                ChatArticle chatArticle = chatData.getChatNews().getArticles().get(i);
                if(chatArticle.getThumbPosition() == 0) {
                    ItemDialogNewsLeftLayout left = new ItemDialogNewsLeftLayout(getContext());
                    left.setChatArticle(chatArticle, chatData.getId());
                    left.setBubble(isBubble);

                    if(i==(newsCount-1))
                        left.setSpecVisibility();

                    newsLayout.addView(left);
                }else {
                    ItemDialogNewsRightLayout right = new ItemDialogNewsRightLayout(getContext());
                    right.setChatArticle(chatArticle, chatData.getId());
                    right.setBubble(isBubble);

                    if(i==(newsCount-1))
                        right.setSpecVisibility();

                    newsLayout.addView(right);
                }
            }

        }else if(newsCount == 1 && topMode == 0) {
            //中间显示：middle

            ChatArticle chatArticle = chatData.getChatNews().getArticles().get(0);
            // A single article in topMode 0 uses the middle layout, which has no spec view, so
            // nothing is hidden here.
            ItemDialogNewsMiddleLayout middle = new ItemDialogNewsMiddleLayout(getContext());
            middle.setChatArticle(chatArticle, chatData.getId());
            middle.setBubble(isBubble);
            newsLayout.addView(middle);

        }else if(newsCount == 1 && topMode == 1) {
            //左右显示：left/right

            ChatArticle chatArticle = chatData.getChatNews().getArticles().get(0);
            if(chatArticle.getThumbPosition() == 0) {
                ItemDialogNewsLeftLayout left = new ItemDialogNewsLeftLayout(getContext());
                left.setChatArticle(chatArticle, chatData.getId());
                left.setBubble(isBubble);
                // The only row is also the last one, so its spec view is hidden.
                left.setSpecVisibility();
                newsLayout.addView(left);
            }else {
                ItemDialogNewsRightLayout right = new ItemDialogNewsRightLayout(getContext());
                right.setChatArticle(chatArticle, chatData.getId());
                right.setBubble(isBubble);
                right.setSpecVisibility();
                newsLayout.addView(right);
            }

        }

    }

}
